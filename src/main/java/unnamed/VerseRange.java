/*
 * Holds a start and an end verse reference and widens partial ones: a book-only start covers the
 * whole book, and a chapter-only start covers the whole chapter. parse turns text holding one or
 * two dash-separated locations into a range. toDisplayString renders a range as a book name, a
 * book and chapter, a single verse, or start and end texts, shortening the end when it shares the
 * start's book or chapter. Equality compares both ends by sameVerse.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otReader.localization.ILocalizer;

public final class VerseRange extends ComparableObject {
    //Fields
    public final VerseReference start;
    public final VerseReference end;

    //Constructor
    public VerseRange(int startBook, int startChapter, int startVerse, int endBook, int endChapter, int endVerse, VerseLocationBase context) {
        VerseReference start = new VerseReference(startBook, startChapter, startVerse, context);
        VerseReference end = new VerseReference(endBook, endChapter, endVerse, context);

        if( start.IsValid() && end.IsValid() ) {
            boolean entireBook = start.book > 0 && start.chapter == 0 && start.verse == 0;
            // entireChapter excludes entireBook, so a book-only start is never treated as a
            // chapter range.
            boolean entireChapter = !entireBook && start.book > 0 && start.chapter > 0 && start.verse == 0;

            if (entireBook) {
                start = new VerseReference(startBook, 1, 1);
                // The last verse is looked up in lastChapter, the book's final chapter.
                int lastChapter = end.bibleContext.getFirstVerse(end.book);
                int lastVerse = end.bibleContext.getVerseCount(end.book, lastChapter);
                end = new VerseReference(endBook, lastChapter, lastVerse);
            } else if (entireChapter) {
                start = new VerseReference(startBook, startChapter, 1);
                // Uses the end's own chapter, so a start and end of 5,3,0 become 5,3,1 through 5,3
                // and that chapter's verse count.
                int lastVerse = end.bibleContext.getVerseCount(end.book, end.chapter);
                end = new VerseReference(endBook, endChapter, lastVerse);
            }
        }
        this.start = start;
        this.end = end;
    }

    public VerseRange(VerseReference start, VerseReference end) {
        // Passes the numbers through the main constructor so the same widening applies. The
        // start's context is used for both ends.
        this(start.book, start.chapter, start.verse, end.book, end.chapter, end.verse, start.bibleContext);
    }

    //Methods
    public static VerseRange parse(OtString rangeStr) {
        otVerseLocation startLocation;
        ObjectList components = rangeStr.splitByChar('-');

        // One part is a single location and two parts are a start and an end; every other count is
        // rejected.
        if( components.items.size() != 2 && components.items.size() != 1 ) {
            return null;
        }

        OtString startStr = (OtString) components.getItem( 0L );

        if( startStr == null ) {
            return null;
        }

        startLocation = otVerseLocation.fromString( startStr );

        if( startLocation == null ) {
            return null;
        }

        VerseReference start = new VerseReference( startLocation );
        VerseReference end;

        if( components.items.size() == 2 ) {
            otVerseLocation endLoc = otVerseLocation.fromString( (OtString) components.getItem( 1L ) );
            end = new VerseReference( endLoc );
        } else {
            // The number of dot-separated parts in the start text decides how far a single
            // location reaches.
            ObjectList parts = startStr.splitByChars(".");

            if( parts.items.size() < 3 ) {
                int book = start.book;
                int chapter = start.chapter;

                ChapterIndex context = ChapterIndex.getInstance();
                if( parts.items.size() == 1 ) {
                    chapter = context.getFirstVerse( start.book );
                }

                // The end verse is that chapter's verse count, so a two-part start ends on the
                // last verse of its chapter.
                int verse = context.getVerseCount( book, chapter );
                end = new VerseReference(book, chapter, verse);
            } else {
                // Three or more parts name one verse, so the end takes the start's book, chapter,
                // verse and context, plus a location built by otVerseLocation.copy.
                end = new VerseReference( 0 );
                end.book            = start.book;
                end.chapter         = start.chapter;
                end.verse           = start.verse;
                end.bibleContext    = start.bibleContext;
                end.location        = otVerseLocation.copy( start.location );
            }
        }

        return new VerseRange( start, end );
    }

    /**
     * The cases are tried in order: whole book, whole chapter, single verse, then a general range.
     * Invalid ends give the localized verse_error text. For example, 5,3,1 through 5,3 and its
     * last verse shows as the book name and 3, while 5,3,2 through 5,3,7 shows the start text, a
     * dash and 7.
     */
    public final MutableText toDisplayString() {
        OtString result;

        MutableText verseRange = new MutableText();
        VerseReference start = this.getStart();
        VerseReference end = this.getEnd();

        ILocalizer localizer;

        if( start.IsValid() && end.IsValid() ) {
            //IF WHOLE BOOKS HAVE BEEN SELECTED
            if( start.IsValid() && end.IsValid() && start.book == end.book && start.chapter == 1 && start.verse == 1 && end.chapter == end.bibleContext.getFirstVerse( end.book ) && end.verse == end.bibleContext.getVerseCount( end.book, end.chapter )) {
                verseRange.appendOTString(new OtString(VerseLocationBase.getBookName(start.book)));
            } else //IF WHOLE CHAPTERS HAVE BEEN SELECTED
            if( start.IsValid() && end.IsValid() && start.chapter == end.chapter && start.book == end.book && start.verse == 1 && end.verse == end.bibleContext.getVerseCount( end.book, end.chapter )) {
                if( start.IsValid() ) {
                    result = OtString.format( "%1$s %2$d", VerseLocationBase.getBookName( start.book ), start.chapter);
                } else {
                    localizer = StringResources.localizer;
                    result = OtString.format( "%1$s %2$s", localizer.getStringResource("bible_verse"), localizer.getStringResource("bible_error"));
                }

                verseRange.appendOTString(result);
            } else if( start.sameVerse( end ) ) {
                if( start.IsValid() ) {
                    // Rewrites the start's own location object in place before displaying it,
                    // setting book, chapter and verse and putting 0 in the other two positions.
                    start.location.setLocation(0L, start.book, start.chapter, 0L, start.verse);
                    result = start.location.toDisplayString(true);
                } else {
                    localizer = StringResources.localizer;
                    result = OtString.format( "%1$s %2$s", localizer.getStringResource("bible_verse"), localizer.getStringResource("bible_error"));
                }
                verseRange.appendOTString(result);
            } else {
                MutableText startVerse = new MutableText();
                MutableText endVerse = new MutableText();
                startVerse.appendOTString(start.getDisplayText(true));

                if( !start.sameVerse( end ) ) {
                    // Ends within one chapter are joined by a bare dash; ends in different
                    // chapters or books are joined by a dash with spaces around it.
                    if( start.book == end.book && start.chapter == end.chapter ) {
                        startVerse.appendString("-");
                    } else {
                        startVerse.appendString(" - ");
                    }
                }
                verseRange.appendText(startVerse);

                if( !start.sameVerse( end ) ) {
                    if( start.book == end.book && start.chapter == end.chapter ) {
                        // Verse or chapter numbers of 200 and up are shown through
                        // getSpecialAbbreviation instead of as digits, but only when the end has a
                        // location.
                        if( end.location != null && end.verse >= 200 ) {
                            endVerse.appendString(VerseLocationBase.getSpecialAbbreviation(end.verse, false));
                        } else {
                            endVerse.appendInt(end.verse);
                        }
                    } else if( start.book == end.book ) {
                        if( end.location != null && end.chapter >= 200 ) {
                            endVerse.appendString(VerseLocationBase.getSpecialAbbreviation(end.chapter, false));
                        } else {
                            endVerse.appendInt(end.chapter);
                        }

                        if( end.location != null && end.verse >= 200 ) {
                            endVerse.appendString(" ");
                            endVerse.appendString(VerseLocationBase.getSpecialAbbreviation(end.verse, false));
                        } else {
                            endVerse.appendString(":");
                            endVerse.appendInt(end.verse);
                        }
                    } else {
                        // Ends in a different book need the end's full display text, including its
                        // book name.
                        endVerse.appendOTString(end.getDisplayText(true));
                    }
                }
                verseRange.appendText(endVerse);
            }
        } else {
            localizer = StringResources.localizer;
            verseRange.appendString(localizer.getStringResource("verse_error"));
        }

        return verseRange;
    }


    //Accessors
    public final VerseReference getEnd() {
        return end;
    }

    public final VerseReference getStart() {
        return start;
    }


    //Interface Methods
    //Equality
    @Override
    public final boolean IsEqual(ComparableObject other ) {
        // When asType yields null for the other object, the ranges are unequal. Otherwise both the
        // starts and the ends must name the same verse.
        VerseRange otherRange = ComparableObject.asType( other, VerseRange.class );
        return otherRange != null && start.sameVerse( otherRange.start ) && end.sameVerse( otherRange.end );
    }
}
