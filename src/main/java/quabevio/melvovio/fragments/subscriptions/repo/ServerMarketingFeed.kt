/*
 * Fetches the paid-features marketing feed from the server, parses it into billing ids and a
 * purchase-location description, and keeps both in object-level fields that act as a process-wide
 * cache. requestFeatureFeed returns the cached pair when both parts are present; otherwise it
 * posts a signed form request, walks the JSON and overwrites each cached field only when its
 * section is found. On JSON or null errors it logs and returns whatever the fields hold at that
 * point. The color helpers turn color strings from the feed into Compose colors, returning null
 * when a string cannot be parsed.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import androidx.compose.ui.graphics.Color
import androidx.core.graphics.toColorInt
import quabevio.melvovio.logging.CoreLogger
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.MelvoVioAuthHeaders
import unnamed.UrlBuilder2

object ServerMarketingFeed {
    const val LOG_TAG = "SERVER_MARKETING_FEED"

    /**
     * Shared cache between calls; stays null until a response containing "billingIds" has been
     * parsed.
     */
    private var feedFeatureBillingIds: List<FeedFeatureBillingId>? = null
    /**
     * Shared cache between calls; stays null until a response containing
     * "locations.purchase_feature" has been parsed.
     */
    private var feedFeaturePurchaseLocation: FeedFeaturePurchaseLocation? = null

    // UI HELPERS

    fun parseColorStringToComposeColor(color: String): Color? {
        return try {
            // toColorInt accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot read, which the catch turns into
            // null.
            Color(color.toColorInt())
        } catch (e: IllegalArgumentException) {
            CoreLogger.LogMessage("Could not parse hex color string: $color", LOG_TAG, 4)
            null
        }
    }

    fun parseColorStringToComposeColorWithAlpha(color: String, alphaDecimalPercent: Double): Color? {
        return try {
            val alphaColor = Color(color.toColorInt())
            // Keeps the parsed RGB channels but replaces the alpha, so "#FF0000" with 0.5 gives
            // red at half opacity; the alpha value is passed through as a float without clamping
            // here.
            Color(alphaColor.red, alphaColor.green, alphaColor.blue, alphaDecimalPercent.toFloat())
        } catch (e: IllegalArgumentException) {
            CoreLogger.LogMessage("Could not parse hex color string: $color", LOG_TAG, 4)
            null
        }
    }


    fun requestFeatureFeed(): FeatureMarketingFeed {
        // The cache counts as warm only when billing ids are non-empty and a location exists; an
        // empty id list or a missing location sends a fresh request every call.
        if (!feedFeatureBillingIds.isNullOrEmpty() && feedFeaturePurchaseLocation != null) {
            return FeatureMarketingFeed(
                feedFeatureBillingIds,
                feedFeaturePurchaseLocation
            )
        }

        val client = ApiClient()
        val location = UrlBuilder2.buildUrl(
            "www.",
            "melvovio.com",
            "/store/br5/app/json/store/",
            "paid_features_marketing"
        )

        val request = FormBodyBuilder(true)
        val headers = MelvoVioAuthHeaders(HttpMethod.POST, location, 1)

        headers.applyRequest(request)
        // The whole response body is read into a string before parsing, so a failed parse below
        // still has no partial JSON to work from.
        val rawResponse = client.sendSync(headers, CancelToken.INSTANCE).readString()

        try {
            val feedRoot = JSONObject(rawResponse)

            // START Billing Ids Parse
            val parsedBillingIds = arrayListOf<FeedFeatureBillingId>()
            val rawBillingIds = feedRoot.optJSONObject("billingIds")

            if (rawBillingIds != null) {
                val iterator = rawBillingIds.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Values under billingIds that are not JSON objects are skipped without adding
                    // an entry.
                    val subObject = rawBillingIds.optJSONObject(key) ?: continue

                    val title = subObject.optString("title")
                    val ownsFeature = subObject.optBoolean("ownsFeature")

                    parsedBillingIds.add(
                        FeedFeatureBillingId(
                        featureId = try {
                            // A non-numeric key such as "abc" becomes -1, yet the entry is still
                            // added, unlike content entries below, which are dropped for such
                            // keys.
                            key.toLong()
                        } catch (e: NumberFormatException) {
                            -1
                        },
                        title = title,
                        ownsFeature = ownsFeature
                    ))
                }

                // Assigned only when the section exists, so a response without "billingIds" leaves
                // the previously cached list in place.
                feedFeatureBillingIds = parsedBillingIds
            }
            // END Billing Ids Parse

            // START Locations Parse
            val rawLocations = feedRoot.optJSONObject("locations") // Nullable
            val rawPurchaseLoc = rawLocations?.optJSONObject("purchase_feature") // Nullable

            if (rawPurchaseLoc != null) {
                val parsedContentMap = mutableMapOf<Long, FeedFeatureContentDescription>()
                val rawFeatureMap = rawPurchaseLoc.optJSONObject("content")

                if (rawFeatureMap != null) {

                    val iterator = rawFeatureMap.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()

                        val k = try {
                            key.toLong()
                        } catch (e: NumberFormatException) {
                            -1
                        }

                        // Entries without a JSON object are skipped
                        val rawFeature = rawFeatureMap.optJSONObject(key) ?: continue

                        val mapEntry = FeedFeatureContentDescription(
                            promoColors = FeedFeaturePromoColors.createFromJSON(
                                rawFeature.optJSONObject("promoColors")
                            ),
                            header = FeedTextContent.createFromJSON(
                                rawFeature.optJSONObject("header")
                            ),
                            topBody = FeedTextContent.createFromJSON(
                                rawFeature.optJSONObject("topBody")
                            ),
                            middleBody = FeedTextContent.createFromJSON(
                                rawFeature.optJSONObject("middleBody")
                            ),
                            lowerBodyImgUrl = FeedFeatureLowerBodyImgUrl.createFromJSON(
                                rawFeature.optJSONObject("lowerBodyImgUrl")
                            ),
                            buttonText = FeedTextContent.createFromJSON(
                                rawFeature.optJSONObject("buttonText")
                            ),
                            trialDetails = FeedFeatureTrialDetails.createFromJSON(
                                rawFeature.optJSONObject("trialDetails"))
                        )

                        // An entry whose key failed to parse, such as "promo", is built and then
                        // dropped here, so content only ever holds numeric keys.
                        if (k != (-1).toLong()) {
                            parsedContentMap[k] = mapEntry
                        }
                    }
                }

                // START Priority Parse
                val parsedPriorities = mutableListOf<Long>()
                val rawPriorities = rawPurchaseLoc.optJSONArray("priority") // Nullable

                if (rawPriorities != null) {
                    for (i in 0  until rawPriorities.length()) {
                        // optLong returns 0 for elements that are not numbers, so those are kept
                        // as 0; only an explicit -1 is filtered out.
                        val parsedItem = rawPriorities.optLong(i)
                        if (parsedItem != (-1).toLong()) {
                            parsedPriorities.add(parsedItem)
                        }
                    }
                }
                // END Priority Parse

                feedFeaturePurchaseLocation = FeedFeaturePurchaseLocation(
                    id = rawPurchaseLoc.optLong("id", -1),
                    layout = rawPurchaseLoc.optString("layout", "B"),
                    content = parsedContentMap,
                    priority = parsedPriorities
                )
            }
            // END Locations Parse

            return FeatureMarketingFeed(
                feedFeatureBillingIds,
                feedFeaturePurchaseLocation
            )
        } catch(e: Exception) {
            // A JSONException thrown after billingIds was assigned leaves that list cached while
            // the location keeps its old value, and that mixed state is what gets returned; any
            // other exception type propagates to the caller.
            when (e) {
                is JSONException, is NullPointerException -> {
                    CoreLogger.LogMessage(e.message.toString(), LOG_TAG, 4)
                    return FeatureMarketingFeed(
                        feedFeatureBillingIds,
                        feedFeaturePurchaseLocation
                    )
                    // Return the feed data parsed so far
                }

                else -> {
                    throw e
                }
            }
        }
    }
}
