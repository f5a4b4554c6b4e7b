/*
 * Named HTTP method values with name-based equality; GET, POST and PUT are kept as shared
 * constants.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public final class HttpMethod extends BaseRecord {
    public final String name;

    public HttpMethod(String name) {
        super();
        this.name = name;
    }

    @Override
    public final boolean IsEqual(ComparableObject other) {
        if (this == other) {
            return true;
        } else {
            final HttpMethod tOther = BaseRecord.asType(other, HttpMethod.class);
            // Two distinct instances are equal when both are HttpMethod with matching names, two
            // null names included; any other type is unequal.
            return (tOther != null) && ((this.name == tOther.name) || StringUtils.equals(this.name, tOther.name));
        }
    }

    public static final HttpMethod GET;
    public static final HttpMethod POST;
    public static final HttpMethod PUT;

    static {
        new HttpMethod("DELETE");
        GET = new HttpMethod("GET");
        new HttpMethod("HEAD");
        new HttpMethod("OPTIONS");
        POST = new HttpMethod("POST");
        PUT = new HttpMethod("PUT");
        new HttpMethod("TRACE");
    }
}
