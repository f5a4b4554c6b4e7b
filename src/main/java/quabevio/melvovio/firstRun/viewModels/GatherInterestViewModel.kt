/*
 * Drives the interest-picking step: it loads the offered interests from the repository once, lets
 * the user toggle them, and on finish stores the chosen ids and groups and starts the subscription
 * feed. One state flow carries the offered list and whether any item is selected; toggles change
 * each item's own isSelected value, and the flow is then updated so atLeastOneSelected matches the
 * list.
 */
package quabevio.melvovio.firstRun.viewModels

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.firstRun.models.IFirstRunInterest
import quabevio.melvovio.firstRun.repos.GatherInterestRepo
import quabevio.melvovio.firstRun.repos.IFirstRunRepo
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(0)
internal class GatherInterestViewModel(
    private val firstRunRepo: IFirstRunRepo,
): ViewModel(), IGatherInterestViewModel {

    private val _gatherInterestStateFlow: MutableStateFlow<IGatherInterestViewModel.GatherInterestState> = MutableStateFlow(
        IGatherInterestViewModel.GatherInterestState(null, false)
    )

    override val gatherInterestStateFlow: MutableStateFlow<IGatherInterestViewModel.GatherInterestState> = _gatherInterestStateFlow

    init {
        // The offered list stays null until getInterests returns; finishing before then stores an
        // empty id set, skips the tutorial and group steps, and still initializes the feed.
        viewModelScope.launch {
            _gatherInterestStateFlow.update {
                it.copy(offeredInterests = firstRunRepo.getInterests())
            }
        }
    }

    override fun finishInterestSelection() {
        val selectedItems = _gatherInterestStateFlow.value.offeredInterests?.filter { it.isSelected.value }
        val selectedInterests = selectedItems?.mapNotNull { it.parsedInterest.id }?.toSet().orEmpty()
        FirstRunUtil.storeInterests(selectedInterests)
        if(selectedItems != null) {
            FirstRunUtil.chooseAppropriateFirstRunTutorial(
                selectedItems
            )
            // Items without a group are dropped, and the LinkedHashSet removes duplicate groups
            // while keeping the order of the offered list.
            FirstRunUtil.storeInterestGroups(selectedItems.mapNotNullTo(LinkedHashSet()) { it.parsedInterest.group })
        }
        SubscriptionFeedParser.initializeFeed()
    }

    override fun interestSelected(interest: IFirstRunInterest) {
        if(interest.isSelected.value) {
            interest.deselect()
        } else {
            interest.select()
        }
        // Recomputed over the whole list rather than from the toggled item, so deselecting the
        // last selected interest turns the flag false.
        _gatherInterestStateFlow.update {
               it.copy(atLeastOneSelected = it.offeredInterests?.firstOrNull { item -> item.isSelected.value } != null)
            }
    }

    override fun maybeLaterSelected(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            GatherInterestRepo.maybeLaterSelected(context)
        }
    }
}
