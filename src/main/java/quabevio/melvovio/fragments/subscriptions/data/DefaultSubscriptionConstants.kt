/*
 * Holds fixed flavor keys, default theme colors, a day limit and a default layout for subscription
 * screens, and maps a flavor name to a study pack icon resource. getStudyPackIconForFlavor matches
 * the lowercased flavor against the key constants, then falls back to a substring test for
 * commentary flavors. flavorToStudyPackIcon is a separate, exact-key map.
 */
package quabevio.melvovio.fragments.subscriptions.data

import quabevio.melvovio.R
import java.util.Locale

object DefaultSubscriptionConstants {
    const val STARTER_FLAVOR_KEY = "starter"
    const val NIV_FLAVOR_KEY = "niv"
    const val NJKV_FLAVOR_KEY = "nkjv"
    const val ESV_FLAVOR_KEY = "esv"
    const val NLT_FLAVOR_KEY = "nlt"
    const val COMSUB_4_FLAVOR_KEY = "comsub_8"
    const val COMSUB_15_FLAVOR_KEY = "comsub_15"
    const val COMSUB_8_FLAVOR_KEY = "comsub_8"
    const val CSB_FLAVOR_KEY = "csb"
    const val UNKNOWN_FLAVOR_KEY = "unknown"

    /**
     * Each int is the signed 32-bit ARGB form of the matching _STRING constant below, e.g.
     * -0xe4bca6 is 0xFF1B435A and -0x1 is 0xFFFFFFFF.
     */
    const val DEFAULT_UPPER_COLOR = -0xe4bca6
    const val DEFAULT_MID_COLOR = -0xaa606e
    const val DEFAULT_LOWER_COLOR = -0x7c425b
    const val DEFAULT_OVER_PAINT_TEXT_COLOR = -0x1
    const val DEFAULT_TEXT_OVER_WHITE_COLOR = -0xc77d8b
    const val DEFAULT_UPPER_COLOR_STRING = "#FF1B435A"
    const val DEFAULT_MID_COLOR_STRING = "#FF559F92"
    const val DEFAULT_LOWER_COLOR_STRING = "#FF83BDA5"
    const val DEFAULT_OVER_PAINT_TEXT_COLOR_STRING = "#FFFFFFFF"
    const val DEFAULT_TEXT_OVER_WHITE_COLOR_STRING = "#FF388275"

    /**
     * 4 * 7 gives 28 days.
     */
    const val SHOW_PROBLEM_SUBSCRIPTIONS_DAYS_LIMIT = 4 * 7

    const val DEFAULT_LAYOUT = "A"

    /**
     * Keys match exactly and case-sensitively, and get returns null both for "unknown" and for any
     * absent key such as "csb".
     */
    val flavorToStudyPackIcon = hashMapOf<String, Int?>(
        "starter" to R.drawable.ic_starter_bible_study_pack_icon,
        "niv" to R.drawable.ic_niv_bible_study_pack_icon,
        "nkjv" to R.drawable.ic_nkjv_bible_study_pack_icon,
        "esv" to R.drawable.ic_esv_bible_study_pack_icon,
        "nlt" to R.drawable.nlt_bible_study_pack_icon,
        "unknown" to null
    )

    fun getStudyPackIconForFlavor(flavor: String?): Int? {
        // Lowercasing with Locale.ROOT lets "NIV" match "niv" on any device locale, and a null
        // flavor falls to else and yields null.
        var iconResourceId = when (flavor?.lowercase(Locale.ROOT)) {
            STARTER_FLAVOR_KEY -> R.drawable.ic_starter_bible_study_pack_icon
            COMSUB_15_FLAVOR_KEY, COMSUB_4_FLAVOR_KEY, COMSUB_8_FLAVOR_KEY -> R.mipmap.ic_commentary_select_study_pack
            CSB_FLAVOR_KEY -> R.drawable.ic_csb_bible_study_pack_icon
            ESV_FLAVOR_KEY -> R.drawable.ic_esv_bible_study_pack_icon
            NIV_FLAVOR_KEY -> R.drawable.ic_niv_bible_study_pack_icon
            NLT_FLAVOR_KEY -> R.drawable.nlt_bible_study_pack_icon
            NJKV_FLAVOR_KEY -> R.drawable.ic_nkjv_bible_study_pack_icon
            else -> null
        }

        // Catches commentary flavors with no key of their own, so "Comsub_30" gets the commentary
        // icon because the test ignores case.
        if (iconResourceId == null && flavor != null && flavor.contains("comsub", true)) {
            iconResourceId= R.mipmap.ic_commentary_select_study_pack
        }
        return iconResourceId
    }
}
