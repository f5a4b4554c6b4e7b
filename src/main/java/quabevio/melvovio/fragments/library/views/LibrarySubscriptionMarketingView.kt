/*
 * Hosts a Compose subscription banner inside a classic FrameLayout. initWithFlavor inflates a
 * footer layout, gives its ComposeView content driven by the view model's ad flag, then adds it to
 * this view. Nothing appears until initWithFlavor runs, and each call adds another copy. A banner
 * click opens the subscription overview screen using the view model's flavor and location.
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
import quabevio.melvovio.fragments.library.viewModels.BannerSubscriptionViewModel
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

class LibrarySubscriptionMarketingView : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initWithFlavor(bannerViewModel: BannerSubscriptionViewModel) {
        // attachToRoot is false, so the inflated root is returned and added explicitly at the end.
        val view = LayoutInflater.from(context).inflate(R.layout.nux_view_footer_subscriptions, this, false)
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        composeView.setContent {
            // Starts as false, so the banner stays hidden until the flow emits, and collection
            // pauses below the started lifecycle state.
            val bannerStateFlow = bannerViewModel.showSubscriptionAd.collectAsStateWithLifecycle(initialValue = false)
            val showBanner = bannerStateFlow.value
            // Read during composition because the click lambda runs outside it.
            val nuxContext = LocalContext.current
            if (showBanner) {
                // Converts 64dp to pixels, e.g. 168px at density 2.625.
                layoutParams.height = with(LocalDensity.current) {64.dp.toPx().toInt()}
                // Colors and icon are read when composing, while the route is built on each click.
                BannerSubscriptionAd(
                    upperPaintColor = bannerViewModel.upperPaintColor.value,
                    midSplatterColor = bannerViewModel.midSplatterColor.value,
                    lowerSplatterColor = bannerViewModel.lowerSplatterColor.value,
                    titleTextColor = bannerViewModel.headerColor.value,
                    icon = bannerViewModel.studyPackIcon.value,
                    subTextColor = bannerViewModel.subTextColor.value,
                    onBannerClick = {
                        val subscriptionRoute =
                            SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(
                                prefFlavor = bannerViewModel.bannerFlavor?.flavor,
                                fromLocationEnum = bannerViewModel.location,
                            )
                        SubscriptionLauncher.launchSubscriptionActivity(nuxContext, subscriptionRoute)
                    },
                )
            }
        }
        addView(view)
    }
}
