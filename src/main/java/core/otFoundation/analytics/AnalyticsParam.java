/*
 * Wraps one key/value pair for an analytics event so that it can be written into a JSON object
 * later. Each typed constructor, or its matching static With factory, stores a Callback built from
 * the key and value. SetToJsonObject runs that callback on the target object. The static add
 * helpers forward to private put helpers, which call the JsonObjectWrapper setter for the value's
 * type.
 */
package core.otFoundation.analytics;

import unnamed.BooleanCallback;
import unnamed.Callback;
import unnamed.CallbackAdapter2;
import unnamed.CallbackDispatcher;
import unnamed.CallbackTask;
import unnamed.ComparableObject;
import unnamed.JsonConvertible;
import unnamed.JsonObjectWrapper;

public class AnalyticsParam extends ComparableObject {
    /**
     * Set by every constructor that takes a key; the no-argument constructor leaves it unset, so
     * SetToJsonObject needs an object built with a key.
     */
    private Callback handler;

    public AnalyticsParam() {
    }

    public static AnalyticsParam With(String key, int value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, int value) {
        this.handler = new CallbackDispatcher(key, value, 0);
    }

    public static AnalyticsParam With(String key, double value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, double value) {
        // Captures key and value in a lambda that writes them through addDoubleParam when the
        // handler is invoked.
        this.handler = json -> addDoubleParam(key, value, (JsonObjectWrapper) json);
    }

    public static AnalyticsParam With(String key, long value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, long value) {
        this.handler = new CallbackTask(key, value, 0);
    }

    public static AnalyticsParam With(String key, String value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, String value) {
        this.handler = new CallbackAdapter2(key, value, 0);
    }

    public static AnalyticsParam With(String key, boolean value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, boolean value) {
        this.handler = new BooleanCallback(key, value);
    }

    public static AnalyticsParam With(String key, JsonConvertible value) {
        return new AnalyticsParam(key, value);
    }

    public AnalyticsParam(String key, JsonConvertible value) {
        // Uses the same adapter type as the String constructor; the two are told apart by the last
        // argument, 1 here and 0 there.
        this.handler = new CallbackAdapter2(key, value, 1);
    }

    public static void addIntParam(String key, int value, JsonObjectWrapper json) {
        putIntParam(key, value, json);
    }

    public static void addDoubleParam(String key, double value, JsonObjectWrapper json) {
        putDoubleParam(key, value, json);
    }

    public static void addLongParam(String key, long value, JsonObjectWrapper json) {
        putLongParam(key, value, json);
    }

    public static void addStringParam(String key, String value, JsonObjectWrapper json) {
        putStringParam(key, value, json);
    }

    public static void addBooleanParam(String key, boolean value, JsonObjectWrapper json) {
        putBooleanParam(key, value, json);
    }

    public static void addValueParam(String key, JsonConvertible value, JsonObjectWrapper json) {
        putValueParam(key, value, json);
    }

    private static void putIntParam(String key, int value, JsonObjectWrapper json) {
        // putInt and putLong take the value before the key, unlike the other setters.
        json.putInt(value, key);
    }

    private static void putDoubleParam(String key, double value, JsonObjectWrapper json) {
        json.putDouble(key, value);
    }

    private static void putLongParam(String key, long value, JsonObjectWrapper json) {
        json.putLong(value, key);
    }

    private static void putStringParam(String key, String value, JsonObjectWrapper json) {
        json.putString(key, value);
    }

    private static void putBooleanParam(String key, boolean value, JsonObjectWrapper json) {
        json.putBoolean(key, value);
    }

    private static void putValueParam(String key, JsonConvertible value, JsonObjectWrapper json) {
        // The value is converted with ToJsonValue when it is written, not when the parameter is
        // built.
        json.putValue(key, value.ToJsonValue());
    }

    public void SetToJsonObject(JsonObjectWrapper dict) {
        this.handler.invoke(dict);
    }
}
