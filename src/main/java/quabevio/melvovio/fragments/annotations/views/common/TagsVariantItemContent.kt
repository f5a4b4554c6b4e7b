/*
 * Draws one row of a lazy annotation list, picked from items by index. The row watches its item's
 * annotationItem state. Once a value is present, it draws AnnotationItem with this window, level
 * and filter setting, and passes clicks, level changes, checks and edit selection to the overview
 * model and tag changes to the two callbacks. Until then it draws an empty placeholder row.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

/**
 * Implements the lazy item-content lambda type as a class, so invoke receives the LazyItemScope
 * receiver first and the list index second.
 */
internal class TagsVariantItemContent(
    private val items: List<Any?>,
    private val containingWindowEnum: ContainingWindowEnum,
    private val overviewModel: AnnotationOverviewStateModel,
    private val currentLevel: Int,
    private val editAnnotation: (AnnotationItem) -> Unit,
    private val moveAnnotation: (AnnotationItem) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie inside items, and the entry there must be an AnnotationItemLazy,
        // since the cast throws otherwise; a null entry also fails it.
        val item = items[index] as AnnotationItemLazy
        // Collection runs only while the lifecycle is at least started, and each new value
        // recomposes this row, so it can switch from placeholder to full item.
        val annotationItem by item.annotationItem.collectAsStateWithLifecycle()
        annotationItem.let {
            if (it != null) {
                AnnotationItem(
                    item = it,
                    containingWindow = containingWindowEnum,
                    filterMode = overviewModel.filterByTag,
                    currentLevel = currentLevel,
                    changeLevel = { selectedAnnotationDBO ->
                        overviewModel.changeLevel(selectedAnnotationDBO)
                    },
                    onAnnotationItemClicked = { selectedAnnotationDBO, isTag ->
                        overviewModel.onAnnotationItemClicked(selectedAnnotationDBO, isTag)
                    },
                    onAnnotationTagDeleted = { selectedAnnotationItem, newTagItem ->
                        editAnnotation(selectedAnnotationItem)
                    },
                    onAnnotationTagAdded = { selectedAnnotationItem, newTagItem ->
                        moveAnnotation(selectedAnnotationItem)
                    },
                    onAnnotationTagChecked = { selectedAnnotationItem, isChecked ->
                        overviewModel.onAnnotationTagChecked(
                            selectedAnnotationItem,
                            isChecked
                        )
                    },
                    inEditMode = overviewModel.inEditMode,
                    onEditSelected = {
                        overviewModel.onAnnotationItemEditSelected(it)
                    },
                )
                // Keyed on the edit flag, this effect runs on first composition and again whenever
                // edit mode flips; once edit mode is off, the item's edit selection is cleared, so
                // no row stays marked after editing ends.
                LaunchedEffect(overviewModel.inEditMode) {
                    if (!overviewModel.inEditMode) {
                        it.editSelected.value = false
                    }
                }
            } else {
                // Empty row of item height while the annotation is not yet available
                Row(modifier = Modifier.height(54.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                }
            }
        }
    }
}
