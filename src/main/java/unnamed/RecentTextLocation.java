/*
 * A managed row in recent_text_locations holding a last reading position, as product, block and
 * word ids plus book, chapter and verse, tagged with a device id. findForObject and
 * getOrCreateForDevice derive row ids from the hash of the device platform name, and findForObject
 * also mixes in a product. locationFor turns a product into a Location2, from its stored word
 * location for book-set kind 5 or from the newest history event of its components for kind 6.
 * markIgnored and isIgnored pair a row's sequence number with a separate ignored-locations table.
 * GetLocation builds word and verse locations from the columns.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.device.otDevice;

import java.util.Iterator;

public final class RecentTextLocation extends ManagedDataObject {
   public final otLibrary library;
   /**
    * Built once by TableModel; the constructor calls TableName, so GetTableName finds it set on
    * any instance.
    */
   public static TableBuilder tableDefinition;

   public RecentTextLocation(long objectId, otLibrary library) {
      super(objectId, TableName(), library != null ? library.GetManagedDataContext() : null);
      this.library = library;
   }

   public static RecentTextLocation findForObject(LibraryProduct product) {
      OtString deviceId = new OtString(otDevice.getInstance().getPlatformName());
      otLibrary library = otLibrary.getInstance();

      if (product != null && library != null) {
         ManagedDataContext context = library.GetManagedDataContext();
         if (context != null) {
            // The row id mixes the product's object id with the device hash, so each device keeps
            // its own row per product. Rows are only looked up here, never created, and null comes
            // back when any piece is missing.
            long myObjectId = HashUtil.hashLong(product.GetObjectId(), deviceId.GetHash());
            if (context.isObjectAvailable(myObjectId, TableName(), false)) {
               return new RecentTextLocation(myObjectId, library);
            }
         }
      }

      return null;
   }

   public static Location2 locationFor(LibraryProduct product) {
      // Book-set kinds other than 5 and 6 give null; kind 5 also gives null when there is no
      // stored row, book, component store or location.
      if (product.getBookSetKind() == 5) {
         RecentTextLocation recent = findForObject(product);
         if (recent != null) {
            Book book = product.getContent();
            BookComponentStore mgr = book == null ? null
                  : BaseRecord.asType(book.getManager(), BookComponentStore.class);
            if (mgr != null) {
               ReadingLocation loc = recent.GetLocation();
               if (loc != null) {
                  return mgr.loadWordLocation(loc.getWordLocation());
               }
            }
         }
      } else if (product.getBookSetKind() == 6) {
         AppNavigator navigator = AppNavigator.getInstance();
         HistoryEvent he = null;
         long productId = product.GetObjectId();
         ProductComponents pc = otLibrary.getInstance().getProductComponents(productId);
         // Builds a comma list of the components' component_product_id values; the flag puts a
         // comma before every value but the first, so 101 and 205 give "101,205".
         if (pc != null && pc.componentCount == 2) {
            MutableText buffer = new MutableText("");
            boolean mDoingSeparator = false;
            Iterator iterator = pc.extraComponents.items.iterator();

            while (iterator.hasNext()) {
               CollectionComponent component = (CollectionComponent) iterator.next();
               if (mDoingSeparator) {
                  buffer.appendString(",");
                  mDoingSeparator = false;
               }

               mDoingSeparator = true;
               buffer.appendLong(component.getInt64AtColumnNamed("component_product_id"));
            }

            Object[] objArray = new Object[]{HistoryEvent.TableName().value, "productId",
                  buffer.buffer.toString(), "timestamp"};
            // With that list the query reads SELECT id FROM <history table> WHERE productId IN
            // (101,205) ORDER BY timestamp DESC, newest first.
            OtString sql = OtString
                  .format("SELECT id FROM %1$s WHERE %2$s IN (%3$s) ORDER BY %4$s DESC",
                        objArray);
            ManagedDataContext context = navigator.GetManagedDataContext();
            DatabaseAccessor db = context == null ? null : context.database;
            SqliteRowReader rows = null;

            try {
               // newest history event among the collection's components
               for (rows = db.executeQuery(sql); rows != null && rows.hasRow(); he = null) {
                  he = navigator.getEventById(rows.readLong(0));
                  if (he != null) {
                     break;
                  }
               }
            } finally {
               if (rows != null) {
                  rows.Dispose();
               }

            }
         }

         if (he != null) {
            return (Location2) he.GetLocation();
         }

         return null;
      }

      return null;
   }

   public static RecentTextLocation getOrCreateForDevice() {
      OtString deviceId = new OtString(otDevice.getInstance().getPlatformName());
      otLibrary library = otLibrary.getInstance();
      if (library != null) {
         ManagedDataContext context = library.GetManagedDataContext();
         if (context != null) {
            // Unlike findForObject, this row id is the device hash alone.
            long myObjectId = deviceId.GetHash();
            context.beginTransaction();
            // An existing row is reused; otherwise one is inserted, and a failed insert returns
            // null after the transaction ends.
            boolean doCreate = context.isObjectAvailable(myObjectId, TableName(), false);
            if (!doCreate) {
               doCreate = context.insertObjectRow(myObjectId, null, TableName());
            }

            RecentTextLocation result = null;
            if (doCreate) {
               result = new RecentTextLocation(myObjectId, library);
               // A row with no book yet gets the fixed default book, chapter 1 and verse 1; the
               // device id is rewritten and saved on every call.
               if (result.getInt64AtColumnNamed("book") == 0L) {
                  result.putInt64AtColumnNamed("book", 43L);
                  result.putInt64AtColumnNamed("chapter", 1L);
                  result.putInt64AtColumnNamed("verse", 1L);
               }

               result.putStringAtColumnNamed("device_id", deviceId);
               result.Save();
            }

            context.endTransaction();
            return result;
         }
      }

      return null;
   }

   public static TableBuilder TableModel() {
      if (tableDefinition == null) {
         tableDefinition = new TableBuilder("recent_text_locations", true);
         SqlColumn column = new SqlColumn();
         column.columnName = "doc_id_version";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         // Each attachSqlColumn call returns the column object that the next lines refill; the
         // last definition, device_id, is added directly instead.
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "block_id";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "word_id";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "book";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "chapter";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "verse";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "window_id";
         column.sqlType = 2;
         column.nullable = true;
         column.primaryKey = false;
         column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
         column.columnName = "device_id";
         column.sqlType = 1;
         column.nullable = true;
         column.primaryKey = false;
         tableDefinition.addColumn(column);
         tableDefinition.addColumn(2, 0, "product_id");
      }

      return tableDefinition;
   }

   @Override
   public final OtString GetTableName() {
      return tableDefinition.GetTableName();
   }

   public static OtString TableName() {
      return TableModel().GetTableName();
   }

   public final void markIgnored() {
      // Writes the current sequence number into the ignored-locations row with this object id,
      // creating that row if needed; a failed insert writes nothing.
      if (mManagedDataContext != null) {
         boolean doCreate = mManagedDataContext.isObjectAvailable(GetObjectId(),
               MultiTableRecord.getIgnoredLastReadLocations().GetTableName(), false);
         if (!doCreate) {
            doCreate = mManagedDataContext.insertObjectRow(GetObjectId(), null,
                  MultiTableRecord.getIgnoredLastReadLocations().GetTableName());
         }

         if (doCreate) {
            MultiTableRecord t = new MultiTableRecord(GetObjectId(), library);
            t.putInt64AtColumnNamed("ignored_sequence_number", getSequenceNumber());
            t.Save();
         }
      }

   }

   public final boolean isIgnored() {
      // True only while the stored number equals getSequenceNumber, so once the sequence number
      // changes the location no longer counts as ignored.
      if (mManagedDataContext != null) {
         boolean isAvailable = mManagedDataContext.isObjectAvailable(GetObjectId(),
               MultiTableRecord.getIgnoredLastReadLocations().GetTableName(), false);
         if (isAvailable) {
            MultiTableRecord t = new MultiTableRecord(GetObjectId(), library);
            return t.getInt64AtColumnNamed("ignored_sequence_number") == getSequenceNumber();
         }
      }

      return false;
   }

   public final ReadingLocation GetLocation() {
      long productId = getInt64AtColumnNamed("product_id");
      long blockId = getInt64AtColumnNamed("block_id");
      long wordId = getInt64AtColumnNamed("word_id");
      int book = (int) getInt64AtColumnNamed("book");
      int chapter = (int) getInt64AtColumnNamed("chapter");
      int verse = (int) getInt64AtColumnNamed("verse");
      otEPubWordLocation epl = null;
      // A word location needs a nonzero product, a positive block and a non-negative word id. When
      // book is above 0 as well, the verse location is attached to it and the word location is
      // returned.
      if (productId != 0L && blockId > 0L && wordId >= 0L) {
         epl = otEPubWordLocation.create(productId, blockId, wordId);
      }

      if (book > 0) {
         otVerseLocation vl = new otVerseLocation(productId, book, chapter, 0L, verse);
         if (epl != null) {
            epl.setVerseLocation(vl);
            return epl;
         }

         return vl;
      } else {
         // Null when book is 0 and the word fields do not qualify.
         return epl;
      }
   }
}
