/*
 * Sends three fullscreen-ad analytics events under the "store" category through AnalyticsDelegate,
 * and each event carries the ad url and location. Tap and dismiss events also carry a duration,
 * and the tap event adds the link that was tapped.
 */
package quabevio.melvovio.fullscreenAd.models

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.analytics.AnalyticsParam

object FullscreenAdLogging {
    fun onAdShow(url: String, location: String) {
        AnalyticsDelegate.logEvent("store", "fullscreen_ad_show",
            AnalyticsParam("url", url), AnalyticsParam("location", location)
        )
    }

    /**
     * The duration and tappedLink values are logged exactly as the caller passes them.
     */
    fun onAdClicked(url: String, location: String, duration: Long, tappedLink: String) {
        AnalyticsDelegate.logEvent("store", "fullscreen_ad_tap_link",
            AnalyticsParam("url", url), AnalyticsParam("location", location),
            AnalyticsParam("duration", duration), AnalyticsParam("tapped_link", tappedLink)
        )
    }

    fun onAdDismiss(url: String, location: String, duration: Long) {
        AnalyticsDelegate.logEvent("store", "fullscreen_ad_dismiss",
            AnalyticsParam("url", url), AnalyticsParam("location", location),
            AnalyticsParam("duration", duration)
        )
    }
}
