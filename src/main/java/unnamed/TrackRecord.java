/*
 * A SpineItem subtype. Its shared static factory wraps a TableFactory built with argument 8.
 */
package unnamed;

public final class TrackRecord extends SpineItem {
    public static final LazyValue factory = new LazyValue(new TableFactory(8));

    public TrackRecord(long j, ChapterReader chapterReader) {
        super(j, chapterReader);
    }
}
