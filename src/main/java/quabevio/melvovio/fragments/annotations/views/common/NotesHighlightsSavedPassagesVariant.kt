/*
 * Builds the scrolling overview of categories and annotations as one lazy list: a head row, a
 * divider, the category rows (or a single empty-state row), a 60 dp gap, an annotation header and
 * then one row per annotation. The list's scroll state also drives paging: the index just past the
 * last visible row is passed to the state model each time it changes, so more annotation items are
 * requested as the user scrolls. Each row function binds its own category or annotation to the
 * caller's callbacks or to the state model before handing them to the shared row composables.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
internal fun NotesHighlightsSavedPassagesVariant(
    overviewModel: AnnotationOverviewStateModel,
    containingWindowEnum: ContainingWindowEnum,
    currentLevel: Int,
    addCategory: () -> Unit,
    navigateToCategory: (Category2) -> Unit,
    editCategory: (Category2) -> Unit,
    moveCategory: (Category2) -> Unit,
    editAnnotation: (AnnotationItem) -> Unit,
    moveAnnotation: (AnnotationItem) -> Unit,
    setHideUntilScrolled: (Boolean) -> Unit,
) {

    // Optimisation: Only trigger recomposition when the last visible index changes
    val listState = rememberLazyListState()
    // Worked example: if the last visible row has index 7, this yields 8; before any row is laid
    // out, the list reports none visible, so it falls back to 0 + 1 = 1.
    val indexesToLoad = remember { derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1 } }

    // Optimized scroll effect - only runs when indexesToLoad changes
    LaunchedEffect(indexesToLoad) {
        // The effect's key is the remembered State object, which stays the same across
        // recompositions, so the effect starts once; changes reach the model through this flow,
        // and distinctUntilChanged drops repeats such as small scrolls that leave the same last
        // row visible.
        snapshotFlow { indexesToLoad.value }
            .distinctUntilChanged()
            .collect {
                // Receives the index just past the last visible row, for example 8 in the case
                // above.
                overviewModel.loadMoreAnnotationItems(indexesToLoad.value)
            }
    }

    // Shares the same listState as the LazyColumn below, so both read the one scroll position.
    KeepScrollPosition(overviewModel, listState, setHideUntilScrolled)

    LazyColumn(state = listState) {

        item { AnnotationsHamburgurMenuAndSearch() }

        item { VersePointer() }

        // An empty category list still gets one row, so the add-category action stays reachable.
        if (overviewModel.categories.isEmpty()) {
            item { EmptyCategoryItem(addCategory, overviewModel.inEditMode) }
        } else {
            // Keys must be unique within the list, since LazyColumn rejects duplicate keys; stable
            // ids also let rows keep their state when categories are reordered.
            items(
                overviewModel.categories,
                key = { category -> category.otCategory.GetObjectId() }
            ) { category ->
                CategoryListItem(
                    category = category,
                    overviewModel = overviewModel,
                    containingWindowEnum = containingWindowEnum,
                    currentLevel = currentLevel,
                    navigateToCategory = navigateToCategory,
                    editCategory = editCategory,
                    moveCategory = moveCategory
                )
            }
        }

        // Blank spacer separating the category block from the annotation block.
        item { Box(modifier = Modifier.height(60.dp)) { } }

        item { AnnotationHeader(overviewModel.annotationTypeEnum) }

        // The index is ignored; rows are keyed by annotationId alone.
        itemsIndexed(
            overviewModel.annotations,
            key = { _, annotation -> annotation.annotationId }
        ) { _, annotation ->
            // A row is drawn once its annotation has loaded.
            annotation.annotationItem.collectAsStateWithLifecycle().value?.let { annotationItem ->
                AnnotationListItem(
                    annotationItem = annotationItem,
                    containingWindowEnum = containingWindowEnum,
                    overviewModel = overviewModel,
                    currentLevel = currentLevel,
                    editAnnotation = editAnnotation,
                    moveAnnotation = moveAnnotation
                )
            }
        }
    }
}

/** One annotation row of the list, as the lazy list's annotation rows show it. */
@Composable
internal fun AnnotationListItem(
    annotationItem: AnnotationItem,
    containingWindowEnum: ContainingWindowEnum,
    overviewModel: AnnotationOverviewStateModel,
    currentLevel: Int,
    editAnnotation: (AnnotationItem) -> Unit,
    moveAnnotation: (AnnotationItem) -> Unit,
) {
    // Each handler is built from this row's annotationItem together with either the state model or
    // the matching callback from the caller.
    AnnotationItem(
        annotation = annotationItem,
        containingWindowEnum = containingWindowEnum,
        filterByTag = overviewModel.filterByTag,
        currentLevel = currentLevel,
        goToAnnotationReference = GoToAnnotationAction(overviewModel, annotationItem),
        onDownloadAnnotationDoc = DownloadAnnotationDocAction(overviewModel, annotationItem),
        editAnnotation = EditAnnotationAction(editAnnotation, annotationItem),
        moveAnnotation = MoveAnnotationAction(moveAnnotation, annotationItem),
        deleteAnnotation = DeleteAnnotationAction(overviewModel, annotationItem),
        inEditMode = overviewModel.inEditMode,
        onAnnotationItemEditSelected = EditSelectedAnnotationAction(overviewModel, annotationItem),
    )
    // The second argument is the effect's block, and the effect is keyed on inEditMode, so it runs
    // when the row enters composition and again whenever edit mode is switched on or off.
    LaunchedEffect(overviewModel.inEditMode, ResetEditSelectedAction(overviewModel, annotationItem))
}

/** One category row of the list; categories without a name are not shown. */
@Composable
private fun CategoryListItem(
    category: Category2,
    overviewModel: AnnotationOverviewStateModel,
    containingWindowEnum: ContainingWindowEnum,
    currentLevel: Int,
    navigateToCategory: (Category2) -> Unit,
    editCategory: (Category2) -> Unit,
    moveCategory: (Category2) -> Unit,
) {
    // A category whose name column is null keeps its keyed slot in the list but draws nothing.
    if (category.otCategory.getStringAtColumnNamed("name") != null) {
        CategoryItem(
            annotationTypeEnum = overviewModel.annotationTypeEnum,
            category = category,
            containingWindowEnum = containingWindowEnum,
            currentLevel = currentLevel,
            navigateToCategory = CategoryNavigateAction(navigateToCategory, category),
            editCategory = CategoryEditAction(editCategory, category),
            moveCategory = CategoryMoveAction(moveCategory, category),
            deleteCategory = CategoryDeleteAction(overviewModel, category),
            inEditMode = overviewModel.inEditMode,
        )
    }
}

/**
 * The head row of the list. The search of the overview sits in its top bar, so this row holds the
 * label of the categories below it.
 */
@Composable
private fun AnnotationsHamburgurMenuAndSearch() {
    // Shows only the category header.
    CategoryHeader()
}

/** The line that leads from the head row to the rows below it. */
@Composable
private fun VersePointer() {
    // The 5 dp vertical padding spaces the divider from the rows above and below it.
    OTHorizontalDivider(modifier = Modifier.padding(vertical = 5.dp))
}
