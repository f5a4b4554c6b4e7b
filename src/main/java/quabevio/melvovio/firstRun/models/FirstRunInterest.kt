/*
 * Wraps a parsed interest with a selection flag that starts false; callers read it as State and
 * change it through select and deselect.
 */
package quabevio.melvovio.firstRun.models

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * As a data class, equality and hashing use only parsedInterest, not the selection state.
 */
data class FirstRunInterest(override val parsedInterest: FirstRunInterestJson): IFirstRunInterest {
    override val isSelected: State<Boolean>
        get() {
            return _isSelectedState
        }
    private val _isSelectedState = mutableStateOf<Boolean>(false)

    override fun deselect() {
        _isSelectedState.value = false
    }

    override fun select() {
        _isSelectedState.value = true
    }
}
