/*
 * Represents a span of reading locations as a required start and an optional end, where a null end
 * leaves the span open. Ranges are read from and written to JSON objects under the keys "start"
 * and "end"; a null end is omitted on write and read back as null. For Android parcels,
 * writeToParcel writes start then end, and CREATOR reads them back in that order and rejects a
 * parcel without a start. toDisplayString formats the ends as a verse reference, and contains
 * tests a verse against them.
 */
package core.otBook.util;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otVerseLocation;

import unnamed.BaseRecord;
import unnamed.JsonConvertible;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.MutableText;
import unnamed.OtString;
import unnamed.ReadingLocation;
import unnamed.VerseLocationBase;

public class otLocationRange extends BaseRecord
        implements Parcelable, JsonConvertible {
    public ReadingLocation start;
    /**
     * Upper bound; null means the range has no end, which contains treats as unbounded and
     * ToJsonValue leaves out.
     */
    public ReadingLocation end;

    /**
     * The default range starts at an ePub location built from three zeros and has no end.
     */
    public otLocationRange() {
        this.start = new otEPubLocation(0L, 0L, 0L);
        this.end = null;
    }

    /**
     * Both ends are stored as returned by ReadingLocation.convertLocation rather than as passed;
     * fromJson passes a null end here for an open range.
     */
    public otLocationRange(ReadingLocation start, ReadingLocation end) {
        this.start = ReadingLocation.convertLocation(start);
        this.end = ReadingLocation.convertLocation(end);
    }

    /**
     * Returns null when the "start" object is missing or ReadingLocation.fromJson can't build a
     * location from it. A missing "end" only gives an open range, so an object holding just
     * "start" yields a range whose end is null.
     */
    public static otLocationRange fromJson(JsonObjectWrapper root) {
        JsonObjectWrapper startObj = root.getObject("start");
        JsonObjectWrapper endObj = root.getObject("end");
        if (startObj != null) {
            ReadingLocation start = ReadingLocation.fromJson(startObj);
            ReadingLocation end = (endObj != null) ? ReadingLocation.fromJson(endObj) : null;
            if (start != null) {
                return new otLocationRange(start, end);
            }
        }
        return null;
    }

    /**
     * Builds a verse reference from the verse locations of both ends. When both exist and differ,
     * the first field that differs picks the format. Different books print each end's own display
     * string joined by " - ". The same book with different chapters prints the book name (or its
     * abbreviation when fullName is false), then chapter:verse - chapter:verse. The same chapter
     * prints book chapter:verse-verse. Equal ends, or a missing end verse, give only the start's
     * display string, and a missing start verse gives empty text.
     */
    public final OtString toDisplayString(boolean fullName) {
        MutableText buf = new MutableText();

        otVerseLocation loc1 = (start != null) ? start.getVerseLocation() : null;
        otVerseLocation loc2 = (end != null) ? end.getVerseLocation() : null;

        if (loc1 != null && loc2 != null && !loc1.IsEqual(loc2)) {
            int bnum1 = loc1.book;
            int chap1 = loc1.chapter;
            int vnum1 = loc1.verse;

            int bnum2 = loc2.book;
            int chap2 = loc2.chapter;
            int vnum2 = loc2.verse;

            if (bnum1 != bnum2) {
                buf.appendOTString(loc1.toDisplayString(fullName));
                buf.appendString(" - ");
                buf.appendOTString(loc2.toDisplayString(fullName));
            } else if (chap1 != chap2) {
                buf.appendString(
                        fullName
                                ? VerseLocationBase.getBookName(bnum1)
                                : VerseLocationBase.getBookAbbreviation(bnum1, false));
                buf.appendString(" ");
                buf.appendString(VerseLocationBase.getBookTitle(chap1));
                // The ":verse" part is added only while the chapter value is below 200; otherwise
                // the start shows as book and chapter alone.
                if (chap1 < 200) {
                    buf.appendString(":");
                    buf.appendString(VerseLocationBase.getBookTitle(vnum1));
                }
                buf.appendString(" - ");
                buf.appendString(VerseLocationBase.getBookTitle(chap2));
                // The end's ":verse" part is gated on the end verse value being below 200.
                if (vnum2 < 200) {
                    buf.appendString(":");
                    buf.appendString(VerseLocationBase.getBookTitle(vnum2));
                }
            } else if (vnum1 != vnum2) {
                buf.appendString(
                        fullName
                                ? VerseLocationBase.getBookName(bnum1)
                                : VerseLocationBase.getBookAbbreviation(bnum1, false));
                buf.appendString(" ");
                buf.appendString(VerseLocationBase.getBookTitle(chap1));
                // With a chapter value of 200 or more nothing follows the chapter, so the verse
                // span does not appear in the text.
                if (chap1 < 200) {
                    buf.appendString(":");
                    buf.appendString(VerseLocationBase.getBookTitle(vnum1));
                    buf.appendString("-");
                    buf.appendString(VerseLocationBase.getBookTitle(vnum2));
                }
            }
        } else if (loc1 != null) {
            buf.appendOTString(loc1.toDisplayString(fullName));
        }

        return new OtString(buf);
    }

    /**
     * Check to see if a verse is in the range &lt;self&gt;<br>
     *
     * @param loc The verse to test for inclusion
     * @return true range includes the passed loc
     */
    public final boolean contains(otVerseLocation loc) {
        // Both bounds are inclusive and compared with CompareToObject. With no end, every location
        // at or after start matches; with no start the result is false whatever loc is.
        boolean inRange = false;

        if (start != null && end != null) {
            inRange = loc.CompareToObject(start) >= 0 && loc.CompareToObject(end) <= 0;
        } else if (start != null) {
            inRange = loc.CompareToObject(start) >= 0;
        }

        return inRange;
    }

    @Override
    public JsonValueNode ToJsonValue() {
        // Null ends are left out of the object. fromJson reads a missing end back as an open range
        // and a missing start as no range at all.
        JsonObjectWrapper jsonObject = new JsonObjectWrapper();

        if (start != null) {
            jsonObject.putValue("start", start.ToJsonValue());
        }
        if (end != null) {
            jsonObject.putValue("end", end.ToJsonValue());
        }

        return jsonObject;
    }

    /* **********************************************************************/
    /* Parcelable                                                           */
    /* **********************************************************************/

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Both ends must be Parcelable, or this throws before anything is written; a null end is
     * written as null so an open range stays open.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Parcelable startP = null;
        if (start instanceof Parcelable) {
            startP = (Parcelable) start;
        } else {
            throw new RuntimeException(
                    "Can't write class " + start.getClass() + " to parcel");
        }

        Parcelable endP = null;
        if (end instanceof Parcelable) {
            endP = (Parcelable) end;
        } else if (end != null) {
            throw new RuntimeException(
                    "Can't write class " + end.getClass() + " to parcel");
        }

        // Order matters: CREATOR reads start first and end second, so a null end written here
        // comes back as null.
        dest.writeParcelable(startP, flags);
        dest.writeParcelable(endP, flags);
    }

    // This field is needed for Android to be able to
    // re-create the object from a parcel
    public static final Parcelable.Creator<otLocationRange> CREATOR =
            new Parcelable.Creator<otLocationRange>() {
                // Reads the start and end locations back from the parcel.
                public otLocationRange createFromParcel(Parcel in) {
                    // The int constructor leaves both fields unset and skips the default ePub
                    // start, since both are overwritten from the parcel next.
                    otLocationRange loc = new otLocationRange(0);

                    // This class's loader is passed so the parcel can instantiate the concrete
                    // location types stored in it.
                    loc.start = in.readParcelable(otLocationRange.class.getClassLoader());
                    loc.end = in.readParcelable(otLocationRange.class.getClassLoader());

                    // A parcel missing the start is rejected; a null end means an open range.
                    if (loc.start == null) {
                        throw new IllegalArgumentException(
                                "Parcel in didn't contain a start location");
                    }

                    return loc;
                }

                public otLocationRange[] newArray(int size) {
                    return new otLocationRange[size];
                }
            };

    // Creates a range with no locations set.
    public otLocationRange(int ignored) {}
}
