package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * POJO for holding a set of subscription options.
 *
 * @property order     List of subscription types in order of availability, for client selection.
 * @property chooseText Text to be displayed to help the user choose.
 */
data class SubscriptionSet(
    @SerializedName("order") val order: List<String>?,
    @SerializedName("choose_text") val chooseText: String?
)
