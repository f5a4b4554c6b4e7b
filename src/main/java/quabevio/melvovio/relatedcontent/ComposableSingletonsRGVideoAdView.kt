/*
 * Shows a resource-guide video promo. Clicking the ad logs two analytics events and sets a
 * remembered flag that opens a popup, and dismissing the popup clears that flag. The second lambda
 * wraps the first in the app theme.
 */
package quabevio.melvovio.relatedcontent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.relatedcontent.views.RCVideoAd
import quabevio.melvovio.relatedcontent.views.RCVideoAdPopup
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.analytics.AnalyticsParam

internal object ComposableSingletonsRGVideoAdViewKt {
    /**
     * The flag is remembered, so it survives recomposition but starts false whenever this lambda
     * enters the composition anew. Clicking again while the popup is open leaves the flag true.
     */
    internal var lambda1: @Composable () -> Unit = {
        val showVideoAdPopup = remember { mutableStateOf(false) }
        val onClick = {
            AnalyticsDelegate.logEvent(
                "video_player", "video_player_rg_promo_clicked",
                AnalyticsParam("source", "resource_guide")
            )
            AnalyticsDelegate.logEvent(
                "video_player", "video_player_promo_launched",
                AnalyticsParam("source", "resource_guide")
            )
            showVideoAdPopup.value = true
        }
        RCVideoAd(onAdClicked = onClick)
        if (showVideoAdPopup.value) {
            RCVideoAdPopup(
                onDismissPopup = { showVideoAdPopup.value = false },
                source = "resource_guide"
            )
        }
    }

    internal var lambda2: @Composable () -> Unit = {
        QuabeVioTheme(content = lambda1)
    }
}
