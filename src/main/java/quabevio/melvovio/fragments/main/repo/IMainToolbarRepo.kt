/*
 * Declares a contract for toolbar and ribbon state: suspend toggles and setters change visibility,
 * lock and ribbon state, while Flow getters let callers observe them and a per-window chooser
 * label.
 */
package quabevio.melvovio.fragments.main.repo

import kotlinx.coroutines.flow.Flow

interface IMainToolbarRepo {

  suspend fun toggleToolbarVisibility()

  fun getToolbarVisibility(): Flow<Boolean>

  suspend fun setToolbarVisibility(newValue: Boolean)

  suspend fun toggleToolbarLocked()

  fun isToolbarLocked(): Flow<Boolean>

  suspend fun setToolbarLocked(newValue: Boolean)

  suspend fun toggleRibbonState()

  fun isRibbonActive(): Flow<Boolean>

  fun isStudyCenterOpen(): Flow<Boolean>

  fun currentVerseChooserLabel(windowId: Int): Flow<String>
}
