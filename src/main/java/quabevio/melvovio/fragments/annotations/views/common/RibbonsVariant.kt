/*
 * Shows a map of ribbons as one lazy column that pages on scroll. Each map entry adds a divider, a
 * header and one row per item. A derived state turns the last visible row index into a count, and
 * a launched effect passes each new count to the loader callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import kotlinx.coroutines.flow.distinctUntilChanged

// Builds the scrollable ribbon list: it tracks the last visible index,
// reports it to the loader, and lays out each ribbon's header and items.
@Composable
internal fun RibbonsVariant(
    ribbons: Map<Long, List<AnnotationItemLazy>>,
    loadMoreRibbons: (numberLoaded: Int) -> Unit,
    containingWindowEnum: ContainingWindowEnum,
    filterByTag: Long?,
    currentLevel: Int,
    goToAnnotationReference: (AnnotationItem) -> Unit,
    onDownloadAnnotationDoc: (AnnotationItem) -> Unit,
    deleteAnnotation: (AnnotationItem) -> Unit,
    loading: Boolean,
    inEditMode: Boolean,
    onAnnotationItemEditSelected: (AnnotationItem) -> Unit
) {

    val ribbonListState = rememberLazyListState()
    val indexesToLoad = remember {
        derivedStateOf {
            // The index counts divider and header rows as well as items, so the value is rows
            // reached, not annotations; with no visible rows it falls back to 0, giving a count of
            // 1.
            var indexesCount = ribbonListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: rows 0 to 7 visible gives 8.
            indexesCount + 1
        }
    }

    // Report the number of items reached whenever the last visible index changes
    LaunchedEffect(indexesToLoad) {
        // The effect is keyed on the remembered state object, so it starts once;
        // distinctUntilChanged calls the loader only when the count changes, not on every scroll
        // frame.
        snapshotFlow { indexesToLoad.value }.distinctUntilChanged().collect {
            loadMoreRibbons(indexesToLoad.value)
        }
    }

    LazyColumn(
        state = ribbonListState
    ) {
        for (entry in ribbons) {
            item {
                HorizontalDivider()
            }

            item {
                RibbonsBookHeader(entry)(this)
            }

            // Built once per ribbon entry and shared by all of that ribbon's rows, which pass only
            // their index.
            val content = RibbonsItemContent(
                items = entry.value,
                containingWindowEnum = containingWindowEnum,
                filterByTag = filterByTag,
                currentLevel = currentLevel,
                inEditMode = inEditMode,
                goToAnnotationReference = goToAnnotationReference,
                onDownloadAnnotationDoc = onDownloadAnnotationDoc,
                deleteAnnotation = deleteAnnotation,
                onAnnotationItemEditSelected = onAnnotationItemEditSelected
            )
            // Prefixing the map key keeps row keys unique across ribbons, since indexes restart at
            // 0 for each entry.
            itemsIndexed(
                entry.value,
                key = { index, _ -> "${entry.key}_$index" }
            ) { index, _ ->
                with(content) { Content(index) }
            }
        }
    }
}
