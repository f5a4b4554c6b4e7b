/*
 * Serves two roles, and each role casts the shared callback differently. As an ObjectConsumer it
 * treats callback as a String key and adds the boolean to the given JSON object. As a
 * navigation-bar listener it treats callback as a NavController and delegates the selected item to
 * NavigationUI.b.
 */
package unnamed;

import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationBarView;

import core.otFoundation.analytics.AnalyticsParam;

public final class NavigationItemListener implements ObjectConsumer, NavigationBarView.OnItemSelectedListener {
    public final Object callback;
    public final boolean oldFragmentId;

    public NavigationItemListener(Object callback, boolean value) {
        this.callback = callback;
        this.oldFragmentId = value;
    }

    @Override
    public void invoke(Object value) {
        JsonObjectWrapper json = (JsonObjectWrapper) value;
        AnalyticsParam.addBooleanParam((String) this.callback, this.oldFragmentId, json);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return NavigationUI.b((NavController) this.callback, this.oldFragmentId, menuItem);
    }
}
