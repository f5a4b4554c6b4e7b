/*
 * Inflates a layout that holds a ComposeView, adds it to this frame layout, and sets Compose
 * content. The content shows the recommended subscription ad only when the view model says to show
 * it and a recommended location is known. Tapping the ad opens the subscription overview screen
 * with that location's flavor and the view model's location. Each initFlavor call inflates and
 * adds another container.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel

/**
 * This class wraps the XML version of the RecommendedSubscriptionAd composable when data has
 * been loaded.
 */
class RecommendedMarketingFragmentView : FrameLayout{

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, styleAttribute: Int) : super(context, attrs, styleAttribute)

    fun initFlavor(viewModel: RecommendedSubscriptionAdViewModel) {
        // Passing false for attachToRoot returns the inflated view unattached, so it is added
        // explicitly at the end.
        val container = LayoutInflater.from(context).inflate(R.layout.recommended_subscription_ad, this, false)
        container.findViewById<ComposeView>(R.id.composeView).apply {
            setContent {
                // Collects only while the lifecycle is at least STARTED; the initial false keeps
                // the ad hidden until the first value arrives.
                val showData = viewModel.showSubscriptionAd.collectAsStateWithLifecycle(false).value
                val recommendedFlavor = viewModel.recommendedLocation.collectAsStateWithLifecycle().value
                // The composition's context is captured here, so the click lambda can launch the
                // activity with it.
                val appContext = LocalContext.current
                // If either condition fails, nothing renders and the ComposeView stays empty.
                if (showData && recommendedFlavor != null) {
                    RecommendedSubscriptionAd(location = recommendedFlavor) {
                        SubscriptionLauncher.launchSubscriptionActivity(
                            appContext,
                            SubscriptionScreenRoutes.SubscriptionOverviewScreen
                                .withArgs(
                                    prefFlavor = recommendedFlavor.flavor,
                                    fromLocationEnum = viewModel.location
                                )
                        )
                    }
                }
            }
        }
        addView(container)
    }
}
