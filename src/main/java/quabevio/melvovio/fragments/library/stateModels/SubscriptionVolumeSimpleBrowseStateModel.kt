/*
 * State for the subscription volume browse screen, with callbacks for query edits and for
 * requesting more products.
 */
package quabevio.melvovio.fragments.library.stateModels

import quabevio.melvovio.fragments.library.data.SVProductResult
import kotlinx.coroutines.flow.StateFlow

data class SubscriptionVolumeSimpleBrowseStateModel(
  val volumeProducts: List<SVProductResult>?,
  val searchText: StateFlow<String>,
  val loading: Boolean,
  val loadingMoreItems: Boolean,

  val onSearchTextChanged: (String) -> Unit,
  val requestMoreProducts: () -> Unit
)
