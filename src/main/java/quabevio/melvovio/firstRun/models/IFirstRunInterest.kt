/*
 * Read-only selection state that changes through select and deselect.
 */
package quabevio.melvovio.firstRun.models

import androidx.compose.runtime.State

interface IFirstRunInterest {
    val parsedInterest: FirstRunInterestJson
    val isSelected: State<Boolean>

    fun deselect()
    fun select()
}
