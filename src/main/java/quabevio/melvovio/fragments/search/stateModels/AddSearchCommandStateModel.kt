/*
 * Bundles the search text, the offered commands and the callbacks a view invokes to edit text, add
 * a command or confirm.
 */
package quabevio.melvovio.fragments.search.stateModels

import quabevio.melvovio.fragments.search.data.Command

data class AddSearchCommandStateModel(
    val searchText: String,
    val commands: List<Command>,
    val onAddCommand: (Command) -> Unit,
    val onConfirmSearch: () -> Unit,
    val onSearchTextChanged: (String) -> Unit
)
