/*
 * Computes one metadata value from a ProductModel, chosen by kind, each time invoke_2 is called.
 */
package unnamed;

public final class TrackMetadataProvider implements ValueSupplier {
   @Override
   public final Object invoke_2() {
      ProductModel context = this.query;
      // Kind 0 returns the Value of the Title record, or null when there is none. Kind 1 returns
      // ProductId. Kinds 2 and 3 run SUM(Length) and SUM(FileSize) over Tracks. Kind 4 returns a
      // BibleVerseStore, and any other kind returns a TocItem bound to the model.
      switch(this.kind) {
      case 0: {
         DatabaseRecord record = MetadataRecord.findByKey(context, "Title");
         return record == null ? null : record.GetString("Value");
      }
      case 1:
         return MetadataRecord.getValue(context, "ProductId");
      case 2: {
         String sql = String.format("SUM(%1$s)", "Length");
         return (Long) context.Query(sql, "Tracks", SqliteDataContext.ScalarInt64);
      }
      case 3: {
         String sql = String.format("SUM(%1$s)", "FileSize");
         return (Long) context.Query(sql, "Tracks", SqliteDataContext.ScalarInt64);
      }
      case 4:
         return new BibleVerseStore(context);
      default: {
         TocItem tocItem = new TocItem(0);
         tocItem.database = context;
         return tocItem;
      }
      }
   }

   public TrackMetadataProvider(ProductModel query, int kind) {
      this.kind = kind;
      this.query = query;
   }

   public final int kind;
   public final ProductModel query;
}
