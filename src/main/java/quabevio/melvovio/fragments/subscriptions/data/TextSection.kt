/*
 * Models a text-only purchase content section whose type, background colors and body are filled by
 * Gson from the JSON keys named in each annotation.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Specific implementation for a section that just contains text.
 */
data class TextSection(
    @SerializedName("type") override val type: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("backgroundDarkColor") val backgroundDarkColor: String?,
    @SerializedName("body") val body: Body?
) : PurchaseContentSection() {

    /**
     * Keep this hand-written string in step with the constructor, because properties added later
     * will not appear in it automatically.
     */
    override fun toString() =
        "TextSection(type=$type, backgroundColor=$backgroundColor, backgroundDarkColor=$backgroundDarkColor" +
        ", body=$body)"
}
