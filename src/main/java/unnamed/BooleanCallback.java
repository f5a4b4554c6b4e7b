package unnamed;

import core.otFoundation.analytics.AnalyticsParam;

/**
 * The handler of a boolean analytics parameter: invoked with the event's JSON object, it writes
 * its key and value into it.
 */
public final class BooleanCallback implements Callback {
    public final String key;
    public final boolean value;

    public BooleanCallback(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void invoke(Object json) {
        AnalyticsParam.addBooleanParam(this.key, this.value, (JsonObjectWrapper) json);
    }
}
