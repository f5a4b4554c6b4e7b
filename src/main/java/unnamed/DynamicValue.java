/*
 * Stores one value tagged by type and converts it on demand, caching the long, double or string
 * form so later reads of the same form skip the conversion. Each setter changes the tag and clears
 * the other cached forms, so a cache flag stays true only for a form derived from the current
 * value.
 */
package unnamed;

/**
 * Holds a single value that can be read as a long, double or string, converting and caching between them.
 */
public class DynamicValue extends ComparableObject {
    public String label = "";
    // 1 = long, 2 = double, 3 = string, 5 = null
    public int type = 0;

    public double doubleValue;
    public boolean doubleCached;
    public long longValue;
    public boolean longCached;
    public String stringValue;
    public boolean stringCached;
    public ByteStore2 dataValue;

    public final double getDouble() {
        switch (this.type) {
            case 1:
                return this.longValue;
            case 2:
                return this.doubleValue;
            case 3:
                // A numeric string is parsed at most once, so "2.5" caches 2.5. An empty or
                // non-numeric string returns -1.0 without caching and is parsed again on every
                // call.
                if (this.doubleCached) {
                    return this.doubleValue;
                }
                String str = this.stringValue;
                DoubleValue doubleValueOf = null;
                if (str != null) {
                    OtString otString = new OtString(str);
                    if (otString.value.length() != 0 && otString.isNumeric()) {
                        doubleValueOf = new DoubleValue(otString.toDouble());
                    }
                }
                if (doubleValueOf != null) {
                    this.doubleValue = doubleValueOf.value;
                    this.doubleCached = true;
                    return this.doubleValue;
                }
                return -1.0d;
            // Type 4 and unknown tags read as -1.0, while a null reads as 0.0.
            case 4:
            default:
                return -1.0d;
            case 5:
                return 0.0d;
        }
    }

    public final long getLong() {
        switch (this.type) {
            case 1:
                return this.longValue;
            case 2:
                // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
                return (long) this.doubleValue;
            case 3:
                if (this.longCached) {
                    return this.longValue;
                }
                String str = this.stringValue;
                LongValue longValueObject = null;
                if (str != null) {
                    longValueObject = new OtString(str).toLongObject();
                }
                if (longValueObject != null) {
                    this.longValue = longValueObject.value;
                    this.longCached = true;
                    return this.longValue;
                }
                // A string that does not parse returns -1 without caching, and a string holding
                // "-1" also returns -1, so callers cannot tell the two apart.
                return -1L;
            case 4:
            default:
                return -1L;
            case 5:
                return 0L;
        }
    }

    public final String getString() {
        if (!this.stringCached) {
            // Once built, the string stays cached until a setter clears it. A long 42 becomes
            // "42", a double 0.5 becomes "0.5000000000000000" with sixteen decimals in the default
            // locale, and a null stays null.
            this.stringValue = null;
            switch (this.type) {
                case 1:
                    String text = "%1$d";
                    this.stringValue = String.format(text, this.longValue);
                    break;
                case 2:
                    String text2 = "%1$.16f";
                    this.stringValue = String.format(text2, this.doubleValue);
                    break;
                case 3:
                default:
                    this.stringValue = "";
                    break;
                case 4:
                    this.stringValue = "";
                    break;
                case 5:
                    break;
            }
            this.stringCached = true;
        }
        return this.stringValue;
    }

    public final boolean isNull() {
        return this.type == 5;
    }

    public final void setDouble(double d) {
        this.type = 2;
        this.doubleValue = d;
        this.doubleCached = true;
        this.longValue = 0L;
        this.longCached = false;
        this.dataValue = null;
        this.stringValue = null;
        this.stringCached = false;
    }
    public final void setLong(long j) {
        this.type = 1;
        this.longValue = j;
        this.longCached = true;
        this.dataValue = null;
        this.doubleValue = 0;
        this.doubleCached = false;
        this.stringValue = null;
        this.stringCached = false;
    }

    public final void setString(String str) {
        // Passing the same string reference that is already cached does nothing and leaves the
        // type unchanged, even when getString produced that string from a long or a double.
        if (this.stringCached && str == this.stringValue) {
            return;
        }
        this.type = 3;
        this.stringValue = str;
        this.stringCached = true;
        this.doubleValue = 0;
        this.doubleCached = false;
        this.longValue = 0L;
        this.longCached = false;
        this.dataValue = null;
    }

    public final void setNull() {
        // Repeated calls on a value that is already null change nothing.
        if (this.type != 5) {
            this.type = 5;
            this.dataValue = null;
            this.doubleValue = 0;
            this.doubleCached = false;
            this.longValue = 0L;
            this.longCached = false;
            this.stringValue = null;
            this.stringCached = false;
        }
    }
}
