/*
 * Finds web URLs in a text with the platform WEB_URL pattern and hands each match to the delegate
 * in text order.
 */
package quabevio.melvovio.fragments.annotations.repo

import android.util.Patterns
import quabevio.melvovio.fragments.annotations.models.dataModels.IOutwardLinkParserDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.OutwardLink

object OutwardLinkRepo {

    fun parseOutwardLinks(text: String, outwardLinkParserDelegate: IOutwardLinkParserDelegate) {
        val pattern = Patterns.WEB_URL.pattern()
        val regex = pattern.toRegex()
        // The end passed on is range.last, the inclusive index of the match's last character, so a
        // 10-character match starting at 3 reports 3 and 12.
        regex.findAll(text).forEach { matchResult ->
            outwardLinkParserDelegate.didFindOutwardLink(OutwardLink(matchResult.value, matchResult.range.first, matchResult.range.last))
        }
    }
}
