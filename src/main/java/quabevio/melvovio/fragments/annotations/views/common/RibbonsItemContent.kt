/*
 * Renders one row of a lazy ribbon list. The item at the given index holds its annotation in an
 * observable holder. That holder is collected with lifecycle awareness, and the row becomes an
 * AnnotationItem once the value is non-null. The class only stores the list, display settings and
 * callbacks. Content must be called inside a LazyItemScope, such as an items block, with an index
 * that is valid for items. The delete, download, go-to-reference and edit-selection callbacks are
 * bound to the loaded annotation, so the caller learns which item was acted on.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

class RibbonsItemContent(
    private val items: List<AnnotationItemLazy>,
    private val containingWindowEnum: ContainingWindowEnum,
    private val filterByTag: Long?,
    private val currentLevel: Int,
    private val inEditMode: Boolean,
    private val goToAnnotationReference: (AnnotationItem) -> Unit,
    private val onDownloadAnnotationDoc: (AnnotationItem) -> Unit,
    private val deleteAnnotation: (AnnotationItem) -> Unit,
    private val onAnnotationItemEditSelected: (AnnotationItem) -> Unit
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Recomposes this row whenever the item's annotation changes. Collection stops while the
        // lifecycle is below STARTED, which is the default.
        val annotationState = items.get(index).annotationItem.collectAsStateWithLifecycle()
        val annotationItemNonLazy = annotationState.value
        if (annotationItemNonLazy != null) {
            AnnotationItem(
                annotation = annotationItemNonLazy,
                containingWindowEnum = containingWindowEnum,
                filterByTag = filterByTag,
                currentLevel = currentLevel,
                goToAnnotationReference = RibbonsGoToReferenceAction(goToAnnotationReference, annotationItemNonLazy),
                onDownloadAnnotationDoc = RibbonsDownloadDocAction(onDownloadAnnotationDoc, annotationItemNonLazy),
                // ribbons are neither edited nor moved
                editAnnotation = RibbonsEmptyAction,
                moveAnnotation = RibbonsEmptyAction2,
                deleteAnnotation = { deleteAnnotation(annotationItemNonLazy) },
                inEditMode = inEditMode,
                onAnnotationItemEditSelected = {
                    onAnnotationItemEditSelected(annotationItemNonLazy)
                }
            )
            // Runs on first composition and again each time inEditMode changes. When edit mode is
            // off, it clears the item's selection flag, so leaving edit mode drops any selection
            // made during it.
            LaunchedEffect(inEditMode) {
                if (!inEditMode) {
                    annotationItemNonLazy.editSelected.value = false
                }
            }
        } else {
            // Empty placeholder with a fixed 54dp height, shown until the annotation loads.
            Row (
                modifier = Modifier
                    .height(54.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

            }
        }
    }
}
