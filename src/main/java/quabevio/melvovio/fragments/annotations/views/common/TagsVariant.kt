package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
internal fun TagsVariant(model: AnnotationOverviewStateModel, cwe: ContainingWindowEnum, currentLevel: Int, editAnnotation: (AnnotationItem) -> Unit, moveAnnotation: (AnnotationItem) -> Unit, setHideUntilScrolled: (Boolean) -> Unit) {
    val state = rememberLazyListState()

    // We want to load more items once the last one is onscreen, so the next items is index+1 from the last one onscreen.
    val indexesToLoad = remember { derivedStateOf { (state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1 } }

    LaunchedEffect(indexesToLoad) {
        // The flow emits only when the derived index changes, so repeated layout passes with the
        // same last visible item start no new load.
        snapshotFlow { indexesToLoad.value }
                .distinctUntilChanged()
                .collect { index ->

                    // The model loads only the items not loaded yet, one load at a time, so fast
                    // scrolling cannot queue parallel loads.
                    model.loadMoreAnnotationItems(index)
                }
    }

    KeepScrollPosition(model, state, setHideUntilScrolled)

    // TODO: Pin the headers on scroll?

    LazyColumn(
            state = state,
    ) {
        // This empty leading item puts the first annotation at index 1.
        item {}
        // Keys use the annotation id, so a row keeps its state when items shift.
        items(model.annotations, key = { annotationItem ->
            annotationItem.annotationId
        }
        ) { annotationItem ->
            annotationItem.annotationItem.collectAsStateWithLifecycle().value?.let {
                AnnotationListItem(containingWindowEnum = cwe, overviewModel = model, currentLevel = currentLevel, editAnnotation = editAnnotation, moveAnnotation = moveAnnotation, annotationItem = it)
            }
        }
    }
}
