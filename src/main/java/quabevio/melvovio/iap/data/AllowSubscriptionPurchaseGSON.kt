/*
 * Asks the store server whether a subscription can be bought for a base plan, and parses the JSON
 * reply into this class. requestPermission sends an authenticated POST request and reads
 * allow_subscription from the reply.
 */
package quabevio.melvovio.iap.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import unnamed.CancelToken
import unnamed.ApiClient
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.MelvoVioAuthHeaders
import unnamed.UrlBuilder2

data class AllowSubscriptionPurchaseGSON(
  @SerializedName("allow_subscription")
  val allowSubscription: Boolean?
) {
  companion object {
    fun requestPermission(basePlanId: Long): Boolean {
      val formData = FormBodyBuilder(true)
      // The plan id becomes the last URL part in decimal form, so 42 becomes "42".
      val request = MelvoVioAuthHeaders(HttpMethod.POST,
        UrlBuilder2.buildUrl("www.", "store.example",
          "/store/br5/app/json/store/", "allow_subscription_purchase/", String.format("%1\$d", basePlanId)), 1)
      request.applyRequest(formData)
      val response = ApiClient().sendSync(request, CancelToken.INSTANCE)
      if (response.isSuccess) {
        try {
          val responseString = response.readString()
          if (responseString != null) {
            val responseJSON = Gson().fromJson(responseString, AllowSubscriptionPurchaseGSON::class.java)
            if (responseJSON != null) {
              if (responseJSON.allowSubscription != null) {
                return responseJSON.allowSubscription
              }
            }
          }
        } catch (ignored: Exception) {
        }
      }
      // This is reached on a non-success response, a null body, null JSON, a missing field or any
      // exception, so callers cannot tell a refusal from a failure.
      return false
    }
  }
}
