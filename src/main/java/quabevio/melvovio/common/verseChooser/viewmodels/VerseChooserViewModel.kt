/*
 * Runs a step-by-step chooser over one document. It keeps a single state flow that screens
 * observe, first built from the repo's stored grid, shaded and ordering settings. An IO coroutine
 * then fills in the document details, the starting node and the window's current reference.
 * Picking a node either opens the document in this window at the node's reading location, or loads
 * the node as the current node at the level that VerseChooserLevel.getNextState gives. Both
 * selection paths log go_to analytics events. reloadInitialState resets to the starting node and
 * re-navigates to the tocpage route, and the setters write settings through the repo.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel.Book
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel.Chapter
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel.Verse
import quabevio.melvovio.common.verseChooser.repos.IVerseChooserRepo
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import unnamed.ReadingLocation
import unnamed.ReferenceItem

open class VerseChooserViewModel(override val windowId: Int, override val productId: Long,
                                 protected val verseChooserRepo: IVerseChooserRepo): ViewModel(), IVerseChooserViewModel {
    /**
     * Read-only view for observers, assigned in init from the mutable flow below so only this
     * class can change the state.
     */
    final override val chooserViewStateFlow: StateFlow<IVerseChooserViewModel.VerseChooserState>
    /**
     * Initial state before the product is known: the stored grid value is mapped so that null
     * counts as false, and init later narrows it further by the product's grid permission.
     */
    private val _chooserViewStateFlow = MutableStateFlow(
        IVerseChooserViewModel.VerseChooserState(
            isGrid = verseChooserRepo.isGrid(QuabeVioApplication.getInstance()).map { it == true },
            isShaded = verseChooserRepo.isShaded(QuabeVioApplication.getInstance()),
            isCanonicalOrder = verseChooserRepo.isCanonicalOrdering(),
        )
    )

    init {
        chooserViewStateFlow = _chooserViewStateFlow.asStateFlow()
        // Loads the document details and the starting node for this product
        viewModelScope.launch(Dispatchers.IO) {
            // Fetched once, outside the update, and reused for the state, the grid flow and the
            // starting-node lookup.
            val isAllowedGrid = verseChooserRepo.isAllowedGrid(productId, windowId)
            _chooserViewStateFlow.update {
                val dictionary = verseChooserRepo.isDictionary(productId)
                val bible = verseChooserRepo.isBible(productId)
                val documentTitle = verseChooserRepo.getDocumentTitleForId(productId)
                // isShaded and isCanonicalOrder carry over from the initial state. isGrid now also
                // requires permission, so a stored true with isAllowedGrid false shows as false.
                it.copy(
                    productId = productId,
                    isBible = bible,
                    isDictionary = dictionary,
                    isGrid = verseChooserRepo.isGrid(QuabeVioApplication.getInstance())
                        .map { isGrid -> isGrid == true && isAllowedGrid },
                    isAllowedGrid = isAllowedGrid,
                    verseChooserLevel = VerseChooserLevel.Uninitialized,
                    documentTitle = documentTitle,
                )
            }
            // The starting node is looked up in grid form only when the window is in grid mode and
            // the product allows it; otherwise the non-grid node is used.
            val parentNode = verseChooserRepo.getNodeForProductId(
                productId, verseChooserRepo.isCurrentGrid(QuabeVioApplication.getInstance()) && isAllowedGrid
            )
            // loadNodeIntoState launches its own coroutine, so getReference can run before the
            // starting node reaches the state.
            loadNodeIntoState(parentNode, VerseChooserLevel.Uninitialized)
            getReference(parentNode)
            // navigation_type reads productId back from the state, which the update above set to
            // this same productId.
            AnalyticsDelegate.logEvent(
                "go_to",
                "open",
                AnalyticsParam("product_id", productId),
                AnalyticsParam("navigation_type", _chooserViewStateFlow.value.productId)
            )
        }
    }

    /**
     * Asks the repo where the window currently is relative to parentNode, for this window and the
     * chooser's product. A null result
     * leaves navigationNodes unchanged.
     */
    open suspend fun getReference(parentNode: ReferenceItem?) {
        // The repo takes the window id as a Long, so the Int id is widened here.
        val currentNavigationNodes = verseChooserRepo.getReferenceFromWindow(
            parentNode = parentNode,
            windowId = windowId.toLong(),
            productId = productId
        )
        if (currentNavigationNodes != null) {
            loadReferenceIntoState(currentNavigationNodes)
        }
    }

    /**
     * Two separate updates: currentNode is cleared first and then set together with the next
     * level. Each call runs in its own IO coroutine, so the caller does not wait for the state to
     * change.
     */
    private fun loadNodeIntoState(newNode: ReferenceItem?, navigationLevel: VerseChooserLevel) {
        viewModelScope.launch(Dispatchers.IO) {
            // Clear the previous selection before moving to the next level
            _chooserViewStateFlow.update {
                it.copy(currentNode = null)
            }
            val nextNavigationLevel = VerseChooserLevel.getNextState(navigationLevel)
            _chooserViewStateFlow.update {
                it.copy(
                    verseChooserLevel = nextNavigationLevel,
                    currentNode = newNode
                )
            }
        }
    }

    /**
     * Unlike nodeSelected, this always opens the document, whether or not the node is valid, and
     * then logs the same analytics.
     */
    override fun forceNavigate(selectedNode: ReferenceItem, verseChooserLevel: VerseChooserLevel) {
        openDocument(selectedNode)
        if (_chooserViewStateFlow.value.isBible) {
            val verseLocation = selectedNode.getVerseLocation()
            if (verseLocation != null) {
                // Levels other than Book, Chapter and Verse fall back to the table-of-contents
                // action name.
                val goToAction = when (verseChooserLevel) {
                    Book -> "select_bible_book"
                    Chapter -> "select_bible_chapter"
                    Verse -> "select_bible_verse"
                    else -> "select_toc_item"
                }
                // Parameters build up by level. For example, at Chapter the checks against Book
                // and Chapter pass and the check against Verse does not, which gives book_num and
                // chapter_num only.
                val analyticsParams = mutableListOf<AnalyticsParam>().apply {
                    if (verseChooserLevel >= Book) {
                        add(AnalyticsParam("book_num", verseLocation.book))
                    }
                    if (verseChooserLevel >= Chapter) {
                        add(AnalyticsParam("chapter_num", verseLocation.chapter))
                    }
                    if (verseChooserLevel >= Verse) {
                        add(AnalyticsParam("verse_num", verseLocation.verse))
                    }
                }
                AnalyticsDelegate.logEvent(
                    "go_to", goToAction,
                    *analyticsParams.toTypedArray()
                )
            }
        } else {
            // Non-Bible products log only the product id, with no location numbers.
            AnalyticsDelegate.logEvent("go_to",
                "select_toc_item",
                AnalyticsParam("product_id", productId))
        }
    }

    /**
     * Replaces the whole currentReference in the state; getReference calls it only when the repo
     * returns a non-null result.
     */
    fun loadReferenceIntoState(newReference: CurrentNavigationNodes) {
        _chooserViewStateFlow.update {
            it.copy(currentReference = newReference)
        }
    }

    override fun nodeSelected(
        selectedNode: ReferenceItem,
        verseChooserLevel: VerseChooserLevel,
    ) {
        // A valid node is opened in the window. Any other node is loaded as the current node for
        // the next level of the chooser.
        if (selectedNode.isValid()) {
            openDocument(selectedNode)
        } else {
            loadNodeIntoState(selectedNode, verseChooserLevel)
        }
        val title = selectedNode.GetTitle()
        // Matched on the literal title text; this event is logged in addition to the level event
        // below.
        if (title == "Browse Dictionary") {
            AnalyticsDelegate.logEvent(
                "go_to",
                "select_browse_dictionary"
            )
        } else if (title == "Go") {
            AnalyticsDelegate.logEvent(
                "go_to",
                "select_to_go_item",
                AnalyticsParam("product_id", productId)
            )
        }
        // Same level-based logging as forceNavigate.
        if (_chooserViewStateFlow.value.isBible) {
            val verseLocation = selectedNode.getVerseLocation()
            if (verseLocation != null) {
                val goToAction = when (verseChooserLevel) {
                    Book -> "select_bible_book"
                    Chapter -> "select_bible_chapter"
                    Verse -> "select_bible_verse"
                    else -> "select_toc_item"
                }
                val analyticsParams = mutableListOf<AnalyticsParam>().apply {
                    if (verseChooserLevel >= Book) {
                        add(AnalyticsParam("book_num", verseLocation.book))
                    }
                    if (verseChooserLevel >= Chapter) {
                        add(AnalyticsParam("chapter_num", verseLocation.chapter))
                    }
                    if (verseChooserLevel >= Verse) {
                        add(AnalyticsParam("verse_num", verseLocation.verse))
                    }
                }
                AnalyticsDelegate.logEvent(
                    "go_to", goToAction,
                    *analyticsParams.toTypedArray()
                )
            }
        } else {
            AnalyticsDelegate.logEvent(
                "go_to",
                "select_toc_item",
                AnalyticsParam("product_id", productId)
            )
        }
    }

    /**
     * Only nodes whose location is a ReadingLocation open anything; other location types are
     * ignored. The open runs on an IO coroutine, so this returns before the document is shown.
     */
    open fun openDocument(node: ReferenceItem) {
        val product = otLibrary.getInstance().getDocument(productId)
        val location = node.GetLocation()
        if (location is ReadingLocation) {
            viewModelScope.launch(Dispatchers.IO) {
                BibleWebViewRepo.openDocumentForWindowId(product, location, windowId)
            }
        }
    }

    /**
     * Resets from Uninitialized using the isGrid argument as given, without combining it with
     * isAllowedGrid as init does. Navigation is switched to the main dispatcher, and the grid
     * setting is saved after navigating.
     */
    override fun reloadInitialState(navController: NavHostController, isGrid: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            loadNodeIntoState(null, VerseChooserLevel.Uninitialized)
            val parentNode = verseChooserRepo.getNodeForProductId(productId, isGrid)
            loadNodeIntoState(parentNode, VerseChooserLevel.Uninitialized)
            getReference(parentNode)
            withContext(Dispatchers.Main){
                // Popping tocpage inclusively before navigating to it leaves a single tocpage
                // entry on the back stack.
                navController.navigate("tocpage") {
                    popUpTo("tocpage") {
                        inclusive = true
                    }
                }
            }
            setIsGrid(isGrid)
        }
    }

    /**
     * Writes the ordering setting through the repo only; the state itself is not updated here.
     */
    override fun setIsCanonical(isCanonical: Boolean) {
        verseChooserRepo.setIsCanonicalOrdering(isCanonical)
    }

    /**
     * Launched on the main dispatcher, so this returns before the setting is written.
     */
    override fun setIsGrid(isGrid: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            verseChooserRepo.setIsGrid(QuabeVioApplication.getInstance(), isGrid)
        }
    }

    /**
     * Written straight through the repo with the application context; the state flow is not
     * touched here.
     */
    override fun setIsShaded(isShaded: Boolean) {
        verseChooserRepo.setIsShaded(QuabeVioApplication.getInstance(), isShaded)
    }
}
