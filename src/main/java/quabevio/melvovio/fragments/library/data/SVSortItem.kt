/*
 * A sort option read by Gson, whose equality depends only on id.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName
import java.util.Objects

data class SVSortItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("display")
    val display: String?,
    @SerializedName("current")
    val current: Boolean?,
) {

    /**
     * Ids are compared ignoring case, so "Title" matches "title", and an item whose other id is
     * null matches nothing.
     */
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is SVSortItem -> other.id != null && other.id.equals(this.id, ignoreCase = true)
            else -> false
        }
    }

    override fun hashCode(): Int = Objects.hashCode(id)
}
