/*
 * Turns an optional promo JSON object into a set of light and dark colors, falling back to the
 * built-in defaults. Gradient stops come from the gradient and gradientDark arrays inside
 * lowerPaint, each stop being a hex string plus an alpha. Button colors come from top-level hex
 * strings. Parsing goes through ServerMarketingFeed helpers that may return null. Any missing or
 * unparsable value returns the whole default set, so defaults and parsed colors are never mixed.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/**
 * These defaults apply whenever the JSON is absent or incomplete. Each default gradient has two
 * stops with the same RGB, and the first stop has a lower alpha than the second.
 */
data class FeedFeaturePromoColors(
    val gradient: List<Color> = listOf(Color(0x004C91E3), Color(0xff4C91E3)),
    val buttonPaint: Color = Color(0xff1B435A),
    val buttonBorderPaint: Color = Color(0xff000000),
    val trialButtonPaint: Color = Color(0xffffffff),
    val trialButtonBorderPaint: Color = Color(0xff000000),
    val gradientDark: List<Color> = listOf(Color(0x804C91E3), Color(0xff4C91E3)),
    val buttonDarkPaint: Color = Color(0xff163C53),
    val buttonBorderDarkPaint: Color = Color(0xff7D909C),
    val trialButtonDarkPaint: Color = Color(0xff343234),
    val trialButtonBorderDarkPaint: Color = Color(0xff7D909C)
) {
    companion object {
        /**
         * Never returns null, and null input yields the defaults at once.
         */
        fun createFromJSON(promoJSON: JSONObject?): FeedFeaturePromoColors {
            if(promoJSON == null) {
                return FeedFeaturePromoColors()
            }

            val lightGradient = ArrayList<Color>()
            val darkGradient = ArrayList<Color>()

            // Without lowerPaint both gradient lists stay empty, which forces the default result
            // below.
            promoJSON.optJSONObject("lowerPaint")?.let { lowerPaint ->
                lowerPaint.optJSONArray("gradient")?.let { lightGradientValueList ->
                    val count = lightGradientValueList.length()
                    for (i in 0 until count) {
                        lightGradientValueList.getJSONObject(i)?.let { gradientValueObj ->
                            val hexString = gradientValueObj.optString("hex")
                            val alpha = gradientValueObj.optDouble("alpha")
                            // optDouble gives NaN for a missing or non-numeric alpha, so a stop
                            // needs both a non-empty hex and a numeric alpha. A stop without them
                            // is skipped, not given a default.
                            if(hexString != "" && !alpha.isNaN()) {
                                // Stops whose color fails to parse are dropped, so the list can be
                                // shorter than the array: three entries with one bad hex give two
                                // stops.
                                ServerMarketingFeed.parseColorStringToComposeColorWithAlpha(hexString, alpha)?.let { gradientColor ->
                                    lightGradient.add(gradientColor)
                                }
                            }
                        }
                    }
                }
                // Uses the same stop rules as the light gradient but fills the dark list on its
                // own.
                lowerPaint.optJSONArray("gradientDark")?.let { darkGradientValueList ->
                    val count = darkGradientValueList.length()
                    for (i in 0 until count) {
                        darkGradientValueList.getJSONObject(i)?.let { gradientValueObj ->
                            val hexString = gradientValueObj.optString("hex")
                            val alpha = gradientValueObj.optDouble("alpha")
                            if(hexString != "" && !alpha.isNaN()) {
                                ServerMarketingFeed.parseColorStringToComposeColorWithAlpha(hexString, alpha)?.let { gradientColor ->
                                    darkGradient.add(gradientColor)
                                }
                            }
                        }
                    }
                }
            }

            // Missing keys reach the parser as empty strings, and a null result marks that color
            // unusable.
            val buttonColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("buttonPaint"))
            val buttonBorderColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("buttonBorderPaint"))
            val trialButtonColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("trialButtonPaint"))
            val trialButtonBorderColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("trialButtonBorderPaint"))

            val buttonDarkColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("buttonDarkPaint"))
            val buttonBorderDarkColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("buttonBorderDarkPaint"))
            val trialButtonDarkColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("trialButtonDarkPaint"))
            val trialButtonBorderDarkColor =
                ServerMarketingFeed.parseColorStringToComposeColor(promoJSON.optString("trialButtonBorderDarkPaint"))

            // All ten values must be present. A single stop is enough to pass the isNotEmpty
            // check, so a one-stop gradient is accepted.
            if(lightGradient.isNotEmpty() && buttonColor != null && buttonBorderColor != null && trialButtonColor != null && trialButtonBorderColor != null
                && darkGradient.isNotEmpty() && buttonDarkColor != null && buttonBorderDarkColor != null && trialButtonDarkColor != null && trialButtonBorderDarkColor != null) {
                return FeedFeaturePromoColors(
                    lightGradient,
                    buttonColor, buttonBorderColor, trialButtonColor, trialButtonBorderColor,
                    darkGradient,
                    buttonDarkColor, buttonBorderDarkColor, trialButtonDarkColor, trialButtonBorderDarkColor
                )
            } else {
                // Partial data is thrown away in full, not merged with the defaults.
                return FeedFeaturePromoColors()
            }

        }
    }
}
