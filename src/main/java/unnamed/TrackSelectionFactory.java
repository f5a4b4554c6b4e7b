/*
 * One class that plays two unrelated callback roles, chosen by the constructor used: a track-info
 * factory for DefaultTrackSelector and an item-selected listener for a NavigationView. The three
 * fields are shared. target holds the track selector or the NavController, extra holds the
 * Parameters or the NavigationView, and flag is passed through unchanged. Each callback casts the
 * fields back and forwards them to a static helper.
 */
package unnamed;

import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

public final class TrackSelectionFactory implements DefaultTrackSelector.TrackInfo.Factory, NavigationView.OnNavigationItemSelectedListener {
    public final boolean flag;
    public final Object target;
    public final Object extra;

    public TrackSelectionFactory(DefaultTrackSelector defaultTrackSelector, DefaultTrackSelector.Parameters parameters, boolean flag) {
        this.target = defaultTrackSelector;
        this.extra = parameters;
        this.flag = flag;
    }

    public TrackSelectionFactory(NavigationView navigationView, NavController navController, boolean flag) {
        this.target = navController;
        this.flag = flag;
        this.extra = navigationView;
    }

    /**
     * Works only on an object built with the track-selector constructor; on the navigation form,
     * these casts throw ClassCastException.
     */
    @Override
    public List create(int i, TrackGroup trackGroup, int[] iArr) {
        return DefaultTrackSelector.f((DefaultTrackSelector) this.target, (DefaultTrackSelector.Parameters) this.extra, this.flag, i, trackGroup, iArr);
    }

    /**
     * Works only on an object built with the navigation constructor; on the track-selector form,
     * these casts throw ClassCastException.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        NavigationView navigationView = (NavigationView) this.extra;
        NavController navController = (NavController) this.target;
        boolean flag = this.flag;
        return NavigationUI.c(navController, flag, navigationView, menuItem);
    }
}
