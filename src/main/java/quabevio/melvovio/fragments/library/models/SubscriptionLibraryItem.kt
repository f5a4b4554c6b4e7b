/*
 * Models a subscription product as a library item tied to its subscription record. The item always
 * reports itself as downloaded and versified, and it ignores writes to downloaded. The companion
 * factory builds one only when the library holds a subscription record for the document's id.
 * slotsAvailable asks the server for that record's subscription and works out how many selection
 * slots remain.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.logging.CoreLogger

import core.otBook.library.otLibrary

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import org.json.JSONObject

import unnamed.ApiClient
import unnamed.BookCover
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.HttpResponse
import unnamed.JsonObjectWrapper
import unnamed.LibraryProduct
import unnamed.MelvoVioAuthHeaders
import unnamed.SubscriptionRecord
import unnamed.Subscription2
import unnamed.UrlBuilder2

class SubscriptionLibraryItem(
    productId: Long,
    val document: LibraryProduct,
    isFavorite: Boolean,
    isOpen: Boolean,
    val librarySub: SubscriptionRecord
) : AbstractLibraryItem(productId, document, mutableStateOf(false), mutableFloatStateOf(0f), mutableStateOf(false), mutableStateOf(isFavorite), mutableStateOf(isOpen), mutableStateOf(BookCover.getCoverFile(document)?.file?.absolutePath), mutableStateOf(false), mutableStateOf(LibraryRepo.fetchSubscriptionState(document)))
{
    override val allProductIdsToBeHidden: List<Long> get() = listOf(productId)
    /**
     * Writes are dropped, so the item reads as downloaded however other code sets it.
     */
    override var downloaded: Boolean
        get() = true
        set(value) {}
    override fun getIsVersified(): Boolean {
        return true
    }

    companion object {
        /**
         * Returns null for a null document or when no subscription record matches its id; when
         * several records match, the first one is used.
         */
        fun createSubscriptionVolumesFromOtDocument(otDocument: LibraryProduct?): SubscriptionLibraryItem? {
            if (otDocument != null) {
                val docId = otDocument.GetObjectId()
                val sub = SubscriptionRecord.forBillingId(docId, otLibrary.getInstance()).firstOrNull()
                if (sub is SubscriptionRecord) {
                    val subVolume = SubscriptionLibraryItem(
                        productId = otDocument.GetObjectId(),
                        document = otDocument,
                        isFavorite = otLibrary.getInstance().hasSortEntry(otDocument),
                        isOpen = false,
                        librarySub = sub
                    )
                    return subVolume
                }
            }
            return null
        }

    }

    // Emits the number of free selection slots, or null when the response holds no subscription.
    val slotsAvailable: Flow<Long?> get() = callbackFlow {
        // Runs on each collection, so every collector triggers a new POST request; nothing closes
        // the flow after a value, so it stays open until the collector cancels.
        val builder = FormBodyBuilder(true)
        val apiClient = ApiClient()
        val request = MelvoVioAuthHeaders(HttpMethod.POST, UrlBuilder2.getSubscriptionUrl(librarySub.GetObjectId()), 1)
        request.applyRequest(builder)
        apiClient.enqueue(request) { response ->
            try {
                val responseJson = JsonObjectWrapper(JSONObject((response as HttpResponse).readString())).getObject("subscription")
                val sub = Subscription2.parse(responseJson)
                // Free slots are the slot count minus the number of current selections, counting
                // none when selections are null; for example, 5 slots with 2 selections gives 3.
                val slots = sub?.let { it.selectionSlotCount - (it.currentSelections?.length ?: 0) }
                trySend(slots)
            } catch (e: Exception) {
                // A failure is only logged and nothing is sent, so the collector keeps waiting
                // with no value.
                CoreLogger.LogMessage("error trying to get last months subscription: ${e.message}", "SUB", 4)
            }
        }
        awaitClose()
    }
}
