/*
 * Pairs a user tag with a checked flag that Compose can observe.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import androidx.compose.runtime.MutableState
import unnamed.UserTagsTable

data class AnnotationTagSelection(val tag: UserTagsTable, val isChecked: MutableState<Boolean>)
