package quabevio.melvovio.fragments.reader.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import unnamed.LibraryProduct
import unnamed.ParsingFragment
import unnamed.ReadingLocation

/**
 * The BibleWebViewViewModel factory that creates an instance of the view model.
 * @param doc The optional [doc] to open.
 * @param otDocumentLocation The reading location within the OT Document where the reader should open the doc to.
 * @param windowId The current windowId.
 * @param xRefSourceProductId An optional cross reference source product id.
 * @param parsingHistoryData optional parsing history data
 * @param tableHyperLinkData Hyperlink table info or null if not needed.
 */
class BibleWebViewViewModelFactory(
    private val doc: LibraryProduct?,
    private val otDocumentLocation: ReadingLocation?,
    private val windowId: Int,
    private val xRefSourceProductId: Long = -1,
    private val parsingHistoryData: ParsingFragment? = null,
    private val tableHyperLinkData: String? = null
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked; it holds because isAssignableFrom means T is
     * BibleWebViewViewModel or a supertype of it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BibleWebViewViewModel::class.java)) {
            return BibleWebViewViewModel(
                doc,
                otDocumentLocation,
                windowId,
                xRefSourceProductId,
                parsingHistoryData,
                tableHyperLinkData
            ) as T
        } else {
            // Any other requested class, including a subclass of BibleWebViewViewModel, is
            // rejected.
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
