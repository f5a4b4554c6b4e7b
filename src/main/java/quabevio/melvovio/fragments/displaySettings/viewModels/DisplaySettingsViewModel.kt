/*
 * Exposes the display settings for a reading screen as one StateFlow and forwards user changes to
 * the repo. The state is built at construction from the reading-mode singleton and from repo
 * values. The font list is then loaded once in a coroutine and merged in. The setters write only
 * to the repo and never replace the state value themselves.
 */
package quabevio.melvovio.fragments.displaySettings.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.displaySettings.repos.DisplaySettingsRepo
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DisplaySettingsViewModel(application: Application) :
    AndroidViewModel(application), IDisplaySettingsViewModel {
    /**
     * Built from the application context, which lives at least as long as this ViewModel.
     */
    private val displaySettingsRepo: IDisplaySettingsRepo =
        DisplaySettingsRepo(application.applicationContext)

    /**
     * The initial state holds flows rather than plain values, so theme, scrolling and font changes
     * reach collectors through those flows without a new state copy; the font list stays empty by
     * default until the init load finishes.
     */
    private val _displaySettingsStateFlow = MutableStateFlow(
        IDisplaySettingsViewModel.DisplaySettingsStateModel(
            ReadingModeUtils.getInstance().readingMode,
            displaySettingsRepo.isVerticalScrolling,
            displaySettingsRepo.activeFont,
        )
    )
    override val displaySettingsStateFlow: StateFlow<IDisplaySettingsViewModel.DisplaySettingsStateModel> =
        _displaySettingsStateFlow.asStateFlow()

    init {
        // viewModelScope cancels this load when the ViewModel is cleared, so a font list that
        // arrives late is never written after that point.
        viewModelScope.launch {
            val fontList = displaySettingsRepo.getFontList()
            updateDisplaySettingsStateFlow(fontList)
        }
    }

    /**
     * A null argument keeps the current list, so a call with no argument leaves the state as it
     * is; update retries the copy if another write races it.
     */
    private fun updateDisplaySettingsStateFlow(availableFontFaces: List<IDisplaySettingsRepo.FontModel>? = null) {
        _displaySettingsStateFlow.update { state ->
            state.copy(
                availableFontFaces = availableFontFaces ?: state.availableFontFaces,
            )
        }
    }

    /**
     * The state model has no font-size field, so these two calls change only what the repo stores.
     */
    override fun decreaseFontSize() {
        displaySettingsRepo.decreaseFontSize()
    }

    override fun increaseFontSize() {
        displaySettingsRepo.increaseFontSize()
    }

    override fun setFontFace(typeface: IDisplaySettingsRepo.FontModel) {
        displaySettingsRepo.setActiveFont(typeface)
    }

    override fun setTheme(themeEnum: ReadingModeThemeEnum) {
        displaySettingsRepo.setActiveTheme(themeEnum)
    }

    override fun setVerticalScrolling(isScrolling: Boolean) {
        displaySettingsRepo.setVerticalScrolling(isScrolling)
    }
}
