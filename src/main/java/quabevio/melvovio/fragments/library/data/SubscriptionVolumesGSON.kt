package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName

// Structured results of a subscription catalog search
data class SubscriptionVolumesGSON(@SerializedName("\$type") val type: String?,
                                   @SerializedName("title") val title: String?,
                                   @SerializedName("page_index") val pageIndex: Long?,
                                   @SerializedName("pages") val pages: List<String>?,
                                   @SerializedName("filters") val filters: List<SVFilter>?,
                                   @SerializedName("sort_options") val sort: List<SVSortItem>?,
                                   @SerializedName("total_count") val totalCount: Long?,
                                   @SerializedName("product_results") val productResults: List<SVProductResult>?) {

}
