/*
 * Gson-mapped filter group with a title, a description and a nullable list of selectable items.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName

data class SVFilter(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("items") val items: List<SVFilterItem>?
)
