/*
 * Defines the contract for the main toolbar: commands that show or hide it, click handlers that
 * take system-bar padding or screen orientation, and setters that record the on-screen bounds of
 * each toolbar target. Current state is exposed as a StateFlow whose fields are themselves flows.
 */
package quabevio.melvovio.fragments.main.viewmodel

import androidx.compose.ui.geometry.Rect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IMainToolbarViewModel {

    fun hideToolbar()
    fun showToolbar()
    fun toggleToolbar()

    fun menuItemClicked(item: MainMenuItem, topSystemBarPadding: Int, leftNavBarPadding: Int)
    fun verseChooserClicked(orientation: Int)
    fun openStudyCenter()
    fun updateVerseChooserPosition(rect: Rect)
    fun updateLibraryPosition(rect: Rect)
    fun updateReadingPlansPosition(rect: Rect)
    fun updateSearchPosition(rect: Rect)
    fun updateSettingsPosition(rect: Rect)
    fun updateStudyCenterPosition(rect: Rect)

    /**
     * Because every field is its own flow, each toolbar element can collect just the value it
     * shows.
     */
    data class MainToolbarViewState(
        val toolbarVisible : Flow<Boolean>,
        val badgeCount : Flow<Int>,
        val locked: Flow<Boolean>,
        val studyCenterOpened: Flow<Boolean>,
        val ribbonActive: Flow<Boolean>,
        val verseChooserLabel : Flow<String>,
    )

    val mainToolbarViewStateFlow : StateFlow<MainToolbarViewState>
}
