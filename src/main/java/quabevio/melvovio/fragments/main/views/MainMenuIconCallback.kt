/*
 * A Rect callback that receives bounds and takes no action with them.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.ui.geometry.Rect

private object MainMenuIconCallback : (Rect) -> Unit {
    override fun invoke(bounds: Rect) {}
}
