/*
 * Cross-reference row from rc_verse_ranges whose start and end columns each pack a verse location
 * into one integer. GetStart and GetEnd unpack the book, chapter and verse and pair them with the
 * product id from the context. GetTitle formats the two locations as a display range.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.ICrossReference;

public class VerseRangeReference extends ChapterReaderRecord implements ICrossReference {

    public static final LazyValue tableHolder = new LazyValue(new SqlRowFactory(29));

    @Override
    public final ReadingLocation GetEnd() {
        long whichProduct = ProductIdReader.getProductId(this.context);
        // Bits 16 to 23 hold the book, 8 to 15 the chapter and 0 to 7 the verse; for example,
        // 76293 (0x012A05) gives book 1, chapter 42, verse 5. Bits above 23 are dropped by the
        // masks.
        final long j = this.GetInt64("end");
        final int i = (int) j;
        final int bookId = (i >> 16) & 0xFF;
        final int chapterId = (i >> 8) & 0xFF;
        final int verseId = i & 0xFF;
        return new otVerseLocation(whichProduct, bookId, chapterId, 0L, verseId);
    }

    @Override
    public final ReadingLocation GetStart() {
        long whichProduct = ProductIdReader.getProductId(this.context);
        final long j = this.GetInt64("start");
        final int i = (int) j;
        final int bookId = (i >> 16) & 0xFF;
        final int chapterId = (i >> 8) & 0xFF;
        final int verseId = i & 0xFF;
        return new otVerseLocation(whichProduct, bookId, chapterId, 0L, verseId);
    }

    @Override
    public final String GetSubtitle() {
        return null;
    }

    @Override
    public final String GetTableName() {
        return "rc_verse_ranges";
    }

    @Override
    public final String GetTitle() {
        final ReadingLocation start = this.GetStart();
        final ReadingLocation end = this.GetEnd();
        // The title is rebuilt from both columns on every call; the subtitle is always null.
        final otLocationRange location = new otLocationRange(start, end);
        final OtString displayString = location.toDisplayString(false);
        final String value = displayString.value;
        return value;
    }

    public VerseRangeReference(long rowId, ChapterReader context) {
        super(rowId, context);
    }
}
