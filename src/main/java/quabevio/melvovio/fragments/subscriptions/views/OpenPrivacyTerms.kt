/*
 * When invoked, opens the terms section of the same privacy page through SubscriptionUrlUtil by
 * its anchor.
 */
package quabevio.melvovio.fragments.subscriptions.views

import android.content.Context

import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil

internal class OpenPrivacyTerms(private val context: Context) : () -> Unit {
	override fun invoke() {
		SubscriptionUrlUtil.showUrl(context, url = "https://www.vendor.example/press/privacy.php#terms")
	}
}
