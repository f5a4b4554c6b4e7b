/*
 * Builds the featured entries shown from a daily-reading service response and compares them.
 * loadFeaturedItems fetches JSON through queryDevotionalSupport, walks its featured array, and
 * fills in elements for my_devotionals entries from locally available reading templates. Each
 * usable entry is wrapped in a FeaturedItem whose source is the entry's JSON object. Each item
 * carries a Cache whose contents IsEqual compares template by template; file and document lookups
 * always return null.
 */
package unnamed;

import core.otBook.library.otLibrary;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public final class FeaturedItem extends SourceBackedSettings {
   public Cache cachedItems;

   /**
    * Produces an empty list when the response is not a JSON object or has no featured array. Null
    * entries in that array are skipped.
    */
   public static ObjectArray loadFeaturedItems() {
      String url = UrlBuilder2.buildUrl("www.", "bibleapp.example", "/api/", "daily_reading_v2.php?", "type=featured");
      JsonValueNode response = SourceBackedSettings.queryDevotionalSupport(new OtString(url));
      ObjectList2 featuredItems = new ObjectList2(FeaturedItem.class);
      JsonObjectWrapper root = ComparableObject.asType(response, JsonObjectWrapper.class);
      if (root != null) {
         JsonArrayList featured = root.getArray("featured");
         if (featured != null) {
            for (int index = 0; index < featured.array.length(); index++) {
               JsonObjectWrapper entry = featured.getObjectAt(index);
               if (entry != null) {
                  String type = entry.getString("type");
                  // Only a my_devotionals entry reaches the else branch, which replaces its
                  // elements with locally built ones. Every other type, including a null type,
                  // keeps whatever elements the response sent.
                  if (type != "my_devotionals" && !StringUtils.equals(type, "my_devotionals")) {
                     if (type != "devotional_plans" && !StringUtils.equals(type, "devotional_plans")
                             && type != "tag_list") {
                        StringUtils.equals(type, "tag_list");
                     }
                  } else {
                     // Build the elements from the reading templates whose products are available
                     ObjectList2 templates = DailyReadingManager.getInstance().getTemplateList();
                     ObjectList2 availableTemplates;
                     if (templates != null) {
                        availableTemplates = new ObjectList2(ReadingTemplate.class);
                        for (int templateIndex = 0; templateIndex < templates.items.size(); templateIndex++) {
                           ReadingTemplate template = (ReadingTemplate) templates.get(templateIndex);
                           // A template is kept only if its product id is above 0 and the library
                           // returns that product and reports it available.
                           if (template.GetProductId() > 0L) {
                              LibraryProduct product = otLibrary.getInstance().getProductById(template.GetProductId());
                              if (product != null && product.isAvailable()) {
                                 availableTemplates.addItem(template);
                              }
                           }
                        }
                     } else {
                        availableTemplates = null;
                     }
                     // With no template list, or no available templates, the entry is skipped
                     // outright and never becomes an item.
                     if (availableTemplates == null) {
                        continue;
                     }
                     ArrayList templateItems = availableTemplates.items;
                     if (templateItems.size() == 0) {
                        continue;
                     }
                     JsonArrayList elements = new JsonArrayList();
                     for (int templateIndex = 0; templateIndex < templateItems.size(); templateIndex++) {
                        ReadingTemplate callbacks = (ReadingTemplate) availableTemplates.get(templateIndex);
                        JsonObjectWrapper element = new JsonObjectWrapper();
                        ReadingTemplate template = callbacks;
                        element.putLong(template.templateId, "template_id");
                        element.putString("title", template.getTitle().value);
                        JsonArrayList productIds = new JsonArrayList();
                        // Product ids are written as strings inside a one-element array; for
                        // example, id 42 becomes ["42"].
                        productIds.addString(Long.toString(template.GetProductId()));
                        element.putArray("product_ids", productIds);
                        elements.addObject(element);
                     }
                     entry.putArray("elements", elements);
                  }
                  // An entry becomes an item only when it has a non-empty type and a non-empty
                  // elements array, whether those elements came from the response or were just
                  // built.
                  JsonArrayList entryElements = entry.getArray("elements");
                  if (type != null && type.length() > 0 && entryElements != null && entryElements.array.length() > 0) {
                     FeaturedItem item = new FeaturedItem(entry);
                     // Each kept item gets its own Cache over ActionDispatcher(item, 0), and
                     // IsEqual reads its contents through get().
                     item.cachedItems = new Cache(new ActionDispatcher(item, 0));
                     featuredItems.addItem(item);
                  }
               }
            }
         }
      }
      return featuredItems.toTypedList();
   }

   /**
    * Two items match when they are the same object. Otherwise they match when tag_id (0 if a
    * source is null), the resolved title and the cached arrays all match, the arrays by length and
    * then by isSameTemplate at each index. For example, equal tag ids and titles with arrays of 2
    * and 3 items give false.
    */
   @Override
   public final boolean IsEqual(ComparableObject other) {
      FeaturedItem item = ComparableObject.asType(other, FeaturedItem.class);
      if (item != null) {
         if (item != this) {
            JsonObjectWrapper otherSource = (JsonObjectWrapper) item.source;
            long tagId = otherSource == null ? 0L : otherSource.getLong("tag_id");
            JsonObjectWrapper ownSource = (JsonObjectWrapper) this.source;
            if (tagId == (ownSource != null ? ownSource.getLong("tag_id") : 0L)
                    && (item.resolvePath("title") == resolvePath("title") || StringUtils.equals(item.resolvePath("title"), resolvePath("title")))) {
               ObjectArray ownItems = (ObjectArray) cachedItems.get();
               ObjectArray otherItems = (ObjectArray) item.cachedItems.get();
               if (ownItems.length != otherItems.length) {
                  return false;
               }
               for (int index = 0; index < ownItems.length; index++) {
                  if (!((FileBackedCursor) ownItems.elements[index]).isSameTemplate((TemplateRecord) otherItems.elements[index])) {
                     return false;
                  }
               }
               return true;
            }
            return false;
         }
         return true;
      }
      return false;
   }

   public FeaturedItem(Listener source) {
      super(source);
   }

   /** True when the entry's JSON object has a value under path. */
   @Override
   public final boolean hasEntry(String path) {
      JsonObjectWrapper entry = (JsonObjectWrapper) this.source;
      return entry != null && entry.getValue(path) != null;
   }

   /** A featured entry is JSON only: it holds no files to open. */
   @Override
   public final SeekableFile OpenFile(String path) {
      return null;
   }

   /** A featured entry is JSON only: it holds no documents. */
   @Override
   public final DatabaseStore getDocument(String path) {
      return null;
   }
}
