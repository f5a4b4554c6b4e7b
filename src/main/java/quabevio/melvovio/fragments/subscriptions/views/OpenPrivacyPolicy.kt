/*
 * When invoked, opens the fixed privacy policy page through SubscriptionUrlUtil, using the stored
 * context.
 */
package quabevio.melvovio.fragments.subscriptions.views

import android.content.Context

import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil

internal class OpenPrivacyPolicy(private val context: Context) : () -> Unit {
	override fun invoke() {
		SubscriptionUrlUtil.showUrl(context, url = "https://www.vendor.example/press/privacy.php")
	}
}
