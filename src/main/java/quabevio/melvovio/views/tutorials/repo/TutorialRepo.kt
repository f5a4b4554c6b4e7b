/*
 * Shared observable screen bounds for tutorial targets; each MutableStateFlow starts at Rect.Zero
 * until a value is assigned, and collectors receive every later update.
 */
package quabevio.melvovio.views.tutorials.repo

import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.MutableStateFlow

object TutorialRepo{
    val  readingPlansPosition = MutableStateFlow(Rect.Zero)
    val  libraryPosition = MutableStateFlow(Rect.Zero)
    val  openStudyCenterPosition = MutableStateFlow(Rect.Zero)
    val  bottomBarPosition = MutableStateFlow(Rect.Zero)
    val  mainVerseChooserLabelPosition = MutableStateFlow(Rect.Zero)
    val  splitTopBarPosition = MutableStateFlow(Rect.Zero)
}
