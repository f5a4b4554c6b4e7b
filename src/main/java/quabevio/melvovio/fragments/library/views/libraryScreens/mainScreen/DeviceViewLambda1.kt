/*
 * Composable slot content that emits no UI when invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.runtime.Composable

@Composable
fun DeviceViewLambda1() {
    // Renders nothing.
}
