/*
 * Supplies a composable slot with a RowScope receiver that draws a text-only OK button in the
 * theme's main foreground color. The supplied back action is passed to that button as its click
 * handler.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.themes.QuabeVioTheme

private class VolumeConfirmButton(private val onBackPressed: () -> Unit) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(customAlertDialog: RowScope) {
        // The RowScope receiver is not used here, so the button is emitted into whatever row
        // invokes this slot.
        OTTextOnlyButton(
            buttonText = stringResource(id = R.string.ok),
            textColor = QuabeVioTheme.colors.otMainForeground,
            onButtonClick = onBackPressed
        )
    }
}
