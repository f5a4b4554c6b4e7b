/*
 * Subtype of IRCItem that adds no members of its own.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;

public interface RelatedContentItem extends IRCItem {
}
