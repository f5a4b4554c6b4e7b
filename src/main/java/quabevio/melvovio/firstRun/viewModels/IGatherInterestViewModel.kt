/*
 * Defines what a first-run interest-picking screen can call: three user actions go in as method
 * calls, and the screen reads the offered interests and selection flag back from one StateFlow.
 */
package quabevio.melvovio.firstRun.viewModels

import android.content.Context
import quabevio.melvovio.firstRun.models.IFirstRunInterest
import kotlinx.coroutines.flow.StateFlow

interface IGatherInterestViewModel
{
    fun interestSelected(interest: IFirstRunInterest)
    fun maybeLaterSelected(context: Context)
    fun finishInterestSelection()
    val gatherInterestStateFlow: StateFlow<GatherInterestState>

    data class GatherInterestState(val offeredInterests: List<IFirstRunInterest>?, val atLeastOneSelected: Boolean)
}
