/*
 * Fixed promotional item with a constant English title and empty subtitle; RCContentListSection
 * adds it to an otherwise empty list.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.ComparableObject;

/** Promotional item for BibleProject. */
public class BibleProjectPromoItem extends ComparableObject implements IRCItem {

    public BibleProjectPromoItem() {
    }

    @Override
    public String GetSubtitle() {
        return "";
    }

    @Override
    public String GetTitle() {
        return "Get BibleProject";
    }

}
