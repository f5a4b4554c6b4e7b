/*
 * Supplies the data behind the first-run flow: it fetches the interests JSON from the store with a
 * synchronous POST and decodes it with Gson, requests the first-run Bible category, and builds the
 * list of Bibles to offer from the locale, the downloaded documents and a fixed default list.
 * Library lookups go through the otLibrary singleton held in a field. Download progress uses a
 * listener and bridge pair kept in mutable fields, where each registration unregisters the
 * previous listener before replacing it. Network and library work runs on Dispatchers.IO.
 */
package quabevio.melvovio.firstRun.repos

import quabevio.melvovio.firstRun.models.BuiltInFirstRunBible
import quabevio.melvovio.firstRun.models.FirstRunInterest
import quabevio.melvovio.firstRun.models.FirstRunInterestList
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.models.IFirstRunInterest
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.store.data.CategoryResult
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.locale.PlatformLocale
import com.google.gson.Gson
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.UrlBuilder2

class FirstRunRepo: IFirstRunRepo
{
    // Only the most recently registered listener is kept here, and shutdown unregisters whichever
    // one this holds.
    var progressListener: DownloadProgressListener? = null
    // Kept alongside the listener it wraps, so both are replaced together on each registration.
    var progressBridge: OTBridgeObject? = null

    val library: otLibrary = otLibrary.getInstance()

    // A failed response gives an empty string rather than an error, and getInterests treats that
    // empty string as having no interests.
    override suspend fun getInterestsJson(): String
    {
        return withContext(Dispatchers.IO) {

            var result = ""

            // Build the request URL
            val urlString = UrlBuilder2.buildUrl(
                "www.",
                "store.example",
                "/store/br5/app/json/store/",
                "first_run_interests"
            )

            // Build the request
            val client = ApiClient()
            val builder = FormBodyBuilder(true)
            val headers = MelvoVioAuthHeaders(HttpMethod.POST, urlString, 0)
            headers.applyRequest(builder)
            val response = client.sendSync(headers, CancelToken.INSTANCE)

            if (response.isSuccess) {
                result = response.readString()
            }

            return@withContext result
        }
    }

    override suspend fun getInterests(): List<IFirstRunInterest>
    {
        return withContext(Dispatchers.IO) {

            val json = getInterestsJson()

            // An empty body skips decoding and returns an empty list; otherwise each decoded
            // interest is wrapped in a FirstRunInterest.
            if (json.count() > 0)
            {
                val decoder = Gson()
                val interestList = decoder.fromJson(json, FirstRunInterestList::class.java)

                return@withContext interestList.interests.map { interest ->
                    FirstRunInterest(interest)
                }
            }

            return@withContext emptyList<IFirstRunInterest>()
        }
    }

    override fun getHelpMeChooseBibles(): List<Long>
    {
        return listOf(
            16583,
            17562,
            16615,
            16633,
            16703,
            41107,
        )
    }

    override fun isInstalled(productId: Long): Boolean
    {
        // A product counts as installed only when the library returns a document for its id.
        return library.getDocument(productId) != null
    }

    override suspend fun firstRunStoreItems(): CategoryResult
    {
        return withContext(Dispatchers.IO) {

            // Get the JSON for the specific first run Bible list
            val requestUrl = UrlBuilder2.buildUrl("www.", "store.example", "/store/br5/app/json/store/").plus("first_run_bible_list")
            val categoryResult = StoreUtils.requestContent(requestUrl, false, null)
            return@withContext categoryResult
        }
    }

    override suspend fun offeredBibles(): List<IFirstRunBible>
    {
        return withContext(Dispatchers.IO){

            val result = ArrayList<IFirstRunBible>()

            // Spanish and Portuguese locale Bibles go first in the result, even when the library
            // returns no document for them.
            if (PlatformLocale.getInstance().Spanish())
            {
                val bible = library.getDocument(16663L)
                result.add(BuiltInFirstRunBible(16663L, bible))
            }

            if (PlatformLocale.getInstance().Portuguese())
            {
                val bible = library.getDocument(16648L)
                result.add(BuiltInFirstRunBible(16648L, bible))
            }

            val productIds = library.downloadedProductIds

            val pinnedIds = ArrayList<Long>()

            // Downloaded ids already added by the locale step are skipped, and 16583 is skipped
            // unless isEsvApplication is set. For example, with a Spanish locale, a non-ESV app
            // and downloads [16663, 16583, 17562], this loop pins only 17562.
            for(id in productIds as Iterable<Long>)
            {
                val found = result.find {
                    (id != null && it.productId == id)
                }

                if (found != null)
                {
                    continue
                }
                else if (FirstRunUtil.isEsvApplication || id != 16583L)
                {
                    pinnedIds.add(id)
                }
            }

            val pinned = pinnedIds.map{
                BuiltInFirstRunBible(it, library.getDocument(it))
            }

            result.addAll(pinned)

            // Always offered, even when not installed
            val defaultProductIds = listOf<Long>(
                17562,
                16583,
                16703,
                41107,
                16633,
                27783,
            )

            // Each default id not already present is appended with a null document, so none of
            // these ids appear twice. Continuing the example, 17562 is skipped, while 16583,
            // 16703, 41107, 16633 and 27783 are appended, so 16583 returns as an entry without a
            // document.
            for(id in defaultProductIds)
            {
                if (result.isNotEmpty())
                {
                    val found = result.find {
                        (it.productId == id)
                    }

                    if (found != null)
                    {
                        continue
                    }
                }

                result.add(BuiltInFirstRunBible(id, null))
            }

            return@withContext result
        }
    }

    override suspend fun registerForDownloadNotifications(listener: DownloadProgressListener.Callback) {

        withContext(Dispatchers.IO){

            // The old listener is unregistered before it is replaced; otherwise it would stay
            // registered with no reference left to unregister it.
            progressListener?.let { progressListener ->
                progressListener.unregisterForNotifications()
            }

            progressListener = DownloadProgressListener(listener)
            progressBridge = OTBridgeObject(progressListener)
            // The bridge is attached before registerForNotifications is called.
            progressListener?.setCoreBridge(progressBridge)
            progressListener?.registerForNotifications()
        }
    }

    override suspend fun shutdown()
    {
        // This runs on the caller's context, and the fields keep their values, so a later
        // registration unregisters this listener again before replacing it.
        progressListener?.let { progressListener ->
            progressListener.unregisterForNotifications()
        }
    }
}
