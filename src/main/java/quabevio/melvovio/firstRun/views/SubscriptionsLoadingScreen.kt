/*
 * Renders a full-screen placeholder in the theme's main background colour, with a spinner in the
 * accent colour and the Box content aligned top-start.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SubscriptionsLoadingScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(QuabeVioTheme.colors.otMainBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Called inside the Box's content lambda, so it runs in that BoxScope.
        LoadingSpinnerInBoxScope(
            QuabeVioTheme.colors.otAccentColor
        )
    }
}
