/*
 * Finds one row in the anchors table whose anchor matches, optionally narrowed to a single
 * spine_item_id.
 */
package unnamed;

public final class AnchorRepository extends ComparableObject {
    public ChapterReader database;

    public final AnchorRecord findAnchor(long recordId, String anchor) {
        MutableText sql = MutableText.format("%1$s = ?", "anchor");
        EmptyObjectList args;
        // Arguments must follow the placeholder order: recordId 7 with anchor "x" gives "anchor =
        // ? AND spine_item_id = ?" and ["x", 7]; a zero or negative id drops the second filter and
        // leaves ["x"].
        if (recordId > 0L) {
            sql.appendFormat(" AND %1$s = ?", "spine_item_id");
            Object[] values = new Object[]{anchor, recordId};
            args = new EmptyObjectList(Object.class, values);
        } else {
            Object[] values = new Object[]{anchor};
            args = new EmptyObjectList(Object.class, values);
        }

        LazyValue anchorFactory = AnchorRecord.anchorCache;
        String selection = sql.buffer.toString();
        LongKeyFunction mapper = new LongKeyFunction(this, 0);
        return (AnchorRecord)((SqliteDataContext)this.database).GetEntity("anchors", selection, args, mapper);
    }
}
