/*
 * Inflates the recommended-marketing layout and gives the ad view inside it a subscription-ad view
 * model built for the RECOMMENDED location. On an IO coroutine tied to the view lifecycle, it
 * combines the model's show flag with its recommended location to choose between the host's onShow
 * and onHide callbacks.
 */
package quabevio.melvovio.store.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModelFactory
import quabevio.melvovio.store.views.RecommendedMarketingFragmentView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The callbacks default to nothing, so the fragment manager can make it again (no-argument
 * constructor) when it restores its activity.
 */
class RecommendedMarketingFragmentA(
    private val onHide: () -> Unit = {},
    private val onShow: () -> Unit = {}
) : Fragment() {
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The container supplies the root's layout params, and attachToRoot false leaves attaching
        // to the fragment manager.
        val root = inflater.inflate(
            R.layout.nux_library_recommended_marketing_fragment,
            container,
            false
        )

        // The model is created lazily in this fragment's ViewModelStore, so the factory runs only
        // when no model is stored yet.
        val viewModel : RecommendedSubscriptionAdViewModel by viewModels {
            RecommendedSubscriptionAdViewModelFactory(
                SubscriptionLocationsEnum.RECOMMENDED
            )
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Only a true flag with a non-null location picks onShow; a false flag, or a null
            // location, picks onHide.
            viewModel.showSubscriptionAd.combine(viewModel.recommendedLocation) { booleanVal, recommendedLoc ->
                if(booleanVal && recommendedLoc != null) {
                    onShow.invoke()
                } else {
                    onHide.invoke()
                }
            }
        }

        // The ad view gets the same model instance that feeds the combined flows.
        root.findViewById<RecommendedMarketingFragmentView>(R.id.sub_ad_view).apply {
            initFlavor(viewModel)
        }

        return root
    }
}
