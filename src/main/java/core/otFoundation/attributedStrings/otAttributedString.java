/*
 * Holds a piece of text together with style properties over ranges of it, and converts them to and
 * from a style JSON object whose props array lists each property. Every stored property carries a
 * hash of the text from the start of the text up to the end of its range, computed with HashUtil
 * over the UTF-16LE bytes. FromJson and RestoreUnknownProperties keep a property only when that
 * hash still matches, so styles are dropped once the text before or under them has changed.
 * Properties that otAttributedStringProperty marks as unknown go to a separate list, which
 * GetStyleJson does not write.
 */
package core.otFoundation.attributedStrings;

import core.otFoundation.logging.otLogger;

import java.nio.charset.StandardCharsets;

import unnamed.ComparableObject;
import unnamed.HashUtil;
import unnamed.IndexedSequence;
import unnamed.IntRange2;
import unnamed.JsonArrayList;
import unnamed.JsonObjectWrapper;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.JsonStyleComparator;

public class otAttributedString extends ComparableObject
{
    private String _string;

    /**
     * Known properties in order; the constructor and RestoreUnknownProperties append to this list,
     * and GetStyleJson writes only these.
     */
    private ObjectList2 _properties;

    /**
     * Properties that FromJson parsed as unknown; never null after construction.
     */
    private IndexedSequence _unknownProperties;

    public otAttributedString()
    {
        this(null, null);
    }

    public otAttributedString(String string, IndexedSequence properties)
    {
        this._string = string;
        this._properties = new ObjectList2(otAttributedStringProperty.class);

        // Items are copied into a new list, so later changes to the caller's sequence do not reach
        // this string.
        if(properties != null && properties.Length() > 0) {
            for (Object item : properties) {
                _properties.addItem(item);
            }
        }

        // Default with empty array so unknownProperties is not null
        this._unknownProperties = new ObjectArray(otAttributedStringProperty.class, 0);
    }

    private static final String JSON_KEY_PROPS = "props";
    private static final String JSON_KEY_LOCATION_HASH = "hash";

    // Builds an attributed string from its style JSON; returns null when there is no style JSON
    public static otAttributedString FromJson(JsonObjectWrapper styleJson, String text)
    {
        if (styleJson == null)
            return null;

        OtString ostring = new OtString(text);

        // A missing props array still yields an attributed string, just one with no properties.
        JsonArrayList props = styleJson.getArray(JSON_KEY_PROPS);

        ObjectList2 properties = new ObjectList2(otAttributedStringProperty.class);
        ObjectList2 unknownProperties = new ObjectList2(otAttributedStringProperty.class);

        if (props != null)
        {
            for (int i = 0; i < props.array.length(); i++)
            {
                JsonObjectWrapper jsonObject = props.getObjectAt(i);
                otAttributedStringProperty property = otAttributedStringProperty.FromJson(jsonObject);
                // Entries that the property parser rejects are skipped without logging.
                if (property != null)
                {
                    IntRange2 range = property.GetRange();
                    // Checked first, so the end-offset test and the hash prefix below never work
                    // with a negative length.
                    if (range.length < 0)
                    {
                        otLogger.Instance().LogError(String.format("otAttributedString: discarding string property on range %1$d-%2$d because its range length is negative",
                                                                   range.start, range.getEndOffset()));
                        continue;
                    }

                    // if it doesn't go beyond end of string, it's good
                    if (range.getEndOffset() > ostring.value.length())
                    {
                        int start = range.start;
                        int end = range.getEndOffset();
                        // Used only for the log message; a null substring is shown as a
                        // placeholder.
                        OtString s = ostring.substring(start, ostring.value.length());
                        String sString = s != null ? (String.format("'%1$s'", s.value)) : "<unable to substring>";

                        otLogger.Instance().LogError(String.format("otAttributedString: Discarding string property on range %1$d-%2$d (%3$s) because it goes beyond the string length (%4$d)",
                                                                   start, end, sString, ostring.value.length()));
                        continue;
                    }

                    // discard any that have hash mismatches
                    long humanHash = 0;
                    if (jsonObject != null)
                    {
                        humanHash = jsonObject.getLong(JSON_KEY_LOCATION_HASH);
                    }
                    // Worked case: with text of length 6 and a range ending at 4, the hash covers
                    // the first four characters, so an edit anywhere before offset 4 rejects the
                    // property even when the styled characters are unchanged.
                    OtString rangeString = ostring.substring(0, property.GetRange().getEndOffset());
                    byte[] bytes = rangeString.value.getBytes(StandardCharsets.UTF_16LE);
                    long rangeStringHash = HashUtil.hashBytes(bytes, bytes.length, 0);
                    if (rangeStringHash == humanHash)
                    {
                        // Matching properties are sorted by kind: unknown ones go to the separate
                        // list, and the rest are applied.
                        if (property.IsUnknownProperty())
                            unknownProperties.addItem(property);
                        else
                            properties.addItem(property);
                    }
                    else
                    {
                        OtString s = ostring.substring(range.start, range.getEndOffset());

                        otLogger.Instance().LogError(String.format("otAttributedString: Discarding string property on range %1$d-%2$d ('%3$s') because its hash didn't match", range.start, range.getEndOffset(), s.value));
                    }
                }

            }
        }

        // The constructor leaves the unknown list empty, so it is replaced afterwards.
        otAttributedString result = new otAttributedString(text, properties);
        result._unknownProperties = unknownProperties;
        return result;
    }

    /**
     * Two nulls count as equal. When both are present, they must be equivalent according to
     * JsonStyleComparator. When exactly one is null, they count as equal only if the other has no
     * props or an empty props array, since a missing style and an empty one describe the same
     * unstyled text.
     */
    public static boolean IsStyleJsonEqual(JsonObjectWrapper lhs, JsonObjectWrapper rhs)
    {
        if (lhs != null && rhs != null && !JsonStyleComparator.isEquivalent(lhs, rhs))
            return false;

        if ((lhs != null) != (rhs != null))
        {
            if (lhs == null || rhs == null)
            {
                // They're not actually equal.  Only acceptable solution is if BOTH
                // of them have no properties ("props") defined at all - either an empty
                // array or nothing specified.
                JsonArrayList lhsProps = lhs == null ? null : lhs.getArray(JSON_KEY_PROPS);
                JsonArrayList rhsProps = rhs == null ? null : rhs.getArray(JSON_KEY_PROPS);
                boolean lhsEmpty = lhsProps == null || lhsProps.array.length() <= 0;
                boolean rhsEmpty = rhsProps == null || rhsProps.array.length() <= 0;
                if (lhsEmpty != rhsEmpty)
                    return false;
            }
        }
        return true;
    }
    /**
     * The attributed string properties that belong to this attributed string instance
     */
    public IndexedSequence GetProperties()
    {
        return _properties;
    }

    /**
     * Returns the string
     */
    public String GetString()
    {
        return _string;
    }

    /**
     * Returns this string's properties as JSON, each with the hash of the text up to
     * the end of its range, or null when there are no properties.
     */
    public JsonObjectWrapper GetStyleJson()
    {
        // With no properties the result is null rather than an empty props array, which
        // IsStyleJsonEqual treats as equivalent.
        if (_properties.items.size() == 0)
            return null;

        JsonObjectWrapper result = new JsonObjectWrapper();

        String text = _string;

        OtString oText = new OtString(text);
        JsonArrayList propsArray = new JsonArrayList();

        for (Object obj : _properties.items)
        {
            otAttributedStringProperty oProp = (otAttributedStringProperty)obj;
            JsonObjectWrapper jobj = oProp.AsJson();

            // The hash is recomputed from the current text on every call, so it always reflects
            // the string as stored now; a property whose substring comes back null is left out of
            // the output.
            OtString oRangeStr = oText.substring(0, oProp.GetRange().getEndOffset());
            if (oRangeStr != null)
            {
                byte[] bytes = oRangeStr.value.getBytes(StandardCharsets.UTF_16LE);
                long rangeHash = HashUtil.hashBytes(bytes, bytes.length, 0);
                jobj.putLong(rangeHash, JSON_KEY_LOCATION_HASH);

                propsArray.addValue(jobj);
            }
        }

        result.putArray(JSON_KEY_PROPS, propsArray);

        return result;
    }

    /**
     * The unknown attributed string properties that belong to this attributed string instance
     */
    public IndexedSequence GetUnknownProperties()
    {
        return _unknownProperties;
    }

    /**
     * Returns the length of the string, or 0 when there is none
     */
    public int Length()
    {
        return _string == null ? 0 : _string.length();
    }

    /**
     * Restores those of the given unknown properties whose ranges still fit the string
     * and whose hashes match.
     */
    public void RestoreUnknownProperties(IndexedSequence unknownProperties)
    {
        if (unknownProperties == null || unknownProperties.Length() == 0)
            return;

        String text = _string;
        OtString oText = new OtString(text);
        for (Object obj : unknownProperties)
        {
            otAttributedStringProperty oProp = (otAttributedStringProperty)obj;
            IntRange2 range = oProp.GetRange();
            // Ranges that now run past the end of the text are dropped rather than clipped.
            if (range.getEndOffset() <= oText.value.length())
            {
                JsonObjectWrapper jobj = oProp.AsJson();
                // The expected hash is whatever the property's own JSON holds under the hash key.
                long valueAsHash = jobj.getLong(JSON_KEY_LOCATION_HASH);
                OtString oRangeStr = oText.substring(0, range.getEndOffset());


                byte[] bytes = oRangeStr.value.getBytes(StandardCharsets.UTF_16LE);
                long rangeHash = HashUtil.hashBytes(bytes, bytes.length, 0);
                if (valueAsHash == rangeHash)
                    _properties.addItem(obj);
            }
        }
    }
}
