/*
 * Carries the tag list, search text and edit mode for tag editing, plus callbacks that toggle,
 * search, delete and confirm changes to tags.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTagSelection

/**
 * The two counts are functions, evaluated each time they are called rather than stored as fields.
 */
data class AnnotationEditTagsStateModel (
    val editTagsEnum: AnnotationEditTagsEnum,
    val tags: List<AnnotationTagSelection>,
    val searchText: String,
    val onTagToggled: (AnnotationTagSelection, Boolean) -> Unit,
    val updateSearchText: (String) -> Unit,
    val deleteTag: (AnnotationTagSelection) -> Unit,
    val getNumOfCheckedTags: () -> Int,
    val getNumOfAnnotations: () -> Int,
    val onConfirmChanges: () -> Unit
)
