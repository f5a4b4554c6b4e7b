/*
 * Holds state for creating or editing a tag. A tagId of -1 starts creation with an empty name; any
 * other id loads that tag from TagRepo and starts from its "name" column. Name edits update both
 * the displayed state and the private newTagName. Confirming then renames the existing tag or
 * creates a new one through TagRepo.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.annotations.models.stateModels.TagCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.repo.TagRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.UserTagsTable

class TagCreationOrEditViewModel(val tagId: Long) : ViewModel() {

    private val isCreation: Boolean
    /**
     * Null on creation, and also when TagRepo finds no tag for the id.
     */
    private val tag: UserTagsTable?
    private var newTagName: String

    private val _tagCreationOrEditStateModel: MutableStateFlow<TagCreationOrEditStateModel>
    val tagCreationOrEditStateModel: StateFlow<TagCreationOrEditStateModel>

    init {
        // A tag id of -1 means a new tag is being created
        if(tagId != -1L) {
            isCreation = false
            tag = TagRepo.getTag(tagId)
            // If no tag is found, isCreation stays false but tag is null. Confirming then takes
            // the createTag branch, because that branch requires a non-null tag to rename.
            newTagName = tag?.getStringAtColumnNamed("name")?.value ?: ""
        } else {
            isCreation = true
            tag = null
            newTagName = ""
        }

        // A blank edit changes only the displayed name, while newTagName keeps the last non-blank
        // value. That stored value is what confirming uses.
        _tagCreationOrEditStateModel = MutableStateFlow(
            TagCreationOrEditStateModel(
                tag = tag,
                isCreation = isCreation,
                tagName = newTagName,
                showDeleteConfirmDialog = false,
                updateTagName = { newString ->
                    if(newString.isNotBlank()) newTagName = newString
                    updateStateModel(tagName = newString)
                },
                onCancelChanges = {},
                onConfirmChanges = {
                    if(!isCreation && tag != null) {
                        // This renames using newTagName, the last non-blank input, not necessarily
                        // the current text.
                        TagRepo.changeTagName(tag, newTagName)
                    } else {
                        TagRepo.createTag(newTagName)
                    }
                },
                updateShowDeleteConfirmDialog = { updateStateModel(showDeleteConfirmDialog = it) },
                onDeleteTag = { TagRepo.deleteTag(tag) }
            )
        )
        // The UI gets this read-only view, and changes arrive only through the callbacks.
        tagCreationOrEditStateModel = _tagCreationOrEditStateModel.asStateFlow()
    }

    /**
     * A null argument keeps the current field. For example, passing showDeleteConfirmDialog = true
     * leaves tagName as it is.
     */
    private fun updateStateModel(
        tagName: String? = null,
        showDeleteConfirmDialog: Boolean? = null
    ) {
        _tagCreationOrEditStateModel.update {
            it.copy(
                tagName = tagName ?: it.tagName,
                showDeleteConfirmDialog = showDeleteConfirmDialog ?: it.showDeleteConfirmDialog
            )
        }
    }


}
