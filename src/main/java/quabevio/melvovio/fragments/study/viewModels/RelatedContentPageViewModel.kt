/*
 * Backs one related-content page: it picks a query from its constructor arguments, asks
 * RelatedContentRepo for that query's section map, and exposes the result plus a scroll-position
 * callback through a StateFlow. Taps go to onItemSelected, which dispatches on the item's type to
 * a handler that navigates, opens a popup or launches the store, and then usually logs a drill-in
 * analytics event. Drilling into a nested query pushes it onto RelatedContentQueryRepo for this
 * window type, and onCleared pops that window type's current query. Requests to load more of a
 * section, and reloads, reach the repo through SectionLoadBroadcaster, which drops them until a
 * listener has been registered.
 */
package quabevio.melvovio.fragments.study.viewModels

import android.content.Context
import android.os.Bundle

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.study.repos.IRGLoadMoreSectionBroadcaster
import quabevio.melvovio.fragments.study.repos.IRGLoadMoreSectionListener
import quabevio.melvovio.fragments.study.repos.RelatedContentRepo
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.fragments.video.views.navigation.VideoScreenRoutes
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.util.StoreTabs

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otSessionStatus
import core.otRelatedContent.entity.ICrossReference
import core.otRelatedContent.entity.RCEntity
import core.otRelatedContent.items.IMediaItem
import core.otRelatedContent.items.IRCBookContent
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.items.IVideoProductItem
import core.otRelatedContent.items.RCAddNoteItem
import core.otRelatedContent.items.RCAnnotation
import core.otRelatedContent.items.RCBookResult
import core.otRelatedContent.items.RCBookXrefsResult
import core.otRelatedContent.items.RCLookupItem
import core.otRelatedContent.items.RCStoreItem
import core.otRelatedContent.items.RCUserTag
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.query.RCUserConfigQuery
import core.otRelatedContent.results.IRCSection
import core.otRelatedContent.results.RCMoreItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.CancelToken
import unnamed.ComparableObject
import unnamed.LibraryProduct
import unnamed.LocatedRelatedItem
import unnamed.ReadingLocation

/**
 * When checkPassedQuery is true the page reads the query pushed for relatedContentQueryWindowType;
 * otherwise topic decides the query.
 */
class RelatedContentPageViewModel(
    val checkPassedQuery: Boolean,
    val topic: String,
    private val relatedContentQueryWindowType: RelatedContentQueryWindowType
) : ViewModel(), IRelatedContentPageViewModel {

    private val relatedContentRepo = RelatedContentRepo()
    /**
     * Passed to getSectionMap, so the section map can register itself as this broadcaster's
     * listener and receive load-more requests from loadSection.
     */
    private val sectionLoadBroadcaster = SectionLoadBroadcaster()

    /**
     * Chosen once at construction. A passed query that is missing falls back to the user-config
     * query. Without a passed query, topic "grace" gives RCLookupItem("grace") and an empty topic
     * gives RCUserConfigQuery.
     */
    val query: IRCQuery = if (checkPassedQuery) {
        RelatedContentQueryRepo.getCurrentQuery(relatedContentQueryWindowType)
            ?: RCUserConfigQuery()
    } else {
        if (topic.isNotEmpty()) RCLookupItem(topic)
        else RCUserConfigQuery()
    }

    /**
     * False only for lookup pages, that is, pages built from a non-empty topic, or pages whose
     * passed query is itself an RCLookupItem.
     */
    override val shouldShowSubscription: Boolean = query !is RCLookupItem

    /**
     * Built once from the fixed query. Later loads change what the sections hold, but this field
     * is never replaced.
     */
    private val content = relatedContentRepo.getSectionMap(query, sectionLoadBroadcaster)

    /**
     * Starts with lastItemIndex 0. The lambda lets the view report the last row it reached, which
     * is written back into this flow.
     */
    private val _resourceGuideViewStateFlow = MutableStateFlow(
        IRelatedContentPageViewModel.ResourceGuideViewState(
            content,
            relatedContentRepo.font,
            0,
            { lastRowIndex: Int ->
                updateResourceGuideViewStateModel(lastRowIndex)
            }
        )
    )
    override val resourceGuideViewStateFlow: StateFlow<IRelatedContentPageViewModel.ResourceGuideViewState> =
        _resourceGuideViewStateFlow.asStateFlow()

    /**
     * Relays to the broadcaster. Nothing happens if no listener has been set.
     */
    override fun loadSection(section: IRCSection) {
        sectionLoadBroadcaster.onLoadSection(section)
    }

    /**
     * Removes this window type's current query when the ViewModel is destroyed, so the previous
     * page's query becomes current again.
     */
    public override fun onCleared() {
        RelatedContentQueryRepo.popQuery(relatedContentQueryWindowType)
    }

     /**
      * Kotlin's when takes the first matching branch, so an item that is both an IRCQuery and an
      * IRCBookContent is handled as a query. An item that matches no branch is ignored. level is
      * logged as the drill-in depth.
      */
     fun onItemSelected(
        item: IRCItem,
        section: IRCSection,
        offset: Offset,
        tab: SplitWindowTabsEnum,
        containingWindowEnum: ContainingWindowEnum,
        level: Int,
        navController: NavHostController,
        context: Context,
    ) {
        when (item) {
            is RCMoreItem -> {
                // A "more" row loads the rest of its section in place. There is no navigation and
                // no analytics event.
                loadSection(section)
            }

            is RCUserTag -> {
                handleUserTag(item, navController, section, tab, level)
            }

            is IRCQuery -> {
                handleQuery(
                    item,
                    this,
                    navController,
                    containingWindowEnum,
                    section,
                    tab,
                    level
                )
            }

            is ICrossReference -> {
                handleCrossReference(item, offset, section, tab, level)
            }

            is IRCBookContent -> {
                handleBookContent(
                    item,
                    containingWindowEnum,
                    navController,
                    section,
                    tab,
                    level
                )
            }

            is LocatedRelatedItem -> {
                handleSearchHit(item, containingWindowEnum, navController, section, tab, level)
            }

            is RCStoreItem -> {
                // Store and video items log no drill-in event.
                handleStoreItem(item, context)
            }

            is RCAnnotation -> {
                handleAnnotationItem(item, navController, section, tab, level)
            }

            is RCAddNoteItem -> {
                handleAddNoteItem(item, navController, section, tab, level)
            }

            is IVideoProductItem -> {
                handleVideoItem(item, navController)
            }

            is IMediaItem -> {
                handleMediaItem(
                    item,
                    this,
                    navController,
                    section,
                    tab,
                    level,
                )
            }
        }
    }

     /**
      * Asks the registered listener to reload. This is a no-op while sectionListener is null.
      */
     override fun reloadIfNeeded() {
        sectionLoadBroadcaster.sectionListener?.attemptReload()
    }

    /**
     * Opens the annotation overview filtered to this tag. Fixed type and highlighter arguments are
     * passed with it. The logged id is "e" followed by the tag's title.
     */
    private fun handleUserTag(
        item: RCUserTag,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        navController.navigate(
            AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                item.GetTagId(),
                annotationTypeId = 273L,
                filterByHighlighterId = -1L
            )
        )
        logDrillInEvent(section, splitWindowTabsEnum, index, "e" + item.GetTitle())
    }

    /**
     * Stores the item for this window type before navigating to the image screen. The logged id is
     * the location's product id, or "0" when the item has no location.
     */
    private fun handleMediaItem(
        item: IMediaItem,
        model: RelatedContentPageViewModel,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        RelatedContentQueryRepo.addItem(item, model.relatedContentQueryWindowType)
        navController.navigate(ResourceGuideRoutes.RelatedContentImageScreen.route)
        logDrillInEvent(section, splitWindowTabsEnum, index, (item.GetLocation()?.productId ?: 0L).toString())
    }

        /**
         * Book results carrying content class 14 open their first piece of content directly. Any
         * other query is pushed for this window type and opens a new related-content page with
         * checkPassedQuery = true, so that page's ViewModel picks the query up through
         * getCurrentQuery. Logging runs on both paths, even when nothing was opened.
         */
        private fun handleQuery(
        item: IRCQuery,
        model: RelatedContentPageViewModel,
        navController: NavHostController,
        context: ContainingWindowEnum,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int
    ) {
        if (item is RCBookResult && item.GetContentClasses().contains(14)) {
            // GetSections and LoadData are called synchronously on the caller's thread, using the
            // shared token.
            val token = CancelToken.INSTANCE
            val sections = item.GetSections(token)
            if (sections != null) {
                val results = sections.get(0) as IRCSection?
                if (results != null) {
                    // Requests only one item. A null or empty result leaves firstItem null, and
                    // nothing opens.
                    val data = results.LoadData(1, token)
                    val firstItem = if (data != null && data.Length() != 0) data.get(0) as IRCItem? else null
                    val content = firstItem as? IRCBookContent
                    (content?.GetLocation() as? ReadingLocation)?.let {
                        var title = content?.GetTitle()
                        val location = ComparableObject.asType(content?.GetLocation(), ReadingLocation::class.java)
                        if (title == null) {
                            title = (content?.GetDocument() as LibraryProduct?)?.GetTitle()
                        }
                        if (location != null && title != null) {
                            openDocument(context, navController, location)
                        }
                    }
                }
            }
        } else {
            RelatedContentQueryRepo.addQuery(item, model.relatedContentQueryWindowType)
            navController.navigate(
                ResourceGuideRoutes.RelatedContentScreen.withArgs(checkPassedQuery = true)
            )
        }
        // The logged id is the product id for book and cross-reference results, "e" plus the
        // object id for entities, and "unknown" for anything else.
        if (item is RCBookResult) {
            logDrillInEvent(section, splitWindowTabsEnum, index, item.GetProductId().toString())
        } else if (item is RCEntity) {
            logDrillInEvent(section, splitWindowTabsEnum, index, "e${item.GetObjectId()}")
        } else if (item is RCBookXrefsResult) {
            logDrillInEvent(section, splitWindowTabsEnum, index, item.GetProductId().toString())
        } else {
            logDrillInEvent(section, splitWindowTabsEnum, index, "unknown")
        }
    }

    /**
     * Opens the content's reading location. The title is used only as a gate: if the item has no
     * title, the document's title stands in. If either the title or the location is missing,
     * nothing is opened and nothing is logged.
     */
    private fun handleBookContent(
        item: IRCBookContent,
        context: ContainingWindowEnum,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        var title = item.GetTitle()
        val location = ComparableObject.asType(item.GetLocation(), ReadingLocation::class.java)
        if (title == null) {
            title = (item.GetDocument() as LibraryProduct?)?.GetTitle()
        }
        if (location != null && title != null) {
            openDocument(context, navController, location)
            // Logs the document's object id, or "0" when the document is not available.
            logDrillInEvent(
                section,
                splitWindowTabsEnum,
                index,
                ((item.GetDocument() as LibraryProduct?)?.GetObjectId() ?: 0L).toString()
            )
        }
    }

    /**
     * Opens the hit's location directly. The logged id is "e" followed by the location's product
     * id, or "e0" when there is no location.
     */
    private fun handleSearchHit(
        item: LocatedRelatedItem,
        context: ContainingWindowEnum,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int
    ) {
        val location = item.GetLocation()
        openDocument(context, navController, location)
        logDrillInEvent(section, splitWindowTabsEnum, index, "e${item.GetLocation()?.productId ?: 0L}")
    }

    /**
     * Turns a cross-reference into a Bible popup anchored at the tapped offset. The target product
     * is checked first, and the user's current Bible replaces it when needed.
     */
    private fun handleCrossReference(
        item: ICrossReference,
        offset: Offset,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        val loc = item.GetStart()
        var doc = otLibrary.getInstance().getDocument(loc.productId)
        val content = doc?.content
        // Verse information is consulted only for documents in the "bible" category. For any other
        // category, or a missing document, repository stays null.
        val repository = if (content != null && content.hasCategory("bible")) content.verseInfo else null
        if (repository != null) {
            // This is a Bible product, so ensure the navigation target is valid.
            // But if it isn't valid, simply open the user's current Bible.
            if (!repository.containsLocation(loc as otVerseLocation)) {
                doc = otLibrary.getInstance().currentDocument
                // Retargets the location to the current Bible, so the route below points at a
                // document that exists.
                loc.SetProductId(doc.GetObjectId())
            }
        } else {
            // This reference is not a Bible product, so simply open the user's
            // current Bible.
            doc = otLibrary.getInstance().currentDocument
            loc.SetProductId(doc.GetObjectId())
        }

        val screen = BibleWebViewRoutes.BibleWebView
        // The id used for the route and for logging comes from the start's product id, else the
        // end's. It stays -1 when both are null.
        var documentId = -1L
        val start = item.GetStart()
        if (start != null) {
            documentId = start.productId
        } else {
            val end = item.GetEnd()
            if (end != null) {
                documentId = end.productId
            }
        }
        // Opened through MainViewPopupRepo rather than navController, with the tap offset passed
        // along for the popup.
        MainViewPopupRepo.openMainViewPopupPointingToTarget(
            OpenMainViewPopupPointingToTarget(
                screen.withArgs(doc.GetObjectId(), loc, documentId, null),
                7,
                offset
            )
        )
        logDrillInEvent(section, splitWindowTabsEnum, index, documentId.toString())
    }

    private fun handleStoreItem(item: RCStoreItem, context: Context) {
        // An item with no URL does nothing. Otherwise the item's URL is appended as a path to the
        // store's JSON base address.
        val url = item.GetUrl() ?: return
        val bundle = Bundle().apply {
            putInt("WindowID", 1)
            putInt("page", StoreTabs.HOME_TAB.ordinal)
            putString("json_url", "https://www." + "reader-store.example" + "/store/br5/app/json/store/" + url)
        }
        // Records that the store was opened from the resource guide, before the store screen is
        // launched.
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "resourceGuide")
        OTFragmentActivity.launch(context, StoreFragment::class.java, bundle)
    }

    private fun handleAnnotationItem(
        item: RCAnnotation,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        // Opens the existing annotation in the editor. The logged id is always "note".
        navController.navigate(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                item.GetAnnotationId(),
                1
            )
        )
        logDrillInEvent(section, splitWindowTabsEnum, index, "note")
    }

    private fun handleAddNoteItem(
        item: RCAddNoteItem,
        navController: NavHostController,
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
    ) {
        // The annotation is created first, so the editor receives a real object id. NO_CREATION is
        // passed with it.
        val annotation = item.CreateAnnotation()
        navController.navigate(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                annotation.GetObjectId(),
                1,
                1L,
                optCreationEnum = AnnotationCreationEnum.NO_CREATION,
                optCreatingFromWindow = 1L
            )
        )
        logDrillInEvent(section, splitWindowTabsEnum, index, "add_note")
    }

    private fun handleVideoItem(
        item: IVideoProductItem,
        navController: NavHostController,
    ) {
        // Plays the video using its product id and URL. No analytics event is logged.
        navController.navigate(
            VideoScreenRoutes.VideoPlayerScreen.withArgs(
                item.GetProductId(),
                item.GetUrl()
            )
        )
    }

    /**
     * Logs a study_center drill_in event. The section type is recovered by comparing the section's
     * displayed title with localized string resources, so the comparison happens in the device's
     * language.
     */
    private fun logDrillInEvent(
        section: IRCSection,
        splitWindowTabsEnum: SplitWindowTabsEnum,
        index: Int,
        itemID: String?,
    ) {
        val resources = QuabeVioApplication.getInstance().resources
        // The first matching resource wins. A title that matches none of these strings is logged
        // as "unknown".
        val type = when (section.GetTitle()) {
            resources.getString(R.string.rg_section_commentaries) -> "commentaries"
            resources.getString(R.string.rg_section_bibles) -> "bibles"
            resources.getString(R.string.rg_section_charts) -> "charts"
            resources.getString(R.string.rg_section_cross_references) -> "cross_references"
            resources.getString(R.string.rg_section_related_verses) -> "related_verses"
            resources.getString(R.string.rg_section_people) -> "people"
            resources.getString(R.string.rg_section_places) -> "places"
            resources.getString(R.string.rg_section_topics) -> "topics"
            resources.getString(R.string.rg_section_maps) -> "maps"
            resources.getString(R.string.rg_section_images) -> "images"
            resources.getString(R.string.rg_section_sermons) -> "sermons"
            resources.getString(R.string.rg_section_outlines) -> "outlines"
            resources.getString(R.string.rg_section_introductions) -> "introductions"
            resources.getString(R.string.rg_section_my_notes) -> "notes"
            else -> "unknown"
        }
        // The lookup tab is reported as "lookup". Every other tab is reported as "resource_guide".
        val tab = if (splitWindowTabsEnum == SplitWindowTabsEnum.LOOKUP) {
            "lookup"
        } else {
            "resource_guide"
        }
        // The level parameter carries the depth passed in from onItemSelected.
        AnalyticsDelegate.logEvent(
            "study_center", "drill_in", *arrayOf(
                AnalyticsParam("tab", tab),
                AnalyticsParam("type", type),
                AnalyticsParam("item_id", itemID),
                AnalyticsParam("level", index)
            )
        )
    }

    /**
     * Popup and split windows use the same reader route. Any other containing window is ignored,
     * so the selection opens nothing there. nextDocumentProductID defaults to -1.
     */
    private fun openDocument(
        containingWindowEnum: ContainingWindowEnum,
        navController: NavHostController,
        location: ReadingLocation,
        nextDocumentProductID: Long = -1L
    ) {
        when (containingWindowEnum) {
            ContainingWindowEnum.POPUP -> navController.navigate(
                BibleWebViewRoutes.BibleWebView.withArgs(
                    location.productId,
                    location,
                    nextDocumentProductID
                )
            )

            ContainingWindowEnum.SPLIT_WINDOW -> navController.navigate(
                BibleWebViewRoutes.BibleWebView.withArgs(
                    location.productId,
                    location,
                    nextDocumentProductID
                )
            )

            else -> Unit
        }
    }

    private fun updateResourceGuideViewStateModel(lastItemIndex: Int? = null
    ) {
        // update applies the change atomically. A null index keeps the current lastItemIndex: for
        // example, passing null after 12 still leaves 12.
        _resourceGuideViewStateFlow.update { model ->
            model.copy(
                lastItemIndex = lastItemIndex ?: model.lastItemIndex
            )
        }
    }

    /**
     * Holds at most one listener, and each setLoadSectionListener call replaces the previous one.
     * onLoadSection calls made before a listener is set are dropped.
     */
    class SectionLoadBroadcaster : IRGLoadMoreSectionBroadcaster {
        var sectionListener: IRGLoadMoreSectionListener? = null
        override fun onLoadSection(section: IRCSection) {
            sectionListener?.onLoadSection(section)
        }

        override fun setLoadSectionListener(listener: IRGLoadMoreSectionListener) {
            sectionListener = listener
        }
    }
}
