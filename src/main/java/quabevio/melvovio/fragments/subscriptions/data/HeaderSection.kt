/*
 * Gson model of a header purchase-content section, with background colors for light and dark mode,
 * a Heading and a Body text model, and a trial visibility string. Every field is nullable, so keys
 * missing from the JSON leave null, and toString prints all six fields.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class HeaderSection(
    @SerializedName("type") override val type: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("backgroundDarkColor") val backgroundDarkColor: String?,
    @SerializedName("heading") val heading: Heading?,
    @SerializedName("body") val body: Body?,
    @SerializedName("trial_visibility") val trialVisibility: String?,
): PurchaseContentSection() {

    override fun toString(): String {
        return "HeaderSection(type=$type, " +
            "backgroundColor=$backgroundColor, " +
            "backgroundDarkColor=$backgroundDarkColor, " +
            "heading=$heading, " +
            "body=$body, " +
            "trialVisibility=$trialVisibility)"
    }
}
