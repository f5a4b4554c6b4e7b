/*
 * Gson-mapped filter option whose equality and hash depend only on id, so differing labels or
 * counts are ignored.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName
import java.util.Objects

data class SVFilterItem(
    @SerializedName("id") val id: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("set_id") val setId: Long?,
    @SerializedName("match_count") val matchCount: Long?
) {
    // Items are identified by id alone
    override fun equals(other: Any?): Boolean {
        // An item with a null id equals nothing, not even itself, so a set never merges such
        // items.
        return other is SVFilterItem && other.id != null && id != null && other.id == id
    }

    override fun hashCode(): Int {
        return Objects.hashCode(id)
    }
}
