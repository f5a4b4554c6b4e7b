/*
 * Presents a VideoTrackRecord as related content and as a video product item. Text comes from the
 * record's title, description and url columns, the length comes from its length column, and the
 * track id is the record's object id. The product id and thumbnail come straight from the record.
 */
package unnamed;

import core.otFoundation.image.otImage;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.items.IVideoProductItem;

public final class RelatedVideoContent extends ComparableObject implements IRCContent, IVideoProductItem {
   @Override
   public final String GetSubtitle() {
      return this.item.GetString("description");
   }

   @Override
   public final long GetLengthInMilliseconds() {
      return this.item.GetInt64("length");
   }

   @Override
   public final String GetTrackTitle() {
      return this.GetTitle();
   }

   @Override
   public final long GetProductId() {
      return this.item.GetProductId();
   }

   /**
    * Always returns the fixed class code 13 for this content type.
    */
   @Override
   public final int GetContentClass() {
      return 13;
   }

   @Override
   public final String GetTitle() {
      return this.item.GetString("title");
   }

   @Override
   public final String GetUrl() {
      return this.item.GetString("url");
   }

   @Override
   public final otImage GetThumbnail() {
      return this.item.GetThumbnail();
   }

   @Override
   public final long GetTrackId() {
      return this.item.GetObjectId();
   }

   public RelatedVideoContent(VideoTrackRecord item) {
      this.item = item;
   }

   public final VideoTrackRecord item;
}
