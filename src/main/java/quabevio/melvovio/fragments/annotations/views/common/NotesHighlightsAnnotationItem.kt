/*
 * Draws one annotation row of a lazy list whose items are of mixed types, picked by index. The
 * item is cast to AnnotationItemLazy and its annotation state flow is collected. While that value
 * is null, a blank 54dp row holds the slot. Once it is set, AnnotationItem is drawn with action
 * objects that pair the annotation with the overview model or with the edit and move callbacks.
 * Build the wrapper once with the list and callbacks, then call it from a lazy item block.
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
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

class NotesHighlightsAnnotationItem(
    private val items: List<Any?>,
    private val containingWindowEnum: ContainingWindowEnum,
    private val overviewModel: AnnotationOverviewStateModel,
    private val currentLevel: Int,
    private val editAnnotation: (AnnotationItem) -> Unit,
    private val moveAnnotation: (AnnotationItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is out of range or the item there is not an AnnotationItemLazy, so
        // the caller must send only annotation entries here.
        val annotationLazy = items[index] as AnnotationItemLazy
        // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes
        // this row.
        val annotation = annotationLazy.annotationItem.collectAsStateWithLifecycle().value
        if (annotation != null) {
            AnnotationItem(
                annotation = annotation,
                containingWindowEnum = containingWindowEnum,
                filterByTag = overviewModel.filterByTag,
                currentLevel = currentLevel,
                goToAnnotationReference = GoToAnnotationAction(overviewModel, annotation),
                onDownloadAnnotationDoc = DownloadAnnotationDocAction(overviewModel, annotation),
                editAnnotation = EditAnnotationAction(editAnnotation, annotation),
                moveAnnotation = MoveAnnotationAction(moveAnnotation, annotation),
                deleteAnnotation = DeleteAnnotationAction(overviewModel, annotation),
                inEditMode = overviewModel.inEditMode,
                onAnnotationItemEditSelected = EditSelectedAnnotationAction(overviewModel, annotation),
            )

            // The effect restarts whenever edit mode toggles; leaving edit mode clears this
            // item's selection.
            LaunchedEffect(overviewModel.inEditMode, ResetEditSelectedAction(overviewModel, annotation))
        } else {
            // Empty placeholder row while the annotation is still loading
            Row(
                modifier = Modifier.height(54.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {}
        }
    }
}
