/*
 * Wraps a row of the Contents table as a tree node. Its children are the rows whose ParentId
 * equals this row's id, ordered by SortIndex. Its location is resolved through the first linked
 * track plus the row's Start value.
 */
package unnamed;

public final class ContentsRecord extends DatabaseRecord implements ReferenceItem {
    public static final LazyValue factory;

    public ContentsRecord(long id, DatabaseConnection context) {
        super(id, context);
    }

    /**
     * Counts the Contents rows whose ParentId equals mObjectId, so the result is the number of
     * direct children.
     */
    @Override
    public final long getId() {
        String selection = String.format("%1$s = ?", "ParentId");
        DatabaseConnection context = this.mContext;
        Object[] args = new Object[]{this.mObjectId};
        return (Long) context.Query("count(rowid)", "Contents", selection, new EmptyObjectList(Object.class, args), new SchemaFactory(1));
    }

    @Override
    public final ContentLocation GetLocation() {
        DatabaseConnection context = this.mContext;
        LazyValue tracksFactory = TracksTable.factory;
        LongArrayList trackIds = (LongArrayList) context.Query(this, "Tracks");
        TracksTable track;
        // No linked track means no location, so the method returns null before reading Start.
        if (trackIds.size == 0) {
            track = null;
        } else {
            track = new TracksTable(trackIds.values[0], this.mContext);
        }

        if (track == null) {
            return null;
        }
        // The location combines the track's product id, the track's own object id and this row's
        // Start offset.
        long productId = track.GetProductId();
        long start = this.GetInt64("Start");
        return new AudioLocation(productId, track.GetObjectId(), start);
    }

    @Override
    public final String GetTableName() {
        return "Contents";
    }

    @Override
    public final String GetTitle() {
        return this.GetString("Title");
    }

    @Override
    public final ObjectArray getEntries() {
        DatabaseConnection context = this.mContext;
        String selection = String.format("%1$s = ?", "ParentId");
        Object[] args = new Object[]{this.mObjectId};
        TextRunIterable rows = context.Query("Contents", selection, new EmptyObjectList(Object.class, args), "SortIndex");
        return this.mContext.GetEntities(ReferenceItem.class, rows, new SchemaFactory(2));
    }

    /**
     * True only when there are no child rows, since it tests the child count from getId against
     * zero.
     */
    @Override
    public final boolean isValid() {
        return this.getId() <= 0L;
    }

    static {
        factory = new LazyValue(new SchemaFactory(0));
    }
}
