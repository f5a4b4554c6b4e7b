/*
 * Builds the navigation route strings for the annotation feature's screens. Each screen is a
 * singleton object under one sealed base that holds its fixed route name. Screens that take
 * arguments add builder functions that append values as slash-separated path segments and as
 * key=value query pairs, keeping the query key names as constants on the same object. Most
 * optional ids default to -1 instead of being left out, so each builder writes the same segments
 * and keys every time. Arrays and lists of ids become query text through the shared toNavArgs
 * helper.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import quabevio.melvovio.common.toNavArgs
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import java.util.OptionalLong

/**
 * The route property is the bare screen name; objects without a builder expose only this string,
 * and every builder starts its result with it.
 */
sealed class AnnotationScreenRoutes(val route: String) {
    data object AnnotationEditScreen : AnnotationScreenRoutes("annotation_edit_screen") {
        /**
         * annotationId and annotationTypeId only name the two path values, because the path holds
         * values alone; the opt constants are the keys actually written into the query.
         */
        const val annotationId = "annotationId"
        const val annotationTypeId = "annotationTypeId"

        const val optCategoryId = "optCategoryId"

        const val optCreationEnumType = "optCreationEnumType"
        const val optCreatingFromWindow = "optCreatingFromWindow"
        const val optTagId = "optTagId"

        /**
         * Omitted optional values fall back to -1, except optCreatingFromWindow, which defaults to
         * 1, and the creation enum, which defaults to NO_CREATION.
         */
        fun withArgs(
            annotationId: Long,
            annotationTypeId: Int,
            optCatId: Long = -1L,
            optTagId: Long? = -1L,
            optCreationEnum: AnnotationCreationEnum = AnnotationCreationEnum.NO_CREATION,
            optCreatingFromWindow: Long = 1L
        ): String {
            // Example: withArgs(5, 2) gives
            // annotation_edit_screen/5/2?optCategoryId=-1&optTagId=-1&optCreationEnumType=
            // followed by NO_CREATION's ordinal, then &optCreatingFromWindow=1.
            return route +
                    "/$annotationId" +
                    "/$annotationTypeId" +
                    "?$optCategoryId=$optCatId" +
                    "&${this.optTagId}=${optTagId ?: -1L}" +
                    "&$optCreationEnumType=${optCreationEnum.ordinal}" +
                    "&${this.optCreatingFromWindow}=$optCreatingFromWindow"
        }
    }

    data object AnnotationRedirectScreen : AnnotationScreenRoutes("annotation_redirect_screen")

    data object AnnotationOverviewScreen : AnnotationScreenRoutes("annotation_overview_screen") {
        const val filterByTag = "filterByTag"
        const val filterByHighlighterId = "filterByHighlighterId"
        const val annotationTypeId = "annotationTypeId"
        const val categoryId = "categoryId"

        fun withArgs(
            filterByTag: Long? = -1L,
            filterByHighlighterId: Long? = -1L,
            annotationTypeId: Long = 273L,
            categoryId: Long = 1L
        ): String {
            // All four values are path segments in a fixed order. Example: withArgs(filterByTag =
            // 3) gives annotation_overview_screen/3/-1/273/1.
            return route + "/$filterByTag/$filterByHighlighterId/$annotationTypeId/$categoryId"
        }

        fun navToSubCategory(
            subCategoryId: Long,
            overviewStateModel: AnnotationOverviewStateModel,
        ): String {
            // Copies the current tag filter, highlighter filter and annotation type from the state
            // model and swaps in only the category, so opening a subcategory keeps the active
            // filters.
            return withArgs(
                filterByTag = overviewStateModel.filterByTag,
                filterByHighlighterId = overviewStateModel.filterByHighlighterId,
                annotationTypeId = overviewStateModel.annotationTypeEnum.coreEnumInt.toLong(),
                categoryId = subCategoryId
            )
        }
    }

    data object AnnotationEditTagsScreen : AnnotationScreenRoutes("annotation_edit_tags_screen") {
        /**
         * The query key is annotationId even though the constant is named for several ids.
         */
        const val annotationIdsArg = "annotationId"
        const val editTagsEnum = "editTagsEnum"

        fun withArgs(
            editTagsEnum: AnnotationEditTagsEnum,
            annotationId: Long
        ): String {
            // Wraps the single id in a one-element array, so both overloads build the same route
            // shape.
            return withArgs(editTagsEnum, longArrayOf(annotationId))
        }

        fun withArgs(
            editTagsEnum: AnnotationEditTagsEnum,
            annotationIds: LongArray
        ): String {
            // The enum goes into the path by its id property, not its ordinal. The ids go into the
            // query under the annotationId key.
            return route + "/${editTagsEnum.id}" + "?${annotationIds.toNavArgs(annotationIdsArg)}"
        }
    }

    data object TagCreationOrEditScreen : AnnotationScreenRoutes("annotation_tag_creation_or_edit_screen") {
        const val tagId = "tagId"

        /**
         * Called with no argument, it puts -1 in the path.
         */
        fun withArgs(tagId: Long = -1L): String {
            return route + "/$tagId"
        }
    }

    data object TagSelectionScreen : AnnotationScreenRoutes("annotation_tag_selection_screen")

    data object AnnotationPurchaseEnhancedNotesScreen :
        AnnotationScreenRoutes("annotation_purchase_enhanced_notes_screen") {
        const val launchSource = "launchSource"

        fun withArgs(launchFromUrl: Boolean = false): String {
            // The Boolean is written as true or false under the launchSource key.
            return route + "?$launchSource=$launchFromUrl"
        }
    }

    data object HighlightColorSelectionScreen :
        AnnotationScreenRoutes("annotation_highlight_color_selection_screen")

    data object AnnotationEditHighlighterScreen : AnnotationScreenRoutes("annotation_edit_highlighter_screen") {
        const val annotationId = "annotationId"

        fun withArgs(annotationId: Long): String {
            return route + "/$annotationId"
        }
    }

    data object AnnotationChooseHighlightScreen : AnnotationScreenRoutes("annotation_choose_highlight_screen") {
        const val launchedFromWindowId = "launchedFromWindowId"
        const val annotationIds = "annotationIds"

        fun withArgs(
            launchedFromWindowId: Int,
            annotationIds: LongArray
        ): String {
            // this.annotationIds picks the key constant over the shadowing array parameter. The
            // window id is a path segment and the ids follow in the query.
            return route + "/$launchedFromWindowId?${annotationIds.toNavArgs(this.annotationIds)}"
        }
    }

    data object AnnotationCreateHighlightScreen : AnnotationScreenRoutes("annotation_create_highlight_screen") {
        const val launchedFromWindowId = "launchedFromWindowId"
        const val highlightIdsForSelection = "highlightIdsForSelection"

        fun withArgs(
            launchedFromWindowId: Int,
            highlightIdsForSelection: LongArray
        ): String {
            // The ? is appended with the window id, so the query text from toNavArgs follows it
            // directly.
            return route +
                    "/$launchedFromWindowId?" +
                    highlightIdsForSelection.toNavArgs(this.highlightIdsForSelection)
        }
    }

    data object HighlighterCreationOrEditorScreen :
        AnnotationScreenRoutes("annotation_highlighter_creation_or_editor_screen") {
        const val highlighterId = "highlighterId"

        fun withArgs(highlighterId: Long = -1L): String {
            // Called with no argument, it puts -1 in the path.
            return route + "/$highlighterId"
        }
    }

    data object CategoryCreationOrEditScreen :
        AnnotationScreenRoutes("annotation_category_creation_or_edit_screen") {
        const val parentCategoryId = "parentCategoryId"
        const val optCategoryId = "categoryId"

        fun withArgs(
            parentCategoryId: Long,
            categoryId: OptionalLong = OptionalLong.empty()
        ): String {
            // An empty OptionalLong is written as -1. Example: withArgs(4) gives
            // annotation_category_creation_or_edit_screen/4?categoryId=-1.
            return route + "/$parentCategoryId?$optCategoryId=${categoryId.orElse(-1)}"
        }
    }

    data object CategoryEditParentCategoryScreen :
        AnnotationScreenRoutes("annotation_category_edit_parent_selection_screen") {
        const val optAnnotationId = "annotationId"
        const val optCategoryId = "categoryId"

        fun withCategoryInTransit(categoryId: Long): String {
            // With a category in transit, an empty id array is still passed to toNavArgs under the
            // annotationId key, so this builder writes the same two keys as the annotation
            // builders.
            return route + "?$optCategoryId=$categoryId&${longArrayOf().toNavArgs(optAnnotationId)}"
        }

        fun withAnnotationInTransit(annotationId: Long): String {
            // Delegates through a one-element list so the single-annotation and multi-annotation
            // routes share one format.
            return withAnnotationsInTransit(listOf(annotationId))
        }

        fun withAnnotationsInTransit(annotationIds: List<Long>): String {
            // The category key is fixed at -1 whenever annotations are in transit. Each route
            // therefore fills exactly one of the two keys with real data.
            return route + "?$optCategoryId=-1&${annotationIds.toNavArgs(optAnnotationId)}"
        }
    }

    data object AnnotationChangeNoteIconScreen :
        AnnotationScreenRoutes("annotation_change_icon_screen") {
        const val annotationId = "annotationId"

        fun withArgs(annotationId: Long): String {
            // The annotation id is the only path segment.
            return route + "/$annotationId"
        }
    }

    data object AnnotationChangeNoteEditorFontSizeScreen :
        AnnotationScreenRoutes("annotation_change_note_editor_font_size_screen")

    data object ReadingHistoryScreen :
        AnnotationScreenRoutes("annotation_reading_history_screen")

    // The sort options of the overview below it.
    data object SortOptionsModalSheet :
        AnnotationScreenRoutes("annotation_sort_options_modal_sheet")

    // The options of the ribbon collections, which are sorted as the other lists are.
    data object collectionOptionsModalSheet :
        AnnotationScreenRoutes("annotation_collection_options_modal_sheet")
}
