package unnamed;

import core.otFoundation.analytics.AnalyticsParam;

/**
 * Writes one boolean analytics property: callback holds its name and oldFragmentId its value.
 */
public final class NavigationItemListener implements Callback {
    public final Object callback;
    public final boolean oldFragmentId;

    public NavigationItemListener(Object obj, boolean value) {
        this.callback = obj;
        this.oldFragmentId = value;
    }

    @Override
    public void invoke(Object obj) {
        JsonObjectWrapper json = (JsonObjectWrapper) obj;
        // For the analytics use, callback holds the property name and oldFragmentId holds its
        // value.
        AnalyticsParam.addBooleanParam((String) this.callback, this.oldFragmentId, json);
    }
}
