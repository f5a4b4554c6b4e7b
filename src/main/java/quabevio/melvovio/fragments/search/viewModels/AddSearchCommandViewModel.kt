/*
 * Keeps the text of a search being built from command tokens and publishes it as one read-only
 * state flow, together with a fixed command list and callbacks. The starting text is the settings
 * data store's name, or empty when that is null. The state holds references to the private
 * handlers, so the view reports edits and command taps back to this model. Every text change goes
 * through updateStateModel, and confirming copies non-blank text back into the data store.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.CommandType
import quabevio.melvovio.fragments.search.stateModels.AddSearchCommandStateModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.SettingsManager

class AddSearchCommandViewModel : ViewModel() {
    private val globalParam = SettingsManager.getInstance().getDataStore()
    private val _commandStateModel: MutableStateFlow<AddSearchCommandStateModel>
    val commandStateModel: StateFlow<AddSearchCommandStateModel>

    init {
        val initialCommands = listOf(
            Command.AND,
            Command.ALL,
            Command.OR,
            Command.ANY,
            Command.GROUP,
            Command.THEN,
            Command.FOLLOWED_BY,
            Command.WITHIN_VV_VERSES,
            Command.WITHIN_NN_WORDS,
            Command.WILDCARD,
            Command.STAR,
        )
        
        _commandStateModel = MutableStateFlow(
            AddSearchCommandStateModel(
                searchText = globalParam.name.orEmpty(),
                commands = initialCommands,
                onAddCommand = ::onAddCommand,
                onConfirmSearch = ::onConfirmSearch,
                onSearchTextChanged = ::onSearchTextChanged
            )
        )
        commandStateModel = _commandStateModel.asStateFlow()
    }

    private fun onAddCommand(command: Command) {
        val searchText = _commandStateModel.value.searchText
        // APPEND adds a space and then the command, so text "a" with command "AND" becomes "a
        // AND". INSERT removes every ")" from the command and wraps the text, so a command "X( )"
        // around "a" gives "X( a )".
        val newText = when(command.type) {
            CommandType.APPEND -> searchText + " " + command.command
            // Wraps the current text inside the command, closing it at the end
            CommandType.INSERT -> command.command.replace(")", "") + searchText + " )"
        }
        onSearchTextChanged(newText)
    }

    private fun onConfirmSearch() {
        val searchText = _commandStateModel.value.searchText
        // Blank text is skipped, which leaves the stored name unchanged.
        if(searchText.isNotBlank()) {
            globalParam.apply {
                name = _commandStateModel.value.searchText
            }
        }
    }


    private fun onSearchTextChanged(newText: String) {
        updateStateModel(newText)
    }

    private fun updateStateModel(
        searchText: String? = null
    ) {
        // A null argument keeps the current text.
        _commandStateModel.update {
            it.copy(
                searchText = searchText ?: it.searchText
            )
        }
    }
}
