package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * POJO class for modeling available subscriptions loaded as part of e-commerce flow state.
 *
 * EXAMPLE:
 *   {
 *     subscriptionProductId: 421897,
 *     ids:
 *     [
 *       5285466613293571811,
 *       5285467693916695555
 *     ]
 *  }
 *
 *  @property subscriptionProductId  The base ID for this subscription product.
 *  @property basePlanIds  The list of plan IDs associated with this purchase.
 */
data class SubscriptionsAvailable(
  @SerializedName("subscriptionProductId") val subscriptionProductId: Long?,
  @SerializedName("ids") val basePlanIds: List<Long>
)
