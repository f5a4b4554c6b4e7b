/*
 * Shows a page of related content for the resource guide and routes a tapped item to the screen
 * that fits its type. onCreate picks the page's query from the arguments, and onCreateView builds
 * a Compose toolbar plus a Compose body that creates the page view model. onItemSelected
 * dispatches on the item's runtime type to handlers that fill a Bundle and push a fragment onto
 * this fragment's container, or launch a separate activity. Drilling into a plain query first
 * stores it in RelatedContentQueryRepo under RESOURCE_GUIDE and then pushes a new
 * RelatedContentFragment that reads it back in onCreate; onDestroy pops the repo's RESOURCE_GUIDE
 * query. Several handlers then pass the parent section to logDrillInEvent.
 */
package quabevio.melvovio.fragments.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.material.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.viewModels
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.annotations.AnnotationsSplitFragment
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.lookup.LookupListFragment
import quabevio.melvovio.fragments.study.repos.RelatedContentRepo
import quabevio.melvovio.fragments.study.viewModels.IRelatedContentPageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModelFactory
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryRepo
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryWindowType
import quabevio.melvovio.fragments.study.views.LookupToolbar
import quabevio.melvovio.fragments.study.views.RGToolbar
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.video.VideoFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.util.StoreTabs
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.UidUtil
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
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
import core.otRelatedContent.items.RCLookupRoot
import core.otRelatedContent.items.RCStoreItem
import core.otRelatedContent.items.RCUserTag
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.query.RCUserConfigQuery
import core.otRelatedContent.results.IRCSection
import unnamed.CancelToken
import unnamed.LibraryProduct
import unnamed.LocatedRelatedItem
import unnamed.ReadingLocation
import unnamed.ComparableObject
import unnamed.UrlBuilder2
import unnamed.VerseRepository

open class RelatedContentFragment : OTFragment() {

    /**
     * Argument keys shared by the bundles built here and by onCreate. onCreate reads
     * "check_holder" and "TOPIC" as literals, so these must stay equal to CHECK_HOLDER_KEY and
     * TOPIC_KEY.
     */
    companion object {
        const val UID_KEY = "UID"
        const val CHECK_HOLDER_KEY = "check_holder"
        const val RC_KEY = "rc"
        const val WINDOW_ID_KEY = "WindowID"
        const val TOPIC_KEY = "TOPIC"
    }

    /**
     * Topic from the TOPIC argument; when non-empty and not in a popup, the toolbar shows a lookup
     * title instead of the resource guide title.
     */
    private var _topic: String = ""
    /**
     * True when this page was pushed by handleQuery, meaning its query must be taken from
     * RelatedContentQueryRepo and the toolbar shows that query's title with a back button.
     */
    private var _checkPassedQuery: Boolean = false
    /**
     * Assigned in onCreate and read by the toolbar composition, so the toolbar must not be
     * composed before onCreate runs or the lateinit access throws.
     */
    private lateinit var passedQuery: IRCQuery
    /**
     * Captured from the Compose body; it stays null until that body has composed, which makes
     * reloadIfNeeded a no-op before then.
     */
    private var _rgPageViewModel: IRelatedContentPageViewModel? = null

    private fun onItemSelected(item: IRCItem, parent: IRCSection) {
        // The first matching branch wins, so an item that implements both IVideoProductItem and
        // IMediaItem opens the video screen and never reaches the media path.
        when (item) {
            is RCUserTag -> {
                handleUserTag(item, this)
            }
            is IRCQuery -> {
                handleQuery(item, this, parent)
            }
            is ICrossReference -> {
                handleCrossReference(item, this, parent)
            }
            is IRCBookContent -> {
                handleBookContent(item, this, parent)
            }
            is LocatedRelatedItem -> {
                handleSearchHit(item, this, parent)
            }
            is RCStoreItem -> {
                handleStoreItem(item, this)
            }
            is RCAnnotation -> {
                handleAnnotationItem(item, this, parent)
            }
            is RCAddNoteItem -> {
                handleAddNoteItem(item, this, parent)
            }
            is IVideoProductItem -> {
                handleVideoItem(item)
            }
            is IMediaItem -> {
                handleMediaItem(item, this, parent)
            }
        }
    }

    private fun handleAddNoteItem(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        // Creates the annotation first, then opens its edit screen with NO_CREATION, using the
        // created object's id. Unlike the annotation handler, the containing window here is POPUP
        // regardless of where this page is shown.
        val addNoteItem = item as? RCAddNoteItem
        if (addNoteItem != null) {
            addNoteItem.CreateAnnotation().let { annotation ->
                val bundle = Bundle().apply {
                    putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)
                    putInt("WindowID", 1)
                    putBoolean("is_from_resource_guide", true)
                    putInt("containing_window", ContainingWindowEnum.POPUP.id)
                    putString(
                        "StartingRoute",
                        AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                            annotation.GetObjectId(),
                            1,
                            1L,
                            optCreationEnum = AnnotationCreationEnum.NO_CREATION,
                            optCreatingFromWindow = 1L
                        )
                    )
                }
                fragment.container?.push(
                    AnnotationsSplitFragment::class.java,
                    bundle,
                    fragment
                )
                logDrillInEvent(fragment, parent, "add_note")
            }
        }
    }

    private fun handleAnnotationItem(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        val annotationItem = item as? RCAnnotation
        if (annotationItem != null) {
            // The containing window follows where this page sits: POPUP inside a popup,
            // SPLIT_WINDOW otherwise.
            val bundle = Bundle().apply {
                putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)
                putInt("WindowID", 1)
                putBoolean("is_from_resource_guide", true)
                putInt("containing_window", if (fragment.inPopup()) ContainingWindowEnum.POPUP.id else ContainingWindowEnum.SPLIT_WINDOW.id)
                putString(
                    "StartingRoute",
                    AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                        annotationItem.GetAnnotationId(),
                        1
                    )
                )
            }
            fragment.container?.push(
                AnnotationsSplitFragment::class.java,
                bundle,
                fragment
            )
            logDrillInEvent(fragment, parent, "note")
        }
    }

    private fun handleBookContent(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        val bookContentItem = item as? IRCBookContent
        // Title falls back to the document's title when the item has none. Nothing opens and
        // nothing is logged unless the location is a ReadingLocation and some title was found.
        if (bookContentItem != null) {
            var title = bookContentItem.GetTitle()
            val location = ComparableObject.asType(bookContentItem.GetLocation(), ReadingLocation::class.java)
            if (title == null) {
                title = (bookContentItem.GetDocument() as LibraryProduct?)?.GetTitle()
            }
            if (location != null && title != null) {
                openDocumentAt(fragment, location, title)
                // The drill-in extra is the document's object id, or "0" when the item has no
                // document.
                logDrillInEvent(fragment, parent, ((bookContentItem.GetDocument() as LibraryProduct?)?.GetObjectId() ?: 0L).toString())
            }
        }
    }

    private fun handleCrossReference(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        val crossReference = item as? ICrossReference
        // Picks which document to open. If the start's product is a bible whose verse info
        // contains the start location, that product is used. Otherwise, including when the product
        // is missing or is not a bible, the start location is retargeted to the library's current
        // document and that document opens instead.
        if (crossReference != null) {
            var document: LibraryProduct? = null
            val start = crossReference.GetStart()
            val library = otLibrary.getInstance()
            val product = library.getDocument(start.productId)
            var info: VerseRepository? = null
            val content = product?.content
            if (content != null && content.hasCategory("bible")) {
                info = content.verseInfo
            }

            if (info != null) {
                if (info.containsLocation(start as otVerseLocation)) {
                    document = product
                } else {
                    val currentDoc = library.getCurrentDocument()
                    start.SetProductId(currentDoc.GetObjectId())
                    document = currentDoc
                }
            } else {
                val currentDoc = library.getCurrentDocument()
                start.SetProductId(currentDoc.GetObjectId())
                document = currentDoc
            }
            // Read after the retargeting above, so in the fallback cases this is the current
            // document's id, not the original product id; -1 results only when both start and end
            // report no product id.
            var docId: Long = crossReference.GetStart()?.productId
                ?: crossReference.GetEnd()?.productId
                ?: -1
            openDocument(fragment, start, crossReference.GetTitle(), document!!, null, docId)
            logDrillInEvent(fragment, parent, docId.toString())
        }
    }

    private fun handleMediaItem(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        // Records the item in RelatedContentQueryRepo for the RESOURCE_GUIDE window, then logs the
        // location's product id, or "0" when the item has no location.
        if (item is IMediaItem) {
            RelatedContentQueryRepo.addItem(
                item as IRCItem,
                RelatedContentQueryWindowType.RESOURCE_GUIDE
            )
            val bundle = Bundle().apply {
                putInt(
                    WINDOW_ID_KEY,
                    fragment.mTextEngineId
                )
                putLong(UID_KEY, UidUtil.createUID())
                putInt(
                    FragmentTargetContainers.TargetKey,
                    fragment.targetContainer
                )
            }
            logDrillInEvent(
                fragment,
                parent,
                item.GetLocation()?.productId?.toString() ?: "0"
            )
        }
    }

    private fun handleQuery(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        // A book result carrying content class 14 opens its first passage directly rather than
        // drilling into a new page. Sections and their data are loaded synchronously with the
        // shared CancelToken.INSTANCE, and only one item of the first section is requested.
        if (item is RCBookResult && item.GetContentClasses()
                .contains(14)
        ) {
            val cancelToken = CancelToken.INSTANCE
            val sections = item.GetSections(cancelToken)
            //build passage location and document from sections and item
            sections?.let { sectionList ->
                val section = sectionList[0] as IRCSection?
                if (section != null) {
                    val subItems = section.LoadData(
                        1,
                        cancelToken
                    )
                    // An empty or missing item list yields null, and a first item that is not
                    // IRCBookContent also yields null, so the passage is skipped in both cases.
                    val first: IRCBookContent? = if (subItems == null || subItems.Length() == 0) {
                        null
                    } else {
                        subItems[0] as? IRCBookContent
                    }
                    val location = first?.GetLocation()?.let { loc ->
                        if (loc is ReadingLocation) loc else null
                    }
                    // As in handleBookContent, the passage opens only when both a ReadingLocation
                    // and a title (its own or its document's) exist.
                    if (location != null) {
                        var passageTitle = first?.GetTitle()
                        val loc = ComparableObject.asType(first?.GetLocation(), ReadingLocation::class.java)
                        if (passageTitle == null) {
                            passageTitle = (first?.GetDocument() as LibraryProduct?)?.GetTitle()
                        }
                        if (loc != null && passageTitle != null) {
                            openDocumentAt(fragment, loc, passageTitle)
                        }
                    }
                }
            }
        } else {
            // Handle the case where the item is not an RCBookResult or doesn't have the specified content class
            RelatedContentQueryRepo.addQuery(
                item as IRCQuery,
                RelatedContentQueryWindowType.RESOURCE_GUIDE
            )
            val bundle = Bundle().apply {
                putInt(WINDOW_ID_KEY, fragment.mTextEngineId)
                putLong(UID_KEY, UidUtil.createUID())
                putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)
                putBoolean(CHECK_HOLDER_KEY, true)
                putBoolean(RC_KEY, true)
            }
            fragment.container?.push(
                RelatedContentFragment::class.java,
                bundle,
                fragment
            )
        }
        //handle analytics
        if (item is RCBookResult) {
            logDrillInEvent(fragment, parent, item.GetProductId().toString())
        } else if (item is RCEntity) {
            // Entity ids get an "e" prefix to tell them apart from plain product ids in the
            // drill-in extra.
            logDrillInEvent(fragment, parent, "e" + item.GetObjectId())
        } else if (item is RCBookXrefsResult) {
            logDrillInEvent(fragment, parent, item.GetProductId().toString())
        } else {
            logDrillInEvent(fragment, parent, "unknown")
        }

    }

    private fun handleSearchHit(
        item: IRCItem,
        fragment: RelatedContentFragment,
        parent: IRCSection
    ) {
        // The drill-in extra carries the location's product id with an "e" prefix, or "e0" when
        // the location has no product id.
        val searchItem = item as? LocatedRelatedItem
        if (searchItem != null) {
            openDocumentAt(fragment, searchItem.GetLocation(), searchItem.GetTitle())
            logDrillInEvent(
                fragment,
                parent,
                "e" + (searchItem.GetLocation()?.productId ?: 0L)
            )
        }
    }

    private fun handleStoreItem(item: IRCItem, fragment: RelatedContentFragment) {
        val storeItem = item as? RCStoreItem
        // An item without a URL does nothing. Otherwise the item's URL is appended to the store
        // JSON base path, the source is recorded in the session status, and the store opens in its
        // own activity on the home tab rather than on this container.
        if (storeItem != null) {
            val url = storeItem.GetUrl()
            if (url != null) {
                val bundle = Bundle().apply {
                    putInt(WINDOW_ID_KEY, 1)
                    putInt("page", StoreTabs.HOME_TAB.ordinal)
                    putString(
                        "json_url",
                        UrlBuilder2.buildUrl(
                            "www.",
                            "readerstore.example",
                            "/store/br5/app/json/store/"
                        ) + url
                    )
                }
                otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "resourceGuide") //log source
                OTFragmentActivity.launch(
                    fragment.requireActivity(),
                    StoreFragment::class.java,
                    bundle
                )
            }
        }
    }

    private fun handleUserTag(item: IRCItem, fragment: RelatedContentFragment) {
        val userTag = item as? RCUserTag
        // Opens the annotation overview filtered by the tag's id, with the highlighter filter set
        // to -1. The containing window depends on whether this page is in a popup. No drill-in
        // event is logged for tags.
        if (userTag != null) {
            Bundle().apply {
                putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)
                putInt("WindowID", 1)
                putBoolean("is_from_resource_guide", true)
                putInt("containing_window",  if (fragment.inPopup()) ContainingWindowEnum.POPUP.id else ContainingWindowEnum.SPLIT_WINDOW.id)
            }.let {
                val startingRoute = AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                    filterByTag =userTag.GetTagId(),
                    annotationTypeId = 273L,
                    filterByHighlighterId = -1
                )
                it.putString("StartingRoute", startingRoute)
                fragment.container?.push(
                    AnnotationsSplitFragment::class.java,
                    it,
                    fragment
                )
            }
        }
    }


    /**
     * Uses this fragment's own container and always reports SPLIT_WINDOW as the containing window,
     * even when the page is shown in a popup.
     */
    private fun handleVideoItem(item: IRCItem) {
        val videoItem = item as? IVideoProductItem
        if (videoItem != null) {
            val bundle = Bundle().apply {
                putLong("videoProductId",  videoItem.GetProductId())
                putString("videoUrl", videoItem.GetUrl())
                putInt("containingWindowEnum", ContainingWindowEnum.SPLIT_WINDOW.id)
            }
            container?.push(
                VideoFragment::class.java,
                bundle,
                this
            )
        }
    }

    /**
     * Compares the parent section's title by exact string equality against the localized section
     * names, so a title in another locale or with other wording takes no branch. requireContext
     * throws if the fragment is detached, so handlers that log must run while it is attached.
     */
    private fun logDrillInEvent(fragment: RelatedContentFragment, parent: IRCSection, extra: String) {
        val resources = fragment.requireContext().resources
        val parentTitle = parent.GetTitle()
        when (parentTitle) {
            resources.getString(quabevio.melvovio.R.string.rg_section_commentaries) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_bibles) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_charts) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_cross_references) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_related_verses) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_people) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_places) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_topics) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_maps) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_images) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_sermons) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_outlines) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_introductions) -> {
            }
            resources.getString(quabevio.melvovio.R.string.rg_section_my_notes) -> {
            }

        }
    }

    private fun openDocument(
        fragment: RelatedContentFragment,
        mDefaultBibleLocation: ReadingLocation,
        docTitle: String,
        mHyperLinkDocument: LibraryProduct,
        view: View? = null,
        docId: Long
    ) {
        // Chooses the window id, used as both window and source id. Example: in a popup, inPopup()
        // is true, so boolean is false and 11 is used; outside a popup with a null view, 7 is
        // used.
        val boolean = !fragment.inPopup()


        var windowId = 7
        if (!boolean || view != null) {
            windowId = 11
        }

        openDocument(
            fragment,
            windowId,
            windowId,
            mDefaultBibleLocation,
            docTitle,
            mHyperLinkDocument,
            docId
        )
    }

    private fun openDocument(
        fragment: RelatedContentFragment,
        windowId: Int,
        sourceId: Int,
        mDefaultBibleLocation: ReadingLocation?,
        docTitle: String?,
        mHyperLinkDocument: LibraryProduct?,
        docId: Long = -1
    ) {
        // cross_reference_source is added only for docId greater than -1, so the -1 passed by
        // openDocumentAt leaves it out, while an id of 0 is still written.
        val bundle = Bundle().apply {
            putInt(WINDOW_ID_KEY, windowId)
            putInt("SourceID", sourceId)
            putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)
            putBoolean(RC_KEY, true)
            putString("Title", docTitle)
            if (docId > -1) {
                putLong("cross_reference_source", docId)
            }
        }

        // The document and starting location travel through static fields on WebTextEngineFragment
        // rather than the bundle. They must be set before the push, and the next call to this
        // method overwrites them.
        WebTextEngineFragment.mHyperLinkDocument = mHyperLinkDocument;
        WebTextEngineFragment.mDefaultBibleLocation = mDefaultBibleLocation
        fragment.container?.push(
            WebTextEngineFragment::class.java,
            bundle,
            fragment
        )
    }

    private fun openDocumentAt(
        fragment: RelatedContentFragment,
        location: ReadingLocation,
        docTitle: String
    ) {
        // The location's product must exist in the library; the !! below throws a
        // NullPointerException otherwise. No cross-reference source is recorded for documents
        // opened this way.
        val l = location
        val library = otLibrary.getInstance()
        val product = library.getDocument(l.productId)

        openDocument(
            fragment = fragment,
            mDefaultBibleLocation = location,
            docTitle = docTitle,
            mHyperLinkDocument = product!!,
            docId = -1
        )
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        // Removes only this page from its container; a parent RelatedContentFragment beneath it
        // shows again.
        container?.pop(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // check_holder takes priority over TOPIC. Example: check_holder true with nothing stored
        // in the repo gives a new RCUserConfigQuery, a topic of "Moses" without check_holder gives
        // RCLookupRoot("Moses"), and no arguments give RCUserConfigQuery.
        _checkPassedQuery = arguments?.getBoolean("check_holder", false) ?: false
        var topic = arguments?.getString("TOPIC", "") ?: ""
        _topic = topic
        passedQuery = if (_checkPassedQuery) {
            RelatedContentQueryRepo.getCurrentQuery(RelatedContentQueryWindowType.RESOURCE_GUIDE)
                ?: RCUserConfigQuery()
        } else if (topic.isNotEmpty()) {
            RCLookupRoot(_topic)
        } else {
            RCUserConfigQuery()
        }
        // Registers on the event bus before super.onCreate, so the page is subscribed from the
        // start of its lifecycle.
        UXEventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val toolbar = ComposeView(requireContext())
        toolbar.setContent {
            QuabeVioTheme {
                // A page with no topic, or any page inside a popup, gets the resource guide
                // toolbar. Its title comes from the passed query only when check_holder was set,
                // and a back button shows in that case or in a popup.
                if (_topic.isEmpty() || inPopup()) {
                    val title = if (_checkPassedQuery) passedQuery.GetTitle() else stringResource(R.string.resource_guide)
                    RGToolbar(
                            title = title,
                            showBackButton = _checkPassedQuery || inPopup(),
                            onBackPressed = { onBackPressed() }
                    )
                } else {
                    // Tapping the lookup title opens the lookup list. On phones it opens in a new
                    // activity with window 4 and the activity's fragment container; on other
                    // devices it opens as a popup with an empty bundle.
                    LookupToolbar(title = _topic, onTitleClick = {
                        val bundle = Bundle().apply {
                            if (UIUtils.isPhone()) {
                                putInt("WindowID", 4)
                                putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                            }
                        }
                        if (UIUtils.isPhone()) {
                            OTFragmentActivity.launch(requireActivity(), LookupListFragment::class.java, bundle)
                        } else {
                            OTFragmentPopup.launch(requireActivity(), LookupListFragment::class.java, bundle, true)
                        }
                    })
                }
            }
        }
        // mToolbarView is assigned first, so the toolbar is already in place when onShow() runs.
        mToolbarView = toolbar
        onShow()

        //new view creation
        val ctx = requireContext()
        val v = ComposeView(ctx).apply {
            setContent {
                QuabeVioTheme {
                    // remember keeps one repository across recompositions of this body.
                    val repository = remember {
                        RelatedContentRepo()
                    }
                    Surface(
                        color = QuabeVioTheme.colors.otPopupBackground
                    ) {
                        // The viewModels delegate is scoped to this fragment, so the factory
                        // builds the view model once from the current check flag, topic and
                        // RESOURCE_GUIDE window type, and recompositions receive the same
                        // instance.
                        val rgPageViewModel by viewModels<RelatedContentPageViewModel> {
                            RelatedContentPageViewModelFactory(
                                checkPassedQuery = _checkPassedQuery,
                                topic = _topic,
                                relatedContentQueryWindowType = RelatedContentQueryWindowType.RESOURCE_GUIDE
                            )
                        }
                        _rgPageViewModel = rgPageViewModel
                    }
                }
            }
        }
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pops the current RESOURCE_GUIDE query from the repo when the page is destroyed, the
        // counterpart of the addQuery done before a child page is pushed.
        RelatedContentQueryRepo.popQuery(RelatedContentQueryWindowType.RESOURCE_GUIDE)
    }

    override fun reset() {}
    fun reloadIfNeeded() {
        // Forwards to the page view model; it does nothing until the Compose body has captured
        // that view model.
        _rgPageViewModel?.reloadIfNeeded()
    }
}
