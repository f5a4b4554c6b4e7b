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

                    if (model.canLoadMore() && !model.isLoading) {
                        // A load starts only when more items remain and none is already in flight,
                        // so fast scrolling cannot queue parallel loads.
                        model.load()
                    }
                }
    }

    KeepScrollPosition(model, state, setHideUntilScrolled)

    // TODO: Pin the headers on scroll?

    LazyColumn(
            state = state,
    ) {
        // This empty leading item puts the first annotation at index 1.
        item {}
        // Keys use the annotation's date in epoch milliseconds, or the item's hash code when there
        // is no date. Two annotations with the same millisecond, or a hash equal to a date key,
        // would collide as duplicate keys.
        items(model.annotations, key = { annotationItem ->
            annotationItem.annotation?.date?.toEpochMilliseconds() ?: annotationItem.hashCode()
        }
        ) { annotationItem ->
            AnnotationOverviewItem(cwe = cwe, annotationOverview = model, currentLevel = currentLevel, editAnnotation = editAnnotation, moveAnnotation = moveAnnotation, annotationItem = annotationItem)
        }
    }
}
