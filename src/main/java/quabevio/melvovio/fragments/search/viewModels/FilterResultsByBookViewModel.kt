/*
 * Backs the book filter for a search. On creation it reads the book numbers stored in the search
 * document's verse info on an IO thread. Books already in the repo's anonymous filter start as
 * selected, and the book list is then published through a state flow. The state model holds the
 * same selectedBooks list, so checking, unchecking or clearing a book changes both the UI list and
 * the repo filter.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.stateModels.FilterResultsByBookStateModel
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class FilterResultsByBookViewModel : ViewModel() {

    private val repo: SearchBookContentRepo = SearchBookContentRepo()

    private val filter = repo.getAnonymousBookFilter()

    internal val selectedBooks = mutableStateListOf<Int>()

    /**
     * The state model shares the selectedBooks instance and takes onClear and onBookChecked as
     * callbacks, so the UI's actions come back into this view model.
     */
    private val _bookFilterStateModel = MutableStateFlow( FilterResultsByBookStateModel( false, emptyList(), selectedBooks, ::onClear, ::onBookChecked))
    val bookFilterStateModel = _bookFilterStateModel.asStateFlow()

    init {
        //get current books for this content
        viewModelScope.launch(Dispatchers.IO) {
            // StateFlow.update may run on the IO thread. selectedBooks is Compose snapshot state,
            // so it is filled later on Main.
            updateStateModel( true )
            val bookNumbers = mutableListOf<Int>()
            val selected = mutableListOf<Int>()
            val search = otLibrary.getInstance().getDocument( SearchBookContentRepo.searchProductId)
            // A null document, content, verseInfo or books list leaves both lists empty, so the
            // picker shows no books but loading still ends.
            search?.let {
                val nc = it.content
                nc?.let{ noteContent ->
                    val info = noteContent.verseInfo
                    info?.let{ verseInfo ->
                        val bookArray = verseInfo.books
                        bookArray?.let { bookList ->
                            for (i in 0 until bookList.Length()){
                                val book = bookList.getIntAt(i)
                                bookNumbers.add(book)
                                // If the document lists books 1, 2 and 3 and the filter already
                                // holds 2, then bookNumbers is [1, 2, 3] and selected is [2].
                                if( filter.containsBook(book)){
                                    selected.add(book)
                                }
                            }
                        }
                    }
                }
            }
            // The filter goes to the repo whether or not any books were found.
            repo.setNewFilter(filter)

            // The book list is published and loading cleared before the selection is added, both
            // on Main.
            withContext(Dispatchers.Main) {
                updateStateModel( false, bookNumbers)
                selectedBooks.addAll(selected)
            }
        }
    }

    /**
     * Each change updates the visible selection and the repo filter range together, so the two
     * stay in step.
     */
    internal fun onBookChecked(checked: Boolean, book: Int){
        if (checked){
            selectedBooks.add(book)
            repo.addBookToFilterRange(filter, book)
        }else{
            selectedBooks.remove(book)
            repo.removeBookToFilterRange(filter, book)
        }
    }

    /**
     * The repo's ranges are cleared first, then the UI selection.
     */
    internal fun onClear(){
        repo.clearFilterRanges(filter)
        selectedBooks.clear()
    }

    /**
     * A null argument keeps the current value, so updateStateModel(true) changes only loading.
     */
    internal fun updateStateModel(
        loading: Boolean? = null,
        bookNumbers: MutableList<Int>? = null,
    ) {
        _bookFilterStateModel.update { currentState ->
            currentState.copy(
                loading = loading ?: currentState.loading,
                books = bookNumbers ?: currentState.books
            )
        }
    }

}
