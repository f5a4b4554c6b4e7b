/*
 * Record for the anchor_refs table whose getAnchorRef turns its stored anchor ids into an
 * AnchorRecord from the chapter reader.
 */
package unnamed;

public class AnchorRefs extends ChapterReaderRecord {
    public static final Cache FACTORY = new Cache(new MultiplexAdapter(27));

    public final AnchorRecord getAnchorRef() {
        LongArrayList anchors;
        AnchorRecord seekPoint = null;
        // makes sure AnchorRecord is initialised before the lookup
        Cache factory = AnchorRecord.anchorCache;
        // The query result for the "anchors" field is cast to LongArrayList, so the field must
        // hold long ids.
        anchors = (LongArrayList) this.mContext.Query(this, "anchors");
        // With no stored ids there is nothing to look up, so null is returned instead of an
        // AnchorRecord.
        if (anchors.size == 0) {
            return null;
        }
        // Only the first id counts; with ids [42, 7], the seek point for 42 is returned and 7 is
        // ignored.
        long id = (anchors.values[0]);
        seekPoint = this.context.getSeekPoint(id);
        return seekPoint;
    }

    @Override
    public final String GetTableName() {
        return "anchor_refs";
    }

    public AnchorRefs(long id, ChapterReader chReader) {
        super(id, chReader);
    }
}
