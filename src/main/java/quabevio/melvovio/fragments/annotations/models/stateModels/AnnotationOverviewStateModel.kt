/*
 * Holds everything an annotation overview needs in one value: the annotation type and category
 * shown, the loaded annotations, categories and ribbons, the search text, the tag and highlighter
 * filters, the edit mode and the loading flag. Callbacks send user actions back out. The
 * lastItemIndex value and its change callback meet the scroll-position contract.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.common.scrolling.IRememberScrollPositionStateModel
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import kotlinx.coroutines.flow.Flow

/**
 * Because this is a data class, equals and copy include the lambda fields, which compare by
 * reference, so two states with equal data but newly created callbacks are unequal. The sort tab
 * and sort direction are Flows, so they can change without building a new instance.
 */
data class AnnotationOverviewStateModel(
    val annotationTypeEnum: AnnotationTypeEnum,
    val categoryId: Long,
    val loading: Boolean,
    val annotations: List<AnnotationItemLazy>,
    val categories: List<Category2>,
    val ribbons: Map<Long, List<AnnotationItemLazy>>,
    val currentSortTab: Flow<AnnotationOverviewTabsEnum>,
    val searchText: String,
    val inEditMode: Boolean,
    val filterByTag: Long?,
    val filterByHighlighterId: Long?,
    var sortAscending: Flow<Boolean>,
    override val lastItemIndex: Int,
    override val onLastItemIndexChanged: (Int) -> Unit,
    val loadMoreAnnotationItems: (Int) -> Unit,
    val loadMoreRibbons: (Int) -> Unit,
    val updateCurrentSortTab: (AnnotationOverviewTabsEnum) -> Unit,
    val updateSearchText: (String) -> Unit,
    val deleteCategory: (Category2) -> Unit,
    val goToAnnotationReference: (AnnotationItem) -> Unit,
    val onDownloadAnnotationDoc: (AnnotationItem) -> Unit,
    val deleteAnnotations: (List<AnnotationItem>) -> Unit,
    val onEditModeToggled: () -> Unit,
    val onAnnotationItemEditSelected: (AnnotationItem) -> Unit,
    val getAnnotationItemsSelectedForEditing: () -> Collection<AnnotationItem>,
    val notifyInfoClicked: () -> Unit,
) : IRememberScrollPositionStateModel
