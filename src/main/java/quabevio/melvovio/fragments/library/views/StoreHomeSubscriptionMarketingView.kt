/*
 * A FrameLayout that hosts a Compose banner advertising subscriptions on the store home.
 * initWithFlavor inflates the footer layout and fills its ComposeView with content that watches
 * the view model's flows. It then adds the inflated view as a child. Once the ad is allowed and
 * store home data exists, the banner shows and this view is set to 64dp tall; a tap opens the
 * subscription overview.
 */
package quabevio.melvovio.fragments.library.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.viewModels.StoreHomeSubscriptionViewModel
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

class StoreHomeSubscriptionMarketingView : FrameLayout {
    /**
     * Covers creation from code and from XML, with or without a default style attribute.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initWithFlavor(bannerViewModel: StoreHomeSubscriptionViewModel) {
        // The layout is inflated without attaching, then added by addView at the end, so each call
        // adds another child.
        val view =
            LayoutInflater.from(context).inflate(R.layout.nux_view_footer_subscriptions, this, false)
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        composeView.setContent {
            val showAd =
                bannerViewModel.showSubscriptionAd.collectAsStateWithLifecycle(false).value
            val storeHome = bannerViewModel.storeHome.collectAsStateWithLifecycle().value
            val context = LocalContext.current
            if(showAd && storeHome != null) {
                // this is the outer FrameLayout; at density 2.0, 64dp becomes 128px.
                this.layoutParams.apply {
                    height = with(LocalDensity.current) {
                        64.dp.toPx().toInt()
                    }
                }
                BannerSubscriptionAd(storeHome) {
                    SubscriptionLauncher.launchSubscriptionActivity(
                        context = context,
                        startingRoute = SubscriptionScreenRoutes.SubscriptionOverviewScreen
                            .withArgs(
                                storeHome.flavor,
                                fromLocationEnum = bannerViewModel.location)
                    )
                }
            }

        }
        addView(view)
    }
}
