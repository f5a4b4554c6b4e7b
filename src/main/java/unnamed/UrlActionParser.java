/*
 * Reads a URL split into path tokens and stores named parameters as long, double or string values
 * in a ValueHashTable. parseUrlType maps the token after index n to an action code and pulls the
 * parameters that follow. getLong and getString read the values table back and convert between the
 * three stored types.
 */
package unnamed;

public class UrlActionParser extends ComparableObject {
    public ValueHashTable params;
    public int mode;
    public ValueHashTable values;
    public UrlActionParser(){
        this.mode=0;
        this.values=null;
    }

    /**
     * Stores token n under name s: a long if it parses as one, else a double if numeric, else a
     * string. It returns false, storing nothing, when n is past the end of the list.
     */
    public static boolean putParam(final int n, final String s, final ElementList list, final ValueHashTable valueHashTable) {
        if (n < list.items.size()) {
            final OtString otString = (OtString)list.getItem(n);
            if (StringUtil.isLong(otString)) {
                valueHashTable.putString(s, new LongValue(FormatUtils.parseLeadingLong(otString.value)));
            }
            else if (otString.isNumeric()) {
                valueHashTable.putString(s, new DoubleValue(otString.toDouble()));
            }
            else {
                valueHashTable.putString(s, new OtString(StringUtil.toMutableText(otString)));
            }
            return true;
        }
        return false;
    }

    /**
     * Example: tokens ["x", "product", "123"] with n 0 select "product", store PRODUCT_ID as long
     * 123 and return 6. The parameter is stored only if present, yet the code is returned anyway.
     * No token after n returns 5, and an unrecognized token returns 0.
     */
    public static int parseUrlType(final int n, final ElementList list, final ValueHashTable valueHashTable) {
        final int n2 = n + 1;
        if (n2 < list.items.size()) {
            final OtString otString = (OtString)list.getItem(n2);
            if (otString.equalsWithCase("product", false)) {
                putParam(n + 2, "PRODUCT_ID", list, valueHashTable);
                return 6;
            }
            if (otString.equalsWithCase("author", false)) {
                putParam(n + 2, "AUTHOR_ID", list, valueHashTable);
                return 10;
            }
            if (otString.equalsWithCase("publisher", false)) {
                putParam(n + 2, "PUBLISHER_ID", list, valueHashTable);
                return 11;
            }
            if (otString.equalsWithCase("cat", false)) {
                putParam(n + 2, "CATEGORY_ID", list, valueHashTable);
                return 7;
            }
            if (otString.equalsWithCase("subscription", false)) {
                // "subscription/learn_more/F" stores FLAVOR F and returns 9; "subscription/F"
                // stores F and returns 8.
                final int n3 = n + 2;
                if (n3 < list.items.size() && ((OtString)list.getItem(n3)).equalsWithCase("learn_more", false)) {
                    putParam(n + 3, "FLAVOR", list, valueHashTable);
                    return 9;
                }
                putParam(n3, "FLAVOR", list, valueHashTable);
                return 8;
            }
            else {
                if (otString.equalsWithCase("giveaway", false)) {
                    // The token after "giveaway" is split on "=" and the part after it becomes
                    // PROMO_CODE. Without that part, or without the token, the result falls
                    // through to 0.
                    if (n + 2 < list.items.size()) {
                        final ElementList splitByString = ((OtString)list.getItem(n + 2)).splitByString("=");
                        if (putParam(1, "PROMO_CODE", splitByString, valueHashTable)) {
                            return 12;
                        }
                    }
                }
                else {
                    if (otString.equalsWithCase("storeurl", false)) {
                        if (n2 < list.items.size()) {
                            // Recurses from the "storeurl" token, so the token after it picks the
                            // action.
                            return parseUrlType(n2, list, valueHashTable);
                        }
                        return 5;
                    }
                    else {
                        if (otString.equalsWithCase("wishlist", false)) {
                            return 27;
                        }
                        if (otString.equalsWithCase("recommended", false)) {
                            return 28;
                        }
                        if (otString.equalsWithCase("feature", false)) {
                            putParam(n + 2, "PRODUCT_ID", list, valueHashTable);
                            return 29;
                        }
                        if (otString.equalsWithCase("purchased", false)) {
                            return 30;
                        }
                    }
                }
            }
            return 0;
        }
        return 5;
    }

    /**
     * Doubles are truncated toward zero (2.9 gives 2), strings are parsed, and a missing or
     * unparsable value gives -1, the same as a stored -1. values must be set before calling.
     */
    public final long getLong(final String s) {
        final ComparableObject value = this.values.getByName(s);
        final LongValue longValue = ComparableObject.asType(value, LongValue.class);
        if (longValue != null) {
            return longValue.value;
        }
        final DoubleValue doubleValue = ComparableObject.asType(value, DoubleValue.class);
        if (doubleValue != null) {
            return (long) doubleValue.value;
        }
        final OtString otString = ComparableObject.asType(value, OtString.class);
        LongValue parsedValue;
        if (otString == null) {
            parsedValue = null;
        } else {
            parsedValue = otString.toLongObject();
        }
        if (parsedValue == null) {
            return -1L;
        }
        return parsedValue.value;
    }

    /**
     * Longs are formatted as plain integers and doubles with two decimals in the default locale,
     * e.g. 3.14159 becomes "3.14"; a missing or other-typed value returns null.
     */
    public final String getString(final String s) {
        final ComparableObject byName = this.values.getByName(s);
        final LongValue longValue = ComparableObject.asType(byName, LongValue.class);
        if (longValue != null) {
            return String.format("%1$d", longValue.value);
        }
        final DoubleValue doubleValue = ComparableObject.asType(byName, DoubleValue.class);
        if (doubleValue != null) {
            return String.format("%1$.2f", doubleValue.value);
        }
        final OtString otString = ComparableObject.asType(byName, OtString.class);
        if (otString == null) {
            return null;
        }
        return otString.value;
    }

    /**
     * Leaves every field at its Java default: mode 0, params and values null.
     */
    public UrlActionParser(int i) {}
}
