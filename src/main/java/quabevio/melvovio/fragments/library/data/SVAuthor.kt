/*
 * Gson-mapped author with a name and url, both of which may be null.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName

data class SVAuthor(
    @SerializedName("name") val name: String?,
    @SerializedName("url") val url: String?
)
