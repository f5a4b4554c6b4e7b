/*
 * Drives a screen that edits a search filter's book range. The filter is resolved at construction;
 * an IO coroutine then lists the search document's book numbers, marks those the filter already
 * contains, and publishes both on the main thread. Checkbox and clear callbacks change the
 * observable selection and the filter's stored ranges together. The title lives only in the state
 * flow until onCleared writes it to the filter.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.stateModels.CreateOrEditSearchRangeStateModel

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.SearchFilter

class CreateOrEditSearchRangeViewModel(
    private val filterId: Long
) : ViewModel() {
    private val repo: SearchBookContentRepo = SearchBookContentRepo()
    // An id of -1 means a new custom filter is being created
    private val filter = if(filterId == -1L)
        repo.createCustomFilter(null)
    else
        repo.getFilterFromId(filterId) ?: repo.getAnonymousBookFilter()
    /**
     * Held outside the copied state so Compose sees additions and removals directly; the state
     * model references this same list.
     */
    internal val selectedBooks = mutableStateListOf<Int>()

    private val _editStateModel = MutableStateFlow(
        CreateOrEditSearchRangeStateModel(
            loading = false,
            filter = filter,
            title = filter.getStringAtColumnNamed("filter_title")?.value ?: "",
            bookNumbers = listOf(),
            selectedBooks = selectedBooks,
            onTitleChanged = ::onTitleChanged,
            onBookChecked = ::onBookChecked,
            onClearFilter = ::onClearFilter,
            saveAsNewFilter = ::saveAsNewFilter,
        )
    )
    val editStateModel = _editStateModel.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            updateStateModel(loading = true)
            val tmpBooks = mutableListOf<Int>()
            val tmpSelectedBooks = mutableListOf<Int>()
            val arrayList = otLibrary.getInstance().getDocument(SearchBookContentRepo.searchProductId)?.content?.verseInfo?.books
            // A missing document or book array gives zero iterations, leaving the book list empty.
            for(x in 0 ..< (arrayList?.Length() ?: 0)) {
                val bookNumber = arrayList?.getIntAt(x) ?: -1
                tmpBooks.add(bookNumber)
                if(filter.containsBook(bookNumber))
                    tmpSelectedBooks.add(bookNumber)
            }
            // Book list and selection are published together on the main thread once loading ends.
            withContext(Dispatchers.Main) {
                updateStateModel(
                    loading = false,
                    bookNumbers = tmpBooks
                )
                selectedBooks.addAll(tmpSelectedBooks)
            }
        }
    }

    /**
     * Each toggle updates both the visible list and the filter's stored ranges, keeping the two in
     * step.
     */
    internal fun onBookChecked(checked: Boolean, book: Int) {
        if(checked) {
            selectedBooks.add(book)
            repo.addBookToFilterRange(filter, book)
        } else {
            selectedBooks.remove(book)
            repo.removeBookToFilterRange(filter, book)
        }
    }
    internal fun onClearFilter() {
        repo.clearFilterRanges(filter)
        selectedBooks.clear()
    }

    internal fun onTitleChanged(newTitle: String) {
        updateStateModel(title = newTitle)
    }

    /**
     * Copies the edited filter's book numbers into a newly created custom filter, leaving the
     * edited filter unchanged.
     */
    internal fun saveAsNewFilter(): SearchFilter = repo.createCustomFilter(filter.getBookNumbers())

    private fun updateStateModel(
        loading: Boolean? = null,
        title: String? = null,
        bookNumbers: List<Int>? = null
    ) {
        // A null argument keeps the existing field, so updateStateModel(title = "A") leaves
        // loading and bookNumbers untouched.
        _editStateModel.update {
            it.copy(
                loading = loading ?: it.loading,
                title = title ?: it.title,
                bookNumbers = bookNumbers ?: it.bookNumbers,
            )
        }
    }

    public override fun onCleared() {
        // A blank title is never saved, so clearing the field keeps the filter's previous title.
        if(_editStateModel.value.title.isNotBlank())
            repo.setFilterTitle(filter, _editStateModel.value.title)
    }
}
