/*
 * Builds the quick display settings panel as a vertically scrolling column of sections separated
 * by dividers. Current values are read from the State objects passed in, so the panel recomposes
 * when they change, while every setting change goes to the view model rather than to those states.
 * The advanced entry only forwards its click to the caller's callback.
 */
package quabevio.melvovio.fragments.displaySettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.fragments.displaySettings.viewModels.IDisplaySettingsViewModel
import quabevio.melvovio.util.ReadingModeThemeEnum

internal class DisplaySettingsContent(
    private val displaySettingsViewModel: IDisplaySettingsViewModel,
    private val onAdvancedSettingsClick: () -> Unit,
    private val currentReadingMode: State<ReadingModeThemeEnum>,
    private val currentVerticalScrolling: State<Boolean>,
    private val currentTypeFace: State<IDisplaySettingsRepo.FontModel>,
    private val currentDisplaySettings: State<IDisplaySettingsViewModel.DisplaySettingsStateModel>,
) {

    @Composable
    operator fun invoke() {
        val viewModel = displaySettingsViewModel
        // rememberScrollState keeps the scroll position across recompositions of this column.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top
        ) {
            // The arguments are positional: the first lambda enlarges the font, the second shrinks
            // it.
            QuickSettingsFontSize(
                {
                    viewModel.increaseFontSize()
                },
                {
                    viewModel.decreaseFontSize()
                }
            )
            Divider()

            QuickSettingsThemeSelection(
                currentReadingMode.value,
                viewModel::setTheme
            )

            Divider()

            QuickSettingsVerticalScrolling(
                currentVerticalScrolling.value,
                viewModel::setVerticalScrolling
            )
            Divider()

            // The selected face and the list of choices come from two separate states.
            QuickSettingsFontChooser(
                currentTypeFace.value,
                currentDisplaySettings.value.availableFontFaces,
                viewModel::setFontFace
            )

            Divider()

            QuickSettingsAdvanced(onAdvancedSettingsClick)
        }
    }
}
