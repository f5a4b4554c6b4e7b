/*
 * A listener that pairs a related-content document with a count of results.
 */
package core.otRelatedContent.items;

import unnamed.Listener;
import unnamed.RelatedContentItem;

public interface IRCDocumentItem extends Listener {
    long GetCount();

    RelatedContentItem GetDocument();
}
