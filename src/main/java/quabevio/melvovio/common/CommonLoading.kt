/*
 * Shows a circular progress spinner centered in the space it is given. LoadingSpinner fills its
 * parent with a Box and calls the BoxScope variant, which can also be used inside an existing Box.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun LoadingSpinner(
    loadingSpinnerColor: Color,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        this.LoadingSpinnerInBoxScope(loadingSpinnerColor)
    }
}

@Composable
fun BoxScope.LoadingSpinnerInBoxScope(
    loadingSpinnerColor: Color,
) {
    // align is only available in a BoxScope, which is why this variant is an extension on it.
    CircularProgressIndicator(
        modifier = Modifier.align(Alignment.Center),
        color = loadingSpinnerColor,
    )
}
