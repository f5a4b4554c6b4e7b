/*
 * Suspending helper that jumps the slider's scroll state to position zero with no animation.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.ScrollState

internal class ProductSliderScrollToStart(private val scrollState: ScrollState) {
	suspend fun run() {
		scrollState.scrollTo(0)
	}
}
