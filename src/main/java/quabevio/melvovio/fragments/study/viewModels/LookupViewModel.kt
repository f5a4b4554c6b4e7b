/*
 * Keeps the lookup screen's state in one StateFlow whose model also carries the callbacks the UI
 * invokes to change it. Query edits store the new text and reload the entity list from the repo.
 * At construction, the entity list for an empty query is loaded and the tutorial flag is read from
 * DataStore on the IO dispatcher. Dismissing the tutorial persists false and then clears the
 * in-memory flag. Every change goes through updateLookupStateModel, which merges only the non-null
 * arguments into the current model.
 */
package quabevio.melvovio.fragments.study.viewModels

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.fragments.study.models.LookupStateModel
import quabevio.melvovio.fragments.study.repos.LookupRepo
import quabevio.melvovio.util.ActivityManager
import core.otRelatedContent.entity.RCEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LookupViewModel: ViewModel() {

    private val lookupRepo: LookupRepo = LookupRepo()
    /**
     * The callback lambdas capture this view model, so UI events on the model route back into
     * updateLookupStateModel and reloadEntitiesList.
     */
    private val _lookupStateModel: MutableStateFlow<LookupStateModel> = MutableStateFlow(LookupStateModel(
        query = "",
        entities = listOf(),
        lastItemIndex = 0,
        showLookupTutorial = false,
        onTutorialShown = {
            viewModelScope.launch(Dispatchers.IO) {
                val dataStore = QuabeVioApplication.getInstance().quabeVioDataStore
                // The false value is written to DataStore before the in-memory flag is cleared, so
                // a later instance reading the key in shouldShowLookupTutorial also skips the
                // tutorial.
                dataStore.edit { taab->
                    taab[QuabeVioDataStore.LOOKUP_SHOW_TUTORIAL] = false
                }
                updateLookupStateModel(showLookupTutorial = false)
            }
        },
        onQueryChanged = { newQuery ->
            updateLookupStateModel(query = newQuery)
            reloadEntitiesList(newQuery)
        },
        onLastItemIndexChanged = { itemIndex ->
            updateLookupStateModel(itemIndex = itemIndex)
        }))
    val lookupStateModel: StateFlow<LookupStateModel> = _lookupStateModel.asStateFlow()

    init {
        // The init block runs after the property initializers above it, so _lookupStateModel
        // already exists when these calls update it.
        reloadEntitiesList("")
        shouldShowLookupTutorial()
    }

    private fun reloadEntitiesList(query: String) {
        // The repo is called synchronously on whichever thread invoked this method, including the
        // thread that fires onQueryChanged.
        val newEntities = lookupRepo.getLookupEntitiesForQuery(query)
        updateLookupStateModel(entities = newEntities)
    }

    private fun shouldShowLookupTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            val dataStore = QuabeVioApplication.getInstance().quabeVioDataStore
                 // A stored value takes precedence, and only a missing key falls back to the
                 // first-install check.
                 val shouldShowTutorialFlow = dataStore.data.map{ preferences ->
                     preferences[QuabeVioDataStore.LOOKUP_SHOW_TUTORIAL] ?: ActivityManager.isPackageManagerFirstInstall(QuabeVioApplication.getInstance())
                 }
            // Only the first preferences snapshot is read, and an empty flow counts as false.
            val showTutorial = shouldShowTutorialFlow.firstOrNull() ?: false
            // Only true is applied, because the initial model already holds false.
            if(showTutorial) {
                updateLookupStateModel(showLookupTutorial = true)
            }
        }
    }

    /**
     * A null argument keeps the current field, so updateLookupStateModel(query = "ab") changes
     * only the query. The update call retries the copy if another thread changed the state at the
     * same time.
     */
    private fun updateLookupStateModel(
        query: String? = null,
        entities: List<RCEntity>? = null,
        itemIndex: Int? = null,
        showLookupTutorial: Boolean? = null
    ) {
        _lookupStateModel.update {
            it.copy(
                query = query ?: it.query,
                entities = entities ?: it.entities,
                lastItemIndex = itemIndex ?: it.lastItemIndex,
                showLookupTutorial = showLookupTutorial ?: it.showLookupTutorial
            )
        }
    }
}
