/*
 * Supplies a fixed promotional title and subtitle for a subscription entry among the related
 * content items.
 */
package quabevio.melvovio.relatedcontent

import core.otRelatedContent.items.IRCItem

class RCSubscriptionItem : IRCItem {
    override fun GetTitle(): String {
        return "Lumen+ Empowers Your Resource Guide"
    }

    override fun GetSubtitle(): String {
        return "Add hand-selected Study Bibles, maps, and more to help you get the most out of your Bible study."
    }
}
