/*
 * Serves an owning VerseChooserChapter two ways: invoke_2 gives the display text of the owner's
 * verse location, and invoke wraps a row id in a VerseRecord bound to the owner's context.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final
class TocEntryMapper
implements BiFunction2, ValueSupplier {

    public final VerseChooserChapter owner;

    @Override
    public Object invoke_2() {
        // When asType gives null or there is no verse location, the result is null.
        ReadingLocation self = ComparableObject.asType(owner.GetLocation(), ReadingLocation.class);
        otVerseLocation verse = self == null ? null : self.getVerseLocation();

        return (null == verse) ? null
                : verse.toDisplayString(true).value;
    }

    @Override
    public Object invoke(Object connection, Object idValue) {
        DatabaseConnection db = (DatabaseConnection) connection;

        Long id = (Long) idValue;

        ChapterReaderRecord item = this.owner;
        // The connection argument is not used to build the record; only the id and the owner's
        // context are.
        return new VerseRecord(id, item.context);
    }

    public TocEntryMapper(VerseChooserChapter owner) {
        this.owner = owner;
    }
}
