/*
 * Shows a menu icon's badge count as white text inside a row, using the Int's plain toString form,
 * so 0 and negative counts are printed as they are.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class MainMenuIconBadgeText(private val badgeCount: Int) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(badgeCount.toString(), color = Color.White)
    }
}
