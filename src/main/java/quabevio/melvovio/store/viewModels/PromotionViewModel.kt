/*
 * Fetches a giveaway promotion as JSON on a worker thread and publishes it through LiveData as a
 * parsed product with a disclaimer carrying link spans. load reuses a value already held, or calls
 * requestFeed, which sends a blocking authenticated GET only when the network is connected. It
 * then turns the optional "disclaimer" object into spans with buildDisclaimer and the required
 * "product" object into a product via StoreUtils. Being offline, or any JSON error that reaches
 * load, ends in a posted null.
 */
package quabevio.melvovio.store.viewModels

import android.text.Spannable
import android.text.SpannableString
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.url.UrlUtil
import java.io.InputStreamReader
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.StandardCharsets
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.UrlBuilder2

class PromotionViewModel: ViewModel() {
    /**
     * Created on first access; load writes it with postValue, so it can be filled from a
     * background thread.
     */
    val liveData: MutableLiveData<PromotionData> by lazy {
        MutableLiveData<PromotionData>()
    }

    @WorkerThread
    fun load(urlUtil: UrlUtil, giveawayCode: String, urlParams: String?) {
        var promotionData: PromotionData? = null
        // A held value is posted again rather than fetched anew; only a null value (never loaded,
        // or an earlier failure) leads to a network request.
        if (liveData.value != null) {
            liveData.postValue(liveData.value)
        } else {
            // Null here means the device was offline, and observers then receive null.
            val response = requestFeed(giveawayCode, urlParams)
            if (response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    val disclaimerJson = jsonObject.optJSONObject("disclaimer")
                    val disclaimer: SpannableString
                    // The disclaimer is optional, so a feed without one still yields a promotion
                    // with empty disclaimer text.
                    if (disclaimerJson != null) {
                        disclaimer = buildDisclaimer(urlUtil, disclaimerJson)
                    } else {
                        disclaimer = SpannableString.valueOf("")
                    }
                    // Throws JSONException when "product" is missing; the catch below leaves
                    // promotionData null.
                    val productJson = jsonObject.getJSONObject("product")
                    val product = StoreUtils.parseProductDetail(productJson, false)
                    promotionData = PromotionData(product, disclaimer)
                } catch (ex: JSONException) {
                    CrashlyticsDelegate.log("Couldn't parse JSON value: $response")
                    CrashlyticsDelegate.logException(ex)
                    ex.printStackTrace()
                }
                // Posts null when parsing failed, so observers get the same result as when
                // offline.
                liveData.postValue(promotionData)
            } else {
                liveData.postValue(null)
            }
        }
    }

    @WorkerThread
    private fun requestFakeFeed(): String {
        val appRes = QuabeVioApplication.getInstance()?.resources
        val inputStream = appRes?.openRawResource(R.raw.giveaway_feed_with_disclaimer)
        if (inputStream != null) {
            val buffer = CharArray(1024)
            val jsonTextBuilder = StringBuilder()
            val reader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
            var bytesRead : Int
            while ((reader.read(buffer, 0, buffer.size).also { bytesRead = it } > 0)) {
                jsonTextBuilder.appendRange(buffer, 0, bytesRead)
            }
            return jsonTextBuilder.toString()
        }
        return ""
    }

    @WorkerThread
    private fun requestFeed(giveawayCode: String, urlParams: String?): String? {
        val quabeVioApplication = QuabeVioApplication.getInstance()
        return if ( quabeVioApplication.networkConnected() ) {
            val giveawayUrl = if (urlParams != null) {
                // Ensures exactly one leading "?": "aff=12" becomes "?aff=12", while "?aff=12" is
                // kept as is; the result is appended to the built URL.
                val affiliateId = if (!urlParams.startsWith("?")) {
                    "?$urlParams"
                } else {
                    urlParams
                }
                UrlBuilder2.buildUrl(
                        "www.",
                        "bookstore.example",
                        "/store/br5/app/json/store/",
                        "giveaway/",
                        giveawayCode,
                        ) + affiliateId
            } else {
                UrlBuilder2.buildUrl(
                        "www.",
                        "bookstore.example",
                        "/store/br5/app/json/store/",
                        "giveaway/",
                        giveawayCode
                )
            }

            // The headers are applied to the request before it is sent synchronously, which blocks
            // the calling thread until the body is read as a string.
            val headers = FormBodyBuilder(true)
            val request = MelvoVioAuthHeaders(HttpMethod.GET, giveawayUrl, 1)
            request.applyRequest(headers)
            ApiClient().sendSync(request, CancelToken.INSTANCE).readString()
        } else {
            null
        }
    }

    /**
     * Text is optional and defaults to empty; blank text is returned at once without reading
     * "hyperlinks".
     */
    private fun buildDisclaimer(urlUtil: UrlUtil, disclaimerJson: JSONObject): SpannableString {
        val disclaimer = SpannableString.valueOf(disclaimerJson.optString("text"))
        if (disclaimer.isNotBlank()) {
            // When text is present, "hyperlinks" is required; its JSONException is not caught here
            // and reaches load's catch, which discards the whole promotion.
            val hyperlinksJson = disclaimerJson.getJSONArray("hyperlinks")
            for (i in 0 until hyperlinksJson.length()) {
                // Each entry has its own try, so one malformed link is logged and skipped while
                // the others are still applied.
                try {
                    val hyperlink = hyperlinksJson[i] as JSONObject
                    // Character offsets into the disclaimer text: start 0 and end 5 cover the
                    // first five characters.
                    val start = hyperlink.getInt("start")
                    val end = hyperlink.getInt("end")
                    val urlString = hyperlink.getString("url")
                    var uri: URI? = null
                    try {
                        uri = URI(urlString)
                    } catch (ex: URISyntaxException) {
                        CrashlyticsDelegate.log("Bad URI: $urlString")
                        CrashlyticsDelegate.logException(ex)
                        ex.printStackTrace()
                    }
                    // An unparsable URL gets no span, leaving that text plain.
                    uri?.let {
                        val disclaimerSpan = DisclaimerSpan(it, urlUtil)
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                        disclaimer.setSpan(disclaimerSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } catch (ex: JSONException) {
                    CrashlyticsDelegate.log("Couldn't parse disclaimer: $disclaimerJson")
                    CrashlyticsDelegate.logException(ex)
                    ex.printStackTrace()
                }
            }
        }
        return disclaimer
    }
}
