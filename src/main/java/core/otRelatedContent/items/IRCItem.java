/*
 * Base contract for related-content entries: a listener that supplies title and subtitle text.
 */
package core.otRelatedContent.items;

import unnamed.Listener;

public interface IRCItem extends Listener {
    String GetSubtitle();

    String GetTitle();
}
