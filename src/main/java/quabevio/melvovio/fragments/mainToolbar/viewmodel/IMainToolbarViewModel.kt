/*
 * Declares the toolbar view-model contract: one StateFlow holding a state object, five tracked
 * screen rectangles, and actions for clicks and visibility.
 */
package quabevio.melvovio.fragments.mainToolbar.viewmodel

import android.graphics.Rect
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IMainToolbarViewModel {
    /**
     * Every field is itself a Flow, so a collector of the outer StateFlow must also collect each
     * field to see its values.
     */
    data class MainToolbarViewState(
        val toolbarVisible: Flow<Boolean>,
        val badgeCount: Flow<Int>,
        val locked: Flow<Boolean>,
        val studyCenterOpened: Flow<Boolean>,
        val ribbonActive: Flow<Boolean>,
        val verseChooserLabel: Flow<String>,
    )

    val mainToolbarViewStateFlow: StateFlow<MainToolbarViewState>

    /**
     * Each position has two writers: update passes one Rect, while set replaces the whole
     * StateFlow<Rect> behind the property.
     */
    val verseChooserPosition: StateFlow<Rect>
    fun updateVerseChooserPosition(rect: Rect)
    fun setVerseChooserPosition(value: StateFlow<Rect>)

    val readingPlansPosition: StateFlow<Rect>
    fun updateReadingPlansPosition(rect: Rect)
    fun setReadingPlansPosition(value: StateFlow<Rect>)

    val libraryPosition: StateFlow<Rect>
    fun updateLibraryPosition(rect: Rect)
    fun setLibraryPosition(value: StateFlow<Rect>)

    val searchPosition: StateFlow<Rect>
    fun updateSearchPosition(rect: Rect)
    fun setSearchPosition(value: StateFlow<Rect>)

    val studyCenterPosition: StateFlow<Rect>
    fun updateStudyCenterPosition(rect: Rect)
    fun setStudyCenterPosition(value: StateFlow<Rect>)


    fun toggleToolbar()
    fun hideToolbar()
    fun openStudyCenter()
    /**
     * Offset is a Compose coordinate delivered with the click, and verseChooserClicked receives
     * one too.
     */
    fun menuItemClicked(item: MainMenuItem, offset: Offset)
    fun verseChooserClicked(offset: Offset)
}
