/*
 * Answers questions about a subscription's state, using library documents, their DRM license state
 * and SubscriptionInfo records. It also maps subscription ids to marketing flavor keys and
 * platform codes to display names. The overloads that take a product id look the document up in
 * otLibrary and then delegate to the overloads that take a document or a record.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import core.otBook.library.otLibrary

import org.joda.time.Duration

import unnamed.DrmItemState
import unnamed.LibraryProduct
import unnamed.SubscriptionInfo

object SubscriptionUtil {
   private const val NEARLY_EXPIRED_DAYS = 14

   /**
    * Utility method to determine if a subscription or subscription-owned item is nearly expired
    * @param productId
    * @return true if the item is considered nearly expired, otherwise false
    */
   fun isNearlyExpired(productId: Long) : Boolean {
      // A product with no document, or with no valid license, returns false, so a product whose
      // license has already lapsed never counts as nearly expired.
      val doc = otLibrary.getInstance().getDocument(productId) ?: return false
      val subscriptionRecord = DrmItemState(doc).getValidLicense() ?: return false
      return isNearlyExpired(subscriptionRecord)
   }

   fun isSubscriptionValid(productId: Long?) : Boolean {
      // A null id gives a null document, which the overload below turns into false.
      val doc = productId?.let { otLibrary.getInstance().getDocument(it) }
      return (isSubscriptionValid(doc))
   }

   /**
    * A document is valid only when its availability is 2 and it has a valid license.
    * isSubscriptionExpired below requires availability 2 with no license, so any other
    * availability is neither valid nor expired.
    */
   fun isSubscriptionValid(doc: LibraryProduct?) : Boolean {
      if(doc != null) {
         val drmState = DrmItemState(doc)
         if(drmState.getAvailability() == 2 && drmState.getValidLicense() != null) {
            return true
         }
      }
      return false
   }

   fun isSubscriptionExpired(doc: LibraryProduct?) : Boolean {
      if(doc != null) {
         val drmState = DrmItemState(doc)
         if(drmState.getAvailability() == 2 && drmState.getValidLicense() == null) {
            return true
         }
      }
      return false
   }

   fun isNearlyExpired(subscription: SubscriptionInfo) : Boolean {
      val status: Int = subscription.GetStatus()
      // Only statuses 1, 3 and 4 are checked, and a subscription that will renew is never nearly
      // expired.
      if (status == 1 || status == 3 || status == 4) {
         if (subscription.IsWillRenew()) {
            return false
         }

         // Expiry is reported in seconds; Duration works in milliseconds
         val expirationMS = (subscription.GetExpires().toUnixSeconds() * 1000).toLong()

         // standardDays cuts off partial days, so an expiry 14 days 23 hours away gives 14 and
         // returns true, while 15 days gives false. An expiry already past gives a negative count,
         // which also returns true.
         val durationUntilExpirationMS = Duration(System.currentTimeMillis(), expirationMS)
         val durationUntilExpirationDays = durationUntilExpirationMS.standardDays

         return durationUntilExpirationDays <= NEARLY_EXPIRED_DAYS
      }
      return false
   }

   fun flavorKeyForSubscriptionId(subscriptionId: Long) : String {
      // The first entry whose id matches and whose flavor is not null wins. An entry that matches
      // but has a null flavor is skipped. If the feed or its list is null, or nothing matches, the
      // result is "none".
      val subscriptions = SubscriptionFeedParser.subscriptionMarketingFeed.value?.subscriptions
      subscriptions?.let {
         for (subscription in it) {
            val id = subscription.subscriptionId
            if (id != null && id == subscriptionId) {
               subscription.flavor?.let {
                  return it
               }
            }
         }
      }
      return "none"
   }

   /**
    * Any code outside 1 to 4 maps to null.
    */
   fun getPurchasePlatformString(purchasePlatform : Int) : String? {
      return when(purchasePlatform) {
         3 -> {
            "Microsoft"
         }
         4 -> {
            "Acme Books"
         }
         2 -> {
            "Google Play"
         }
         1 -> {
            "iOS"
         }
         else -> {
            null
         }
      }
   }
}
