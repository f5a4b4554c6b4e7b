/*
 * Serves as two unrelated callbacks over the same three stored values. As an ExoPlayer
 * ListenerSet.Event, it passes target as an EventTime, both ints and the listener to
 * DefaultAnalyticsCollector.K. As a window-insets listener, it passes target as
 * MarginLayoutParams, both ints, the view and the insets to SearchView.b and returns that result.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.material.search.SearchView;

public final class EventAndInsetsListener implements ListenerSet.Event, OnApplyWindowInsetsListener {
    /**
     * Cast on use, so it must match the role the instance serves, or ClassCastException follows.
     */
    public final Object target;
    public final int intArg1;
    public final int intArg2;

    public EventAndInsetsListener(Object target, int intArg1, int intArg2){
        this.target = target;
        this.intArg1 =  intArg1;
        this.intArg2 =  intArg2;
    }

    @Override
    public void invoke(Object p0) {
        AnalyticsListener listener = (AnalyticsListener) p0;
        DefaultAnalyticsCollector.K((AnalyticsListener.EventTime) target, intArg1, intArg2, listener);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return SearchView.b((ViewGroup.MarginLayoutParams) target, intArg1, intArg2, view, windowInsetsCompat);
    }
}
