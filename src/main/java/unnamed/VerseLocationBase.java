/*
 * Base for a verse-numbering scheme: subclasses supply navigation and per-book counts, while
 * static helpers turn integer book numbers into localized names and abbreviations. Numbers 1–96
 * map to fixed English names, 200–207 to single letters, and 210–232 to introductory and closing
 * sections. Each English form becomes a lowercase resource key that StringResources.localizer
 * resolves. getLocationsInRange walks from a start to an end location by calling the subclass's
 * advance, and getRanges folds that walk into runs of consecutive verses.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

public abstract class VerseLocationBase extends ComparableObject
{
    public VerseLocationBase()
    {
    }

    /**
     * Of these abstract members, only advance is called by code in this class.
     */
    public abstract boolean hasPrevious();

    public abstract boolean hasNextBook();

    public abstract boolean containsLocation(otVerseLocation locatn);

    /**
     * getLocationsInRange relies on this changing the given location in place and returning false
     * when there is nothing further; that walk stops on false or once the location passes the end,
     * so returning true without moving would never end it.
     */
    public abstract boolean advance(otVerseLocation locatn);

    public abstract int getLastVerse(int i);

    public abstract int getFirstVerse(int i);

    public abstract int getChapterCount(int i, int j);

    public abstract int getVerseCount(int i, int j);

    /**
     * Short label for a book number: below 200 it is the decimal number (5 gives "5"); from 200 up
     * it is the localized special abbreviation, e.g. 220 looks up bible_special_abbr_intro, and
     * unlisted values such as 208 give an empty string.
     */
    public static String getBookTitle(int i)
    {
        if(i >= 200)
        {
            return getSpecialAbbreviation(i, false);
        } else
        {
            MutableText temp = new MutableText();
            temp.appendInt(i);
            return temp.buffer.toString();
        }
    }

    /**
     * Localized full name of a book; numbers the switch does not list, including 0 and 97–199,
     * fall through to getSpecialBookName.
     */
    public static String getBookName(int i)
    {
        String s = null;
        switch(i)
        {
        // Cases 1–66 run Genesis through Revelation in the usual Protestant canon order.
        case 1: // '\001'
            s = "Genesis";
            break;

        case 2: // '\002'
            s = "Exodus";
            break;

        case 3: // '\003'
            s = "Leviticus";
            break;

        case 4: // '\004'
            s = "Numbers";
            break;

        case 5: // '\005'
            s = "Deuteronomy";
            break;

        case 6: // '\006'
            s = "Joshua";
            break;

        case 7: // '\007'
            s = "Judges";
            break;

        case 8: // '\b'
            s = "Ruth";
            break;

        case 9: // '\t'
            s = "1 Samuel";
            break;

        case 10: // '\n'
            s = "2 Samuel";
            break;

        case 11: // '\013'
            s = "1 Kings";
            break;

        case 12: // '\f'
            s = "2 Kings";
            break;

        case 13: // '\r'
            s = "1 Chronicles";
            break;

        case 14: // '\016'
            s = "2 Chronicles";
            break;

        case 15: // '\017'
            s = "Ezra";
            break;

        case 16: // '\020'
            s = "Nehemiah";
            break;

        case 17: // '\021'
            s = "Esther";
            break;

        case 18: // '\022'
            s = "Job";
            break;

        case 19: // '\023'
            s = "Psalms";
            break;

        case 20: // '\024'
            s = "Proverbs";
            break;

        case 21: // '\025'
            s = "Ecclesiastes";
            break;

        case 22: // '\026'
            s = "Song of Songs";
            break;

        case 23: // '\027'
            s = "Isaiah";
            break;

        case 24: // '\030'
            s = "Jeremiah";
            break;

        case 25: // '\031'
            s = "Lamentations";
            break;

        case 26: // '\032'
            s = "Ezekiel";
            break;

        case 27: // '\033'
            s = "Daniel";
            break;

        case 28: // '\034'
            s = "Hosea";
            break;

        case 29: // '\035'
            s = "Joel";
            break;

        case 30: // '\036'
            s = "Amos";
            break;

        case 31: // '\037'
            s = "Obadiah";
            break;

        case 32: // ' '
            s = "Jonah";
            break;

        case 33: // '!'
            s = "Micah";
            break;

        case 34: // '"'
            s = "Nahum";
            break;

        case 35: // '#'
            s = "Habakkuk";
            break;

        case 36: // '$'
            s = "Zephaniah";
            break;

        case 37: // '%'
            s = "Haggai";
            break;

        case 38: // '&'
            s = "Zechariah";
            break;

        case 39: // '\''
            s = "Malachi";
            break;

        case 40: // '('
            s = "Matthew";
            break;

        case 41: // ')'
            s = "Mark";
            break;

        case 42: // '*'
            s = "Luke";
            break;

        case 43: // '+'
            s = "John";
            break;

        case 44: // ','
            s = "Acts";
            break;

        case 45: // '-'
            s = "Romans";
            break;

        case 46: // '.'
            s = "1 Corinthians";
            break;

        case 47: // '/'
            s = "2 Corinthians";
            break;

        case 48: // '0'
            s = "Galatians";
            break;

        case 49: // '1'
            s = "Ephesians";
            break;

        case 50: // '2'
            s = "Philippians";
            break;

        case 51: // '3'
            s = "Colossians";
            break;

        case 52: // '4'
            s = "1 Thessalonians";
            break;

        case 53: // '5'
            s = "2 Thessalonians";
            break;

        case 54: // '6'
            s = "1 Timothy";
            break;

        case 55: // '7'
            s = "2 Timothy";
            break;

        case 56: // '8'
            s = "Titus";
            break;

        case 57: // '9'
            s = "Philemon";
            break;

        case 58: // ':'
            s = "Hebrews";
            break;

        case 59: // ';'
            s = "James";
            break;

        case 60: // '<'
            s = "1 Peter";
            break;

        case 61: // '='
            s = "2 Peter";
            break;

        case 62: // '>'
            s = "1 John";
            break;

        case 63: // '?'
            s = "2 John";
            break;

        case 64: // '@'
            s = "3 John";
            break;

        case 65: // 'A'
            s = "Jude";
            break;

        case 66: // 'B'
            s = "Revelation";
            break;

        // Cases 67–96 cover deuterocanonical books, further apocrypha and variant text forms such
        // as Joshua A or Daniel Theodotion, each with its own key.
        case 67: // 'C'
            s = "Tobit";
            break;

        case 68: // 'D'
            s = "Judith";
            break;

        case 69: // 'E'
            s = "Additions to Esther";
            break;

        case 70: // 'F'
            s = "Wisdom of Solomon";
            break;

        case 71: // 'G'
            s = "Sirach";
            break;

        case 72: // 'H'
            s = "Baruch";
            break;

        case 73: // 'I'
            s = "Letter of Jeremiah";
            break;

        case 74: // 'J'
            s = "Prayer of Azariah";
            break;

        case 75: // 'K'
            s = "Susanna";
            break;

        case 76: // 'L'
            s = "Bel and the Dragon";
            break;

        case 77: // 'M'
            s = "1 Maccabees";
            break;

        case 78: // 'N'
            s = "2 Maccabees";
            break;

        case 79: // 'O'
            s = "1 Esdras";
            break;

        case 80: // 'P'
            s = "Prayer of Manasseh";
            break;

        case 81: // 'Q'
            s = "Psalm 151";
            break;

        case 82: // 'R'
            s = "3 Maccabees";
            break;

        case 83: // 'S'
            s = "2 Esdras";
            break;

        case 84: // 'T'
            s = "4 Maccabees";
            break;

        case 85: // 'U'
            s = "Additions to Daniel";
            break;

        case 86: // 'V'
            s = "Odes of Solomon";
            break;

        case 87: // 'W'
            s = "Psalms of Solomon";
            break;

        case 88: // 'X'
            s = "Joshua A";
            break;

        case 89: // 'Y'
            s = "Judges B";
            break;

        case 90: // 'Z'
            s = "Daniel Theodotion";
            break;

        case 91: // '['
            s = "Tobit S";
            break;

        case 92: // '\\'
            s = "Susanna Theodotion";
            break;

        case 93: // ']'
            s = "Bel and the Dragon Theodotion";
            break;

        case 94: // '^'
            s = "3 Esdras";
            break;

        case 95: // '_'
            s = "4 Esdras";
            break;

        case 96: // '`'
            s = "Laodiceans";
            break;

        // getSpecialBookName in turn ends in getSpecialAbbreviation, so 230 gives the localized
        // Introduction, 200 gives the raw letter A and 150 gives an empty string.
        default:
            return getSpecialBookName(i);
        }
        // The key is built by lowercasing, replacing spaces with underscores and prefixing bible_:
        // Song of Songs becomes bible_song_of_songs, and 1 Samuel becomes bible_1_samuel. The
        // localized value for that key is returned.
        MutableText sb = new MutableText(s);
        sb.toLowerCaseText();
        sb.replaceAll2(" ", "_", false);
        sb.insertAt(0, "bible_");
        String str = sb.buffer.toString();
        str = StringResources.localizer.getStringResource(str);
        return str;
    }

    /**
     * Abbreviation for a book: with flag true the raw English form is returned (43 gives Jn), with
     * flag false the localized one; for unlisted numbers the flag is passed on unchanged.
     */
    public static String getBookAbbreviation(int i, boolean flag)
    {
        String s = null;
        switch(i)
        {
        case 1: // '\001'
            s = "Gen";
            break;

        case 2: // '\002'
            s = "Exo";
            break;

        case 3: // '\003'
            s = "Lev";
            break;

        case 4: // '\004'
            s = "Num";
            break;

        case 5: // '\005'
            s = "Deu";
            break;

        case 6: // '\006'
            s = "Jos";
            break;

        case 7: // '\007'
            s = "Judg";
            break;

        case 8: // '\b'
            s = "Rth";
            break;

        case 9: // '\t'
            s = "1Sa";
            break;

        case 10: // '\n'
            s = "2Sa";
            break;

        case 11: // '\013'
            s = "1Ki";
            break;

        case 12: // '\f'
            s = "2Ki";
            break;

        case 13: // '\r'
            s = "1Ch";
            break;

        case 14: // '\016'
            s = "2Ch";
            break;

        case 15: // '\017'
            s = "Eza";
            break;

        case 16: // '\020'
            s = "Neh";
            break;

        case 17: // '\021'
            s = "Est";
            break;

        case 18: // '\022'
            s = "Job";
            break;

        case 19: // '\023'
            s = "Psa";
            break;

        case 20: // '\024'
            s = "Pro";
            break;

        case 21: // '\025'
            s = "Ecc";
            break;

        case 22: // '\026'
            s = "SS";
            break;

        case 23: // '\027'
            s = "Isa";
            break;

        case 24: // '\030'
            s = "Jer";
            break;

        case 25: // '\031'
            s = "Lam";
            break;

        case 26: // '\032'
            s = "Ezk";
            break;

        case 27: // '\033'
            s = "Dan";
            break;

        case 28: // '\034'
            s = "Hos";
            break;

        case 29: // '\035'
            s = "Joe";
            break;

        case 30: // '\036'
            s = "Amo";
            break;

        case 31: // '\037'
            s = "Obd";
            break;

        case 32: // ' '
            s = "Jon";
            break;

        case 33: // '!'
            s = "Mic";
            break;

        case 34: // '"'
            s = "Nah";
            break;

        case 35: // '#'
            s = "Hab";
            break;

        case 36: // '$'
            s = "Zep";
            break;

        case 37: // '%'
            s = "Hag";
            break;

        case 38: // '&'
            s = "Zch";
            break;

        case 39: // '\''
            s = "Mal";
            break;

        case 40: // '('
            s = "Mat";
            break;

        case 41: // ')'
            s = "Mar";
            break;

        case 42: // '*'
            s = "Luk";
            break;

        case 43: // '+'
            s = "Jn";
            break;

        case 44: // ','
            s = "Act";
            break;

        case 45: // '-'
            s = "Rom";
            break;

        case 46: // '.'
            s = "1Co";
            break;

        case 47: // '/'
            s = "2Co";
            break;

        case 48: // '0'
            s = "Gal";
            break;

        case 49: // '1'
            s = "Eph";
            break;

        case 50: // '2'
            s = "Phi";
            break;

        case 51: // '3'
            s = "Col";
            break;

        case 52: // '4'
            s = "1Th";
            break;

        case 53: // '5'
            s = "2Th";
            break;

        case 54: // '6'
            s = "1Ti";
            break;

        case 55: // '7'
            s = "2Ti";
            break;

        case 56: // '8'
            s = "Tit";
            break;

        case 57: // '9'
            s = "Phm";
            break;

        case 58: // ':'
            s = "Heb";
            break;

        case 59: // ';'
            s = "Jam";
            break;

        case 60: // '<'
            s = "1Pe";
            break;

        case 61: // '='
            s = "2Pe";
            break;

        case 62: // '>'
            s = "1Jo";
            break;

        case 63: // '?'
            s = "2Jo";
            break;

        case 64: // '@'
            s = "3Jo";
            break;

        case 65: // 'A'
            s = "Jud";
            break;

        case 66: // 'B'
            s = "Rev";
            break;

        case 67: // 'C'
            s = "Tob";
            break;

        case 68: // 'D'
            s = "Jdt";
            break;

        case 69: // 'E'
            s = "Add";
            break;

        case 70: // 'F'
            s = "Wis";
            break;

        case 71: // 'G'
            s = "Sir";
            break;

        case 72: // 'H'
            s = "Bar";
            break;

        case 73: // 'I'
            s = "Let";
            break;

        case 74: // 'J'
            s = "Azar";
            break;

        case 75: // 'K'
            s = "Sus";
            break;

        case 76: // 'L'
            s = "Bel";
            break;

        case 77: // 'M'
            s = "1Mac";
            break;

        case 78: // 'N'
            s = "2Mac";
            break;

        case 79: // 'O'
            s = "1Esd";
            break;

        case 80: // 'P'
            s = "Man";
            break;

        case 81: // 'Q'
            s = "P151";
            break;

        case 82: // 'R'
            s = "3Mac";
            break;

        case 83: // 'S'
            s = "2Esd";
            break;

        case 84: // 'T'
            s = "4Mac";
            break;

        case 85: // 'U'
            s = "ADa";
            break;

        case 86: // 'V'
            s = "Ode";
            break;

        case 87: // 'W'
            s = "Sol";
            break;

        case 88: // 'X'
            s = "JosA";
            break;

        case 89: // 'Y'
            s = "JdgB";
            break;

        case 90: // 'Z'
            s = "DanT";
            break;

        case 91: // '['
            s = "TobS";
            break;

        case 92: // '\\'
            s = "SusT";
            break;

        case 93: // ']'
            s = "BelT";
            break;

        case 94: // '^'
            s = "3Esd";
            break;

        case 95: // '_'
            s = "4Esd";
            break;

        case 96: // '`'
            s = "Lao";
            break;

        default:
            return getSpecialAbbreviation(i, flag);
        }
        if(flag) {
            return s;
        }
        // No spaces are replaced here, and none of the listed abbreviations contain one; 22 looks
        // up bible_abbr_ss. The prefix keeps book 20 (Pro) apart from section 224, which also
        // abbreviates to Pro but looks up bible_special_abbr_pro.
        MutableText sb = MutableText.format("bible_abbr_%1$s", new Object[] {
            s
        });
        sb.toLowerCaseText();
        String str = sb.buffer.toString();
        str = StringResources.localizer.getStringResource(str);
        return str;
    }

    /**
     * True for exactly nine numbers: 210, 220–224 and 230–232. The lettered numbers 200–207 are
     * not counted, even though getSpecialAbbreviation names them.
     */
    public static boolean isSpecialBook(int i)
    {
        switch(i)
        {
        case 220: 
        case 221: 
        case 222: 
        case 223: 
        case 224: 
        case 230: 
        case 231: 
        case 232: 
        case 210: 
            return true;
        }
        return false;
    }

    /**
     * Maps 210, 220, 221 and 222 to 0 and returns every other number unchanged, including the
     * special sections 223, 224 and 230–232.
     */
    public static int getStandardBook(int i)
    {
        switch(i)
        {
        case 220: 
        case 221: 
        case 222: 
        case 210: 
            return 0;
        }
        return i;
    }

    /**
     * Uses a different set from getStandardBook: 220, 221, 222 and 224 become 0, while 210 and 223
     * come back unchanged, so 210 gives 0 there but 210 here.
     */
    public static int getStandardChapterBook(int i)
    {
        switch(i)
        {
        case 220: 
        case 221: 
        case 222: 
        case 224: 
            return 0;
        }
        return i;
    }

    /**
     * Localized name of a special section; several numbers share one label, e.g. 210, 220 and 230
     * all give Introduction.
     */
    public static String getSpecialBookName(int i)
    {
        String s = null;
        switch(i)
        {
        case 210: 
        case 220: 
        case 230: 
            s = "Introduction";
            break;

        case 221: 
        case 231: 
            s = "Preface";
            break;

        case 222: 
        case 232: 
            s = "Outline";
            break;

        case 223: 
            s = "End Matter";
            break;

        case 224: 
            s = "Prologue";
            break;

        // Anything else, including 200–207, gets the unlocalized abbreviation, a letter or an
        // empty string.
        default:
            return getSpecialAbbreviation(i, false);
        }
        // The key is bible_special_ plus the lowercased label with underscores, so 223 End Matter
        // looks up bible_special_end_matter.
        MutableText sb = MutableText.format("bible_special_%1$s", new Object[] {
            s
        });
        sb.toLowerCaseText();
        sb.replaceAll2(" ", "_", false);
        String str = sb.buffer.toString();
        str = StringResources.localizer.getStringResource(str);
        return str;
    }

    /**
     * Abbreviation for numbers from 200 up; unknown numbers give an empty string rather than null,
     * which getBookTitle and getSpecialBookName pass straight through.
     */
    public static String getSpecialAbbreviation(int i, boolean flag)
    {
        String s = null;
        switch(i)
        {
        // The lettered numbers 200–207 return A to H directly, ignoring the flag and skipping
        // localization.
        case 200: 
            return "A";

        case 201: 
            return "B";

        case 202: 
            return "C";

        case 203: 
            return "D";

        case 204: 
            return "E";

        case 205: 
            return "F";

        case 206: 
            return "G";

        case 207: 
            return "H";

        case 210: 
        case 220: 
        case 230: 
            s = "Intro";
            break;

        case 221: 
        case 231: 
            s = "Pre";
            break;

        case 222: 
        case 232: 
            s = "OL";
            break;

        case 223: 
            s = "EM";
            break;

        case 224: 
            s = "Pro";
            break;

        default:
            return "";
        }
        // flag true gives the English short form; otherwise bible_special_abbr_ plus the lowercase
        // form is looked up, e.g. 222 looks up bible_special_abbr_ol.
        if(flag) {
            return s;
        }
        MutableText sb = MutableText.format("bible_special_abbr_%1$s", new Object[] {
            s
        });
        sb.toLowerCaseText();
        String str = sb.buffer.toString();
        str = StringResources.localizer.getStringResource(str);
        return str;
    }

    /**
     * Groups the locations between the bounds into ranges of consecutive verses; locatn2 holds the
     * start of the open run, and each item is compared with the one before it. Example: Gen 1:1,
     * 1:2, 1:3, 1:5 gives 1:1–1:3 and 1:5–1:5. An empty walk gives an empty list.
     */
    public final ElementList getRanges(otVerseLocation locatn, otVerseLocation locatn1)
    {
        ElementList list = getLocationsInRange(locatn, locatn1);
        ElementList results = new ElementList();
        if(list.items.size() > 0)
        {
            otVerseLocation locatn2 = (otVerseLocation)list.getItem(0L);
            int i = list.items.size();
            // A single location becomes a range that starts and ends on itself.
            if(i == 1)
            {
                otLocationRange range = new otLocationRange((ReadingLocation)list.getItem(0L), (ReadingLocation)list.getItem(0L));
                results.add(range);
                return results;
            }
            for(int j = 1; j < i; j++)
            {
                otVerseLocation locatn3 = (otVerseLocation)list.getItem(j);
                otVerseLocation locatn4 = (otVerseLocation)list.getItem(j - 1);
                // Consecutive means same book, same chapter and verse one higher, so a chapter
                // change such as 1:31 to 2:1 always starts a new run.
                if(locatn3.verse != locatn4.verse + 1 || locatn3.chapter != locatn4.chapter || locatn3.book != locatn4.book)
                {
                    otLocationRange range1 = new otLocationRange(locatn2, locatn4);
                    results.add(range1);
                    // A break on the last item closes the old run and gives that item its own
                    // one-verse range, since the loop ends before it could be closed.
                    if(j == i - 1)
                    {
                        otLocationRange range2 = new otLocationRange(locatn3, locatn3);
                        results.add(range2);
                    }
                    locatn2 = locatn3;
                } else
                if(j == i - 1)
                {
                    otLocationRange range3 = new otLocationRange(locatn2, locatn3);
                    results.add(range3);
                }
            }

        }
        return results;
    }

    /**
     * Lists each location from locatn to locatn1 inclusive, as produced by the subclass's advance.
     * A null bound, or a start after the end, gives an empty list; if advance steps one verse,
     * 3:16 to 3:18 yields 3:16, 3:17 and 3:18, then stops when 3:19 compares past the end.
     */
    public ElementList getLocationsInRange(otVerseLocation locatn, otVerseLocation locatn1)
    {
        ElementList results = new ElementList();
        if(locatn == null || locatn1 == null) {
            return results;
        }
        // Walks a fresh copy, so the caller's start location is not changed by advance.
        otVerseLocation locatn2 = new otVerseLocation(locatn.book, locatn.chapter, locatn.verse);
        do
        {
            // Checked before adding, so a location that advance moves outside either bound ends
            // the walk without being listed.
            if(locatn2.compareLocation(locatn) < 0L || locatn2.compareLocation(locatn1) > 0L) {
                return results;
            }
            // Stores a copy because locatn2 keeps changing in place; adding it directly would
            // leave every entry pointing at the same object.
            otVerseLocation locatn3 = otVerseLocation.copy(locatn2);
            results.add(locatn3);
            // Ends the walk when advance reports no further location, even if the end bound has
            // not been reached.
            if(!advance(locatn2)) {
                return results;
            }
        } while(true);
    }
}
