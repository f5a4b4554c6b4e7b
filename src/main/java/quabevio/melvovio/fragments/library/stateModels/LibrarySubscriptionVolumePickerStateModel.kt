/*
 * Bundles everything the subscription volume picker screen shows with the callbacks that carry
 * user actions back out. Most fields are plain values, so a change means building a new instance.
 * Two fields stay live instead: volumesChosen is a Compose snapshot map and searchText is a
 * StateFlow, so both can change inside one instance.
 */
package quabevio.melvovio.fragments.library.stateModels

import androidx.compose.runtime.snapshots.SnapshotStateMap

import quabevio.melvovio.fragments.library.data.SVFilter
import quabevio.melvovio.fragments.library.data.SVFilterItem
import quabevio.melvovio.fragments.library.data.SVProductResult
import quabevio.melvovio.fragments.library.data.SVSortItem
import quabevio.melvovio.fragments.library.models.SubscriptionVolume
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

import kotlinx.coroutines.flow.StateFlow

import unnamed.SubscriptionRecord

/**
 * The generated equals compares every property, lambdas included by reference, so rebuilding the
 * callbacks makes otherwise identical instances unequal.
 */
data class LibrarySubscriptionVolumePickerStateModel(
	val librarySub: SubscriptionRecord?,
	val volumesLockedIn: List<SubscriptionVolume>,
	val volumesChosen: SnapshotStateMap<Long, ILibraryProduct>,
	val lastMonthsChosen: List<ILibraryProduct>,
	val openSlots: Long,
	val loading: Boolean,
	val loadingMoreItems: Boolean,
	val filters: List<SVFilter>?,
	val filterItemsChosen: List<SVFilterItem>,
	val sortOptions: List<SVSortItem>?,
	val sortItemChosen: SVSortItem?,
	val searchText: StateFlow<String>,
	val volumeProducts: List<SVProductResult>?,
	val chosenVolumesLockedInSuccess: Boolean?,
	val onToggleVolumeChosen: (volumeIndex: Long, ILibraryProduct) -> Boolean,
	val onLockInChosenVolumes: () -> Unit,
	val onRequestMoreProducts: () -> Unit,
	val onFilterItemsChanged: (List<SVFilterItem>) -> Unit,
	val onSortItemChosen: (SVSortItem) -> Unit,
	val onSearchTextChanged: (String) -> Unit
)
