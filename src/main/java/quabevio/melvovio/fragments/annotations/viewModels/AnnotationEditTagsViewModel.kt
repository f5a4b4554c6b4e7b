/*
 * Backs a tag editor for one annotation or for several at once. In SINGLE_ANNOTATION mode each
 * toggle writes straight to TagRepo, while the multiple modes only record toggles in checkedTags
 * and add or remove them on every annotation when changes are confirmed. Search text goes into a
 * StateFlow whose collector reloads the filtered tag list on the IO dispatcher, and deletions and
 * onResume trigger reloads too. The UI reads tags, search text and all callbacks from
 * annotationEditTagsStateModel.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTagSelection
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditTagsStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.TagRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

class AnnotationEditTagsViewModel(
    val annotationIds: LongArray,
    private val editTagsEnum: AnnotationEditTagsEnum
) :
    ViewModel(), DefaultLifecycleObserver {

    /**
     * Resolved once at construction, so entries can be null (onConfirmChanges skips those).
     * SINGLE_ANNOTATION mode needs at least one id, because annotations.first() is called while
     * building the initial state.
     */
    private val annotations = annotationIds.map {
        AnnotationsRepo.getOtAnnotationForOtAnnotationId(it)
    }
    private var searchText = MutableStateFlow("")
    /**
     * Keyed by tag object id, so checking the same tag twice keeps one entry. Insertion order is
     * preserved, so confirm applies tags in the order they were checked.
     */
    private val checkedTags: MutableMap<Long, AnnotationTagSelection> = LinkedHashMap()

    private val _annotationEditTagsStateModel =
        MutableStateFlow(AnnotationEditTagsStateModel(
            editTagsEnum = editTagsEnum,
            tags = if (editTagsEnum == AnnotationEditTagsEnum.SINGLE_ANNOTATION) {
                // The first list is built synchronously with an empty search, so the state has
                // tags before any reload finishes.
                TagRepo.filterAndSortAnnotationTagSelections(annotations.first(),"")
            } else {
                TagRepo.filterAndSortAnnotationsTagSelections(annotations,"")
            },
            searchText = "",
            onTagToggled = { tag, isChecked ->
                if (isChecked && annotations.isNotEmpty()) {
                    tag.isChecked.value = true
                    if (editTagsEnum == AnnotationEditTagsEnum.SINGLE_ANNOTATION) {
                        TagRepo.addTagToAnnotation(annotations.first(), tag.tag)
                    } else {
                        // Multiple modes defer the repo call until onConfirmChanges.
                        checkedTags.set(tag.tag.GetObjectId(), tag)
                    }
                } else if (!isChecked && annotations.isNotEmpty()) {
                    tag.isChecked.value = false
                    if (editTagsEnum == AnnotationEditTagsEnum.SINGLE_ANNOTATION) {
                        TagRepo.removeTagFromAnnotation(annotations.first(), tag.tag)
                    } else {
                        checkedTags.remove(tag.tag.GetObjectId())
                    }
                }
            },
            updateSearchText = { newSearchStr ->
                updateStateModel(searchText = newSearchStr)
                searchText.value = newSearchStr
            },
            deleteTag = { tag ->
                TagRepo.deleteTag(tag.tag)
                reloadDataWorkerThreadWrapper(searchText.value)
            },
            getNumOfCheckedTags = { checkedTags.size },
            getNumOfAnnotations = { annotations.size },
            onConfirmChanges = {
                annotations.forEach { annotation ->
                    if (annotation != null) {
                        // Every pending tag is applied to every non-null annotation, e.g. 3
                        // annotations and 2 checked tags give 6 repo calls. SINGLE_ANNOTATION hits
                        // the empty branch because its toggles were already written.
                        checkedTags.values.forEach { tagSelect ->
                            when (editTagsEnum) {
                                AnnotationEditTagsEnum.MULTIPLE_ADD_TAGS -> TagRepo.addTagToAnnotation(annotation, tagSelect.tag)
                                AnnotationEditTagsEnum.MULTIPLE_REMOVE_TAGS -> TagRepo.removeTagFromAnnotation(annotation, tagSelect.tag)
                                else -> {}
                            }
                        }
                    }
                }
                checkedTags.clear()
            }
        ))
    val annotationEditTagsStateModel: StateFlow<AnnotationEditTagsStateModel> = _annotationEditTagsStateModel.asStateFlow()

    init {
        collectOnSearchTextChanged()
    }

    private fun collectOnSearchTextChanged() {
        // A StateFlow emits its current value to a new collector, so the initial empty search also
        // triggers a reload here. Equal consecutive values are not re-emitted.
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels a reload still running when newer text arrives, so only the
            // latest search updates the state.
            searchText.collectLatest { newSearchStr ->
                reloadData(newSearchStr)
            }
        }
    }

    private suspend fun reloadData(searchStr: String) {
        if (editTagsEnum == AnnotationEditTagsEnum.SINGLE_ANNOTATION) {
            val tags = TagRepo.filterAndSortAnnotationTagSelections(annotations.first(), searchStr)
            updateStateModel(tags = tags)
        } else {
            val tags = TagRepo.filterAndSortAnnotationsTagSelections(annotations, searchStr)
            //Check to see if previously selected models got changed too
            tags.forEach { tag ->
                val checkedTag: AnnotationTagSelection? = checkedTags.get(tag.tag.GetObjectId())
                // Freshly loaded selection objects do not carry pending choices, so the checked
                // flag is restored from checkedTags. That flag is set on the Main dispatcher.
                checkedTag?.let {
                    withContext(Dispatchers.Main) {
                        tag.isChecked.value = true
                    }
                }
            }
            updateStateModel(tags = tags)
        }
    }

    /**
     * These reloads run outside the search collector, so new search text does not cancel them.
     */
    private fun reloadDataWorkerThreadWrapper(searchStr: String) {
        viewModelScope.launch(Dispatchers.IO) {
            reloadData(searchStr)
        }
    }

    private fun updateStateModel(tags: List<AnnotationTagSelection>? = null,
                                 searchText: String? = null) {
        // update applies the copy atomically, and a null argument keeps that field's current
        // value.
        _annotationEditTagsStateModel.update { model ->
            model.copy(tags = tags ?: model.tags,
                searchText = searchText ?: model.searchText)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Reloads on resume with the current search so tag changes made elsewhere show up.
        reloadDataWorkerThreadWrapper(searchText.value)
    }
}
