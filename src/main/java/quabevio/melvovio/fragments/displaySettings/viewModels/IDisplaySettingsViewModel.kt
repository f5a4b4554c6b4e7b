/*
 * Defines the contract a display-settings screen uses: one StateFlow of settings plus five setter
 * calls, so the screen can depend on this interface instead of the Android ViewModel class.
 */
package quabevio.melvovio.fragments.displaySettings.viewModels

import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.util.ReadingModeThemeEnum
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IDisplaySettingsViewModel {
    /**
     * Three fields are flows that emit on their own; only availableFontFaces is a plain list, and
     * replacing it is what produces a new model value.
     */
    data class DisplaySettingsStateModel(
        val activeTheme: Flow<ReadingModeThemeEnum>,
        val verticalScrolling: Flow<Boolean>,
        val fontFace: Flow<IDisplaySettingsRepo.FontModel>,
        val availableFontFaces: List<IDisplaySettingsRepo.FontModel> = emptyList(),
    )

    val displaySettingsStateFlow: StateFlow<DisplaySettingsStateModel>

    fun setVerticalScrolling(isScrolling: Boolean)
    fun increaseFontSize()
    fun decreaseFontSize()
    fun setTheme(themeEnum: ReadingModeThemeEnum)
    fun setFontFace(typeface: IDisplaySettingsRepo.FontModel)
}
