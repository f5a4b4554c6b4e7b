package unnamed;

import org.json.JSONObject;

/**
 Wraps a scalar JSON value: a number, boolean, string or null.
 */
public final class JsonScalarValue extends ComparableObject implements JsonValueNode
{
    /**
     * A shared instance that wraps JSONObject.NULL. parseDate returns it when it has no date text.
     */
    public static final JsonScalarValue NULL = new JsonScalarValue(JSONObject.NULL);

    public final Object value;

    /**
     Initializes a new instance of <b>JsonScalarValue</b>.

     @param value  The value to wrap in the object.
     */
    public JsonScalarValue(Object value)
    {
        this.value = value;
    }

    /**
     Creates an object holding a date formatted as a timestamp.

     @param date  The date to format.

     @return      A new object, or the <b>NULL</b> instance if <i>date</i> is null or formats
     to a blank string.
     */
    public static JsonScalarValue parseDate(CalendarDate date)
    {
        // The pattern gives, for example, "2020-01-02T03:04:05+0000", with the zone written as an
        // RFC 822 offset.
        String dateText = (date==null) ? null : date.formatWith("yyyy-MM-dd'T'HH:mm:ssZ");

        if(OtString.isNullOrBlank(dateText))
            return NULL;

        return new JsonScalarValue(dateText);
    }

    /**
     Obtains the value's data as an integer.

     @return  The value integer.
     */
    public final int intValue()
    {
        return (int)JsonValueConverter.toLong(value);
    }

//--------------------------------------------------------------------------------------------------
//        JsonConvertible Protocol Implementation
//--------------------------------------------------------------------------------------------------

    /**
     Returns the object's representation in JSON format.

     @return  The JSON object.
     */
    @Override
    public final Object ToJsonValue()
    {
        return value;
    }

//--------------------------------------------------------------------------------------------------

    /**
     Obtains an object expressing the local value for <b>Value</b>, appropriate for
     use in an object tree.

     @return  An object expressing the local value, or null if the value is neither a number,
     a boolean nor a string.
     */
    @Override
    public final ComparableObject getValueNode()
    {
        ComparableObject node=null;

        // Booleans are turned into a DoubleValue as well, through JsonValueConverter.
        if(value instanceof Number||value instanceof Boolean)
            node=new DoubleValue(JsonValueConverter.toDouble(value));

        else if(value instanceof String)
            node=new OtString((String)value);

        return node;
    }
//--------------------------------------------------------------------------------------------------

    /**
     Obtains the value as JSON text.

     @return  A string representing this object in JSON format.
     */
    @Override
    public final String toJsonString()
    {
        String json;
        // Both a Java null and JSONObject.NULL are written as the literal null.
        if(value==JSONObject.NULL||value==null)
            json="null";
        else if(value instanceof String)
            json=JSONObject.quote((String)value);
        else if(value instanceof Number)
            json=JsonValueConverter.toStringValue(value);
        else if(value instanceof Boolean)
            json=((Boolean)value)?"true":"false";
        else
            json = ShapePathAndStringHelpers.concatThreeStrings("\"", JsonValueConverter.toStringValue(value), "\"");

        return json;
    }


    //--------------------------------------------------------------------------------------------------
//        ComparableObject Protocol Implementation
//--------------------------------------------------------------------------------------------------

    /**
     Obtains a code for the JSON type of the value.

     @return  5 for whole numbers, 3 for other numbers, 6 for booleans, 2 for strings, else 4.
     */
    @Override
    public final int getValueType()
    {
        int size;

        if(value instanceof Number)
        {
            Number number=(Number)value;
            // A number counts as whole when its double value equals its rounded value, so 3.0
            // gives 5 and 3.5 gives 3.
            size=number.doubleValue()==Math.round(number.doubleValue())?5:3;
        }
        else if(value instanceof Boolean)
            size=6;

        else if(value instanceof String)
            size=2;

        else
            size=4;

        return size;
    }
}
