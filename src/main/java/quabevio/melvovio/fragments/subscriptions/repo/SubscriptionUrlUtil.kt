/*
 * Opens subscription purchase and management pages by firing ACTION_VIEW intents through showUrl.
 * determineSubscriptionManagementPage picks where the user goes. If GooglePlayBillingManager
 * allows a Google Play purchase for the subscription id, the subscription's status chooses between
 * the Play Store subscriptions page and the in-app overview screen. Otherwise it opens the web
 * management page built by UrlBuilder2.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import android.content.Context
import android.content.Intent
import android.net.Uri

import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.iap.GooglePlayBillingManager

import unnamed.SubscriptionInfo
import unnamed.UrlBuilder2

object SubscriptionUrlUtil {
    private const val GOOGLE_PLAY_MANAGE_SUBSCRIPTIONS_URL =
        "https://play.google.com/store/account/subscriptions"

    /**
     * Pinning the intent to the com.android.vending package means only the Play Store app may
     * handle the link.
     */
    private fun showGooglePlaySubscriptionManagementPage(context: Context) {
        showUrl(context, "com.android.vending", GOOGLE_PLAY_MANAGE_SUBSCRIPTIONS_URL)
    }

    /**
     * Status 0, 1 or 5 opens the Play page, and 2, 3, 4 or 6 opens the in-app overview. Because
     * the when has no else, any other status opens nothing.
     */
    fun determineSubscriptionManagementPage(context: Context, subscription: SubscriptionInfo, fromLocation: SubscriptionLocationsEnum) {
        if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(subscription.GetSubscriptionId())) {
            subscription.GetStatus()
            when (subscription.GetStatus()) {
                0, 1, 5 -> {
                    showGooglePlaySubscriptionManagementPage(context)
                }
                2, 3, 4, 6 -> {
                    // The route carries the subscription id, the billing id and the calling
                    // location, so the overview screen knows both which subscription it shows and
                    // where the user came from.
                    val screenRoute = SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                        null,
                        subscription.GetSubscriptionId(),
                        subscription.GetBillingId(),
                        fromLocationEnum = fromLocation
                    )
                    SubscriptionLauncher.launchSubscriptionActivity(context, screenRoute)
                }
            }
        } else {
            showSubscriptionManagementPage(context)
        }
    }

    fun showSubscriptionManagementPage(context: Context) {
        val url = UrlBuilder2.buildUrl(
            "www.",
            "acmebooks.example",
            "/store/manage_subscriptions.php"
        )
        showUrl(context, url = url)
    }

    fun showSubscriptionPurchasePage(context: Context) {
        val url = UrlBuilder2.buildUrl(
            "www.",
            "acmebooks.example",
            "/store/biblestudypacks.php"
        )
        showUrl(context, url = url)
    }

    /**
     * When packageString is null, the system may pick any app that can view the URI; when it is
     * set, only that package may handle it.
     */
    fun showUrl(context: Context, packageString: String? = null, url: String) {
        val uri = Uri.parse(url)
        val urlIntent = Intent(Intent.ACTION_VIEW, uri)
        if (packageString != null) {
            urlIntent.setPackage(packageString)
        }
        context.startActivity(urlIntent)
    }
}
