/*
 * Keeps a tag list and its search text in one StateFlow for a tag-selection screen. Each
 * search-text change, each tag deletion and each resume reloads the filtered tags on the IO
 * dispatcher. The view calls the two callbacks held in the state model. onResume only runs if this
 * object is added as an observer to a lifecycle.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.annotations.models.stateModels.TagSelectionStateModel
import quabevio.melvovio.fragments.annotations.repo.TagRepo

import unnamed.UserTagsTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

//your view model class that will preserve the information from the data layer
class TagSelectionViewModel: ViewModel(), DefaultLifecycleObserver {

    private var searchText = MutableStateFlow("")
    /**
     * The first tag list is loaded synchronously at construction with an empty filter; the
     * callback updates the shown text at once, before the filtered tags arrive.
     */
    private val _tagSelectionStateModel = MutableStateFlow(TagSelectionStateModel(TagRepo.filterAndSortTags(""), "", updateSearchText = { searchText.value = it
        updateStateModel(searchText = it)}, deleteTag = {TagRepo.deleteTag(it); reloadDataWorkerThreadWrapper(searchText.value)}))
    val tagSelectionStateModel: StateFlow<TagSelectionStateModel> = _tagSelectionStateModel.asStateFlow()


    init {
        collectOnSearchTextChanged()
    }

    private fun collectOnSearchTextChanged(){
        viewModelScope.launch(Dispatchers.IO) {
            // StateFlow skips a value equal to the current one, so retyping the same text does not
            // reload.
            searchText.collectLatest { searchText->
                reloadData(searchText)
            }
        }
    }

    fun reloadData(searchText: String){
        updateStateModel(tags = TagRepo.filterAndSortTags(searchText))
    }

    private fun reloadDataWorkerThreadWrapper(searchText: String){
        viewModelScope.launch(Dispatchers.IO) {
            reloadData(searchText)
        }
    }

    private fun updateStateModel(tags: List<UserTagsTable>? = null, searchText: String? = null){
        // A null argument keeps that field's current value; update retries atomically, so
        // concurrent IO reloads and text edits do not overwrite each other.
        _tagSelectionStateModel.update { it.copy(tags = tags ?: it.tags, searchText = searchText ?: it.searchText) }
    }

    override fun onResume(owner: LifecycleOwner) {
        reloadDataWorkerThreadWrapper(searchText.value)
    }



}
