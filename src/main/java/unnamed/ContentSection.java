/*
 * Plain data record for a content section, with localized title and description and an array of
 * items, and no behavior of its own.
 */
package unnamed;

import core.otFoundation.localization.otLocalizedString;

public final class ContentSection extends ComparableObject {
   public ContentSection() {
   }

   public long sortOrder;
   public String type;
   public String key;
   public boolean enabled;
   public otLocalizedString title;
   public otLocalizedString description;
   public ObjectArray items;
}
