/*
 * Mutable IRCItem holding a title and subtitle, both null until assigned; the getters return the
 * fields unchanged.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;

public final class ContentItem extends ComparableObject implements IRCItem {
    public String title;
    public String subtitle;

    public ContentItem() {
        super();
        this.title = null;
        this.subtitle = null;
    }

    @Override
    public final String GetSubtitle() {
        return this.subtitle;
    }

    @Override
    public final String GetTitle() {
        return this.title;
    }
}
