/*
 * Touch listener that forwards each view and event to SearchView's static i and returns its
 * result, which tells Android whether the touch was consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return SearchView.i(view, motionEvent);
    }
}
