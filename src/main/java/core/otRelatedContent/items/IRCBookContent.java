/*
 * A related-content item taken from book content, with its document, HTML fragment and content
 * location.
 */
package core.otRelatedContent.items;

import unnamed.RelatedContentItem;
import unnamed.ContentLocation;

public interface IRCBookContent extends IRCItem {
    RelatedContentItem GetDocument();

    String GetHtmlFragment();

    ContentLocation GetLocation();
}
