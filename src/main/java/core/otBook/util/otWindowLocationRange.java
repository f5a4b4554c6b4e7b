/*
 * Extends a location range with one more location, firstVnum, which is stored in JSON under
 * "firstVnum" next to "start" and "end". fromJsonWindow first parses the plain range and copies
 * its ends, then reads firstVnum from the same JSON object.
 */
package core.otBook.util;

import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.ReadingLocation;

public class otWindowLocationRange extends otLocationRange {
    public ReadingLocation firstVnum;

    /**
     * Returns null when the base range can't be parsed. A "firstVnum" object that is missing or
     * unparseable leaves the earlier value, which is null unless the parsed base is itself a
     * window range.
     */
    public static otWindowLocationRange fromJsonWindow(JsonObjectWrapper value) {
        otLocationRange base = otLocationRange.fromJson(value);

        if (base != null) {
            otWindowLocationRange newRange = new otWindowLocationRange();

            newRange.start = null;
            newRange.end = null;
            newRange.start = ReadingLocation.convertLocation(ReadingLocation.convertLocation(base.start));

            if (ReadingLocation.convertLocation(base.end) != null) {
                newRange.end = ReadingLocation.convertLocation(ReadingLocation.convertLocation(base.end));
            }

            newRange.firstVnum = null;
            otWindowLocationRange window = asType(base, otWindowLocationRange.class);
            if (window != null) {
                newRange.firstVnum = ReadingLocation.convertLocation(window.firstVnum);
            }

            ReadingLocation loc = null;
            JsonObjectWrapper firstVnumObj = value.getObject("firstVnum");
            if (firstVnumObj != null) {
                loc = ReadingLocation.fromJson(firstVnumObj);
            }
            if (loc != null) {
                newRange.firstVnum = loc;
            }

            return newRange;
        }

        return null;
    }

    @Override
    public final JsonValueNode ToJsonValue() {
        // The superclass result is a JsonObjectWrapper, so firstVnum is added alongside start and
        // end; a null firstVnum is simply omitted.
        JsonObjectWrapper object =
                asType(super.ToJsonValue(), JsonObjectWrapper.class);

        if (firstVnum != null) {
            object.putValue("firstVnum", firstVnum.ToJsonValue());
        }

        return object;
    }
}
