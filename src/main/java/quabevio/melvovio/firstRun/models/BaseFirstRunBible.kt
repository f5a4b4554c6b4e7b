/*
 * Gives every first-run bible the same starting state: not removed, unselected, not downloading,
 * zero progress. Compose state lets the UI redraw when these change.
 */
package quabevio.melvovio.firstRun.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

abstract class BaseFirstRunBible: IFirstRunBible {
    override var wasRemoved: Boolean = false
    override val isSelected: MutableState<Boolean> = mutableStateOf(false)
    override val downloadProgress: MutableState<Float> = mutableStateOf(0f)
    override val isDownloading: MutableState<Boolean> = mutableStateOf(false)
}
