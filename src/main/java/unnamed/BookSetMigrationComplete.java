/*
 * Runs when a book's migration finishes. It opens the product's component database and looks up
 * the book's entry in the given set. When the entry is missing or its timestamp differs from
 * expectedValue, it writes a replacement entry through BookSetManager.applyComponentChanges. Start
 * and end are logged, and the database is closed at the end.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public final class BookSetMigrationComplete implements VoidAction {
    public final BookSetManager owner;
    public final long bookId;
    public final ProductComponents zoneRef;
    public final long setId;
    public final long expectedValue;
    public final int defaultValue;
    public final CollectionComponent rowCursor;

    public BookSetMigrationComplete(BookSetManager owner, long bookId, ProductComponents zoneRef,
                             long setId, long expectedValue, int defaultValue, CollectionComponent rowCursor) {
        this.owner = owner;
        this.bookId = bookId;
        this.zoneRef = zoneRef;
        this.setId = setId;
        this.expectedValue = expectedValue;
        this.defaultValue = defaultValue;
        this.rowCursor = rowCursor;
    }

    @Override
    public final void invoke() {
        BookSetManager manager = owner;
        otLogger.Instance().LogInfo(String.format("Handling migration complete for %d", bookId), "Book Sets");

        ProductComponents zone = zoneRef;
        SqliteDataContext db = manager.openComponentDatabase(zone, true);
        ComponentEntry entry = BookSetManager.loadComponents(setId, db).getByKey(bookId);
        // Nothing is written when the stored timestamp already equals expectedValue; e.g. a stored
        // 100 with expectedValue 100 skips straight to the final log line.
        if (entry == null || entry.timestamp != expectedValue) {
            int size;
            if (entry == null) {
                // A missing entry takes defaultValue as its order; an existing one keeps its
                // current order, so the book stays in place within the set.
                size = defaultValue;
            } else {
                size = entry.order;
            }

            CollectionComponent rowCursor = this.rowCursor;
            // The volume name and default-volume flag come from rowCursor's current row at the
            // moment invoke runs.
            String volumeName = rowCursor.getStringAtColumnNamed("volume_name").value;
            boolean isDefaultVolume = rowCursor.isDefaultVolume();

            ComponentEntry newEntry = new ComponentEntry(bookId, size, expectedValue, volumeName, isDefaultVolume);
            long id = newEntry.productId;
            ItemLink link = new ItemLink(newEntry, id);

            Object arr = ObjectArray.defaultValues;
            ItemLink[] entriesArr = new ItemLink[] { link };
            ObjectArray entriesArray = new ObjectArray(ItemLink.class, entriesArr, 1, false);
            // A single ItemLink wrapped in a one-element ObjectArray is applied against the zone's
            // product object id.
            manager.applyComponentChanges(entriesArray, zone.product.GetObjectId(), db, true);
        }

        otLogger.Instance().LogInfo(String.format("Done handling migration complete for %d", bookId), "Book Sets");
        db.Close();
    }
}
