package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.repos.IVerseChooserRepo
import quabevio.melvovio.common.verseChooser.repos.VerseChooserRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import unnamed.DictionaryBrowser
import unnamed.ReferenceItem

/** This View Model handles the state of the VerseChooser Page
 *
 * @property [rootNode] the node to use as the root for this page
 * @property [verseChooserLevel] the navigation level this page is displaying
 * @property [productId] the product ID of the opened document
 * @property [verseChooserRepo] instance of the repo used to load nodes */
class VerseChooserPageViewModel(
    override val rootNode: ReferenceItem?,
    override val verseChooserLevel: VerseChooserLevel,
    override val productId: Long,
    private val verseChooserRepo: IVerseChooserRepo = VerseChooserRepo(),
) : ViewModel(), IVerseChooserPageViewModel {

    /**
     * Holds the pending search. Each new term cancels it, so only the latest query can write to
     * the list.
     */
    private var searchJob: Job? = null

    /**
     * Starts empty until the children of the root node have loaded in init.
     */
    private val _chooserViewState = MutableStateFlow<List<ReferenceItem>>(emptyList())
    
    /** The StateFlow that the VerseChooser views collect so recompositions are generated from state updates */
    override val chooserViewState = _chooserViewState.asStateFlow()

    /**
     * This is the list that is used as the default.
     * Whenever the search query is blank, we can just go off this.
     */
    private var _unfilteredList: List<ReferenceItem> = emptyList()

    /**
     * Loads the page's children once, when the view model is created. A null root leaves the list
     * empty.
     */
    init {
        viewModelScope.launch {
            // Kept apart from the visible list so that a blank search can restore it without
            // reloading from the repo.
            _unfilteredList = rootNode
                ?.let { verseChooserRepo.getChildrenFromNavigationNode(rootNode, productId) }
                ?: emptyList()

            _chooserViewState.update {
                _unfilteredList
            }
        }
    }

    override fun setSearchTerm(newTerm: String) {
        searchJob?.cancel()

        // Runs on the IO dispatcher because the repo search may block.
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            // Dictionary search is the only case where we filter over a flat list
            // populated from the root node.
            val rootNode = rootNode
                ?.takeIf { root -> root is DictionaryBrowser } as? DictionaryBrowser
                ?: return@launch

            // Debounce. A keystroke within 200 ms cancels this job before it queries, so only the
            // pause after typing triggers a search.
            delay(200)

            // If the search finishes before init has loaded, a blank term restores the still-empty
            // unfiltered list.
            _chooserViewState.update {
                if (newTerm.isNotBlank()) {
                    verseChooserRepo
                        .getSearchFromDictionaryNode(
                            node = rootNode,
                            searchTerm = newTerm
                        )
                } else {
                    // A blank or whitespace-only term shows the full list again rather than
                    // searching.
                    _unfilteredList
                }
            }
        }
    }
}
