/*
 * Fetches the store home feed as JSON text over HTTP, decodes HTML entities, parses it with
 * StoreHomeFeedParser and posts the result to liveData. loadFeed is marked for worker threads and
 * calls requestFeed synchronously. Once liveData holds a value, later calls repost it instead of
 * fetching again. Every failure path (no network, null response, unparseable JSON) posts null, so
 * observers read null as no feed.
 */
package quabevio.melvovio.store.viewModels

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.loaders.StoreHomeFeedParser
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.apache.commons.text.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.MelvoVioAuthHeaders
import unnamed.UrlBuilder2

class StoreHomeViewModel : ViewModel() {
    /**
     * The value is null both before the first load and after a failed one, so the next loadFeed
     * call after a failure fetches again.
     */
    val liveData: MutableLiveData<StoreHomeData?> by lazy { MutableLiveData() }

    @WorkerThread
    fun loadFeed(urlParams: String?) {
        if (liveData.value != null) {
            // Reposting the held value notifies observers again without a network request.
            liveData.postValue(liveData.value)
        } else {
            var response = requestFeed(urlParams)

            if (response == null) {
                liveData.postValue(null)
            } else {
                // HTML entities are decoded across the whole response text before it reaches the
                // JSON parser.
                response = StringEscapeUtils.unescapeHtml4(response)

                val parser = StoreHomeFeedParser()

                val jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(response)
                } catch (e: JSONException) {
                    // The full response text goes into the crash log along with the exception
                    // before null is posted.
                    CrashlyticsDelegate.log("Parsing store home JSON response failed: $response")
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                    liveData.postValue(null)
                    return
                }

                liveData.postValue(parser.parseFeed(jsonObject))
            }
        }
    }

    @WorkerThread
    @Throws(IOException::class)
    fun requestFakeFeed(): String {
        val app = QuabeVioApplication.getInstance()

        if (app != null) {
            val resources = app.resources

            if (resources != null) {
                val inputStream = resources.openRawResource(R.raw.store_homepage)

                if (inputStream != null) {
                    val total = StringBuilder()
                    var n: Int
                    val buffer = CharArray(1024)
                    val reader = InputStreamReader(inputStream, StandardCharsets.UTF_8)

                    while (true) {
                        n = reader.read(buffer, 0, buffer.size)
                        if (n > 0) {
                            total.append(buffer, 0, n)
                        } else {
                            break
                        }
                    }

                    return total.toString()
                }
            }
        }

        return ""
    }

    @WorkerThread
    fun requestFeed(urlParams: String?): String? {
        // Without a connection it returns null, which loadFeed posts as a null feed.
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            return null
        }

        val url: String
        if (urlParams != null) {
            // A '?' is prepended when the params lack one, so "page=2" becomes "?page=2"; a string
            // that already contains '?' is appended unchanged.
            val params = if (urlParams.contains("?")) urlParams else "?$urlParams"

            url = UrlBuilder2.buildUrl("www.", "shop.example", "/store/br5/app/json/store/", "home") + params
        } else {
            url = UrlBuilder2.buildUrl("www.", "shop.example", "/store/br5/app/json/store/", "home")
        }

        val authHeaders = FormBodyBuilder(true)
        val request = MelvoVioAuthHeaders(HttpMethod.GET, url, 1)
        // The request writes its data into the FormBodyBuilder, then is sent synchronously on the
        // calling thread, and the reply body is returned as a string.
        request.applyRequest(authHeaders)
        return ApiClient().sendSync(request, CancelToken.INSTANCE).readString()
    }
}
