/*
 * Exposes toolbar state as flows alongside suspend methods that change it; visibility and lock
 * calls take a Context, while ribbon and study-center calls do not.
 */
package quabevio.melvovio.fragments.mainToolbar.repo

import android.content.Context
import kotlinx.coroutines.flow.Flow

interface IMainToolbarRepo {
    fun currentVerseChooserLabel(windowId: Int): Flow<String>

    fun getToolbarVisibility(context: Context): Flow<Boolean>

    suspend fun toggleToolbarVisibility(context: Context)

    suspend fun setToolbarVisibility(newValue: Boolean, context: Context)

    fun isToolbarLocked(context: Context): Flow<Boolean>

    suspend fun toggleToolbarLocked(context: Context)

    fun isRibbonActive(): Flow<Boolean>

    suspend fun toggleRibbonState()

    /**
     * No method here changes study-center state.
     */
    fun isStudyCenterOpen(): Flow<Boolean>
}
