/*
 * Extends related-content items with a way to report their reading location.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;

public interface LocatedRelatedItem
  extends IRCItem
{
  ReadingLocation GetLocation();
}
