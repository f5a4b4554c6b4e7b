/*
 * Hosts the fullscreen ad composable inside a ComposeView for Java callers, feeding it the view
 * model's dialog state and URL and routing show, dismiss and link-tap callbacks back to the view
 * model.
 */
package quabevio.melvovio.fullscreenAd.views

import androidx.compose.ui.platform.ComposeView

import quabevio.melvovio.fullscreenAd.viewModels.FullscreenAdViewModel
import quabevio.melvovio.themes.QuabeVioTheme

object JavaCompatabilitySetContentFullscreenAdComposable {
    /**
     * Sets the fullscreen ad content on the given [ComposeView], so it can be called from Java.
     */
    fun setContent(view: ComposeView, viewModel: FullscreenAdViewModel, onLoadOtUrl: (String) -> Unit = {}) {
        // Reading showDialog.value inside this lambda makes the content recompose when onDismiss
        // sets it to false.
        view.setContent {
            QuabeVioTheme {
                FullscreenAdComposable(
                    showDialog = viewModel.showDialog.value,
                    url = viewModel.url,
                    onDismiss = viewModel::onDismiss,
                    onAdShow = viewModel::onAdShow,
                    onLoadOtUrl = onLoadOtUrl,
                    onAdLinkTapped = viewModel::onAdLinkTapped
                )
            }
        }
    }
}
