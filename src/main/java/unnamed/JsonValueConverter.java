/*
 * Coerces loosely typed JSON values into a Boolean, long, double or String, treating Java null and
 * JSONObject.NULL alike. String inputs go through parseNumber, which the numeric converters share,
 * so a numeric string and the number itself convert alike: "2.9" and 2.9 both become 2 as a long.
 */
package unnamed;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONObject;

public class JsonValueConverter {
  public static Boolean toBoolean(Object obj) {
    if (obj != null && obj != JSONObject.NULL) {
      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
      if (obj instanceof String) {
        return Boolean.valueOf(((String) obj).length() > 0);
      }
      // Strings are only checked for emptiness, so "false" and "0" both give TRUE. Numbers are
      // truncated first, so 0.5 gives FALSE, and any other object type gives TRUE.
      return obj instanceof Number ? Boolean.valueOf(((Number) obj).intValue() != 0) : Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  public static long toLong(Object obj) {
    if (obj == null || obj == JSONObject.NULL) {
      return 0L;
    }
    // Fractions are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. Number types other
    // than Double, Integer and Long, such as Float, fall through to 0.
    if (obj instanceof Double) {
      return ((Double) obj).longValue();
    }
    if (obj instanceof Integer) {
      return ((Integer) obj).longValue();
    }
    if (obj instanceof Long) {
      return ((Long) obj).longValue();
    }
    if (obj instanceof Boolean) {
      return ((Boolean) obj).booleanValue() ? 1L : 0L;
    }
    if (obj instanceof String) {
      return parseNumber((String) obj).longValue();
    }
    return 0L;
  }

  public static double toDouble(Object obj) {
    if (obj == null || obj == JSONObject.NULL) {
      return 0.0d;
    }
    if (obj instanceof Boolean) {
      return ((Boolean) obj).booleanValue() ? 1.0d : 0.0d;
    }
    if (obj instanceof String) {
      return parseNumber((String) obj).doubleValue();
    }
    if (obj instanceof Number) {
      // Any Number goes through its text form. For example, Float 1.5f prints as "1.5" and parses
      // to Double 1.5, while Integer 3 parses to Long 3 and widens to 3.0.
      return parseNumber(obj.toString()).doubleValue();
    }
    return 0.0d;
  }

  public static String toStringValue(Object obj) {
    if (obj == null || obj == JSONObject.NULL) {
      return null;
    }
    if (obj instanceof String) {
      return (String) obj;
    }
    if (obj instanceof Boolean) {
      return ((Boolean) obj).booleanValue() ? "1" : "0";
    }
    if (obj instanceof Number) {
      // NumberFormat.parse returns a Long when the value has no fraction, so Double 2.0 comes back
      // as "2" while 1.5 stays "1.5".
      String strObj = obj.toString();
      try {
        // Parsed in a fixed locale, as toString writes the number with a dot whatever the device's.
        return NumberFormat.getInstance(Locale.US).parse(strObj).toString();
      } catch (ParseException e) {
        e.printStackTrace();
        return "";
      }
    }
    // Types other than String, Boolean and Number, such as a JSONObject, give null rather than
    // their text.
    return null;
  }

  // Parses as Long first, then Double; empty or unparsable text yields 0
  public static Number parseNumber(String str) {
    // For example, "12" gives Long 12, "1.5" gives Double 1.5 and "abc" gives Integer 0. A null
    // str throws NullPointerException here.
    if (str.length() == 0) {
      return 0;
    }
    try {
      return Long.valueOf(Long.parseLong(str));
    } catch (Exception notLong) {
      try {
        return Double.valueOf(Double.parseDouble(str));
      } catch (Exception notDouble) {
        return 0;
      }
    }
  }
}
