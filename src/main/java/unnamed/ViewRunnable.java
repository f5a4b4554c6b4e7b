/*
 * A Runnable that acts on a view according to the mode fixed at construction. Mode 0 passes the
 * view to BottomAppBar.a, and any other mode hides the soft keyboard for that view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.util.UIUtils;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class ViewRunnable implements Runnable {
    public final int mode;
    public final View view;

    public ViewRunnable(View view, int i) {
        this.mode = i;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BottomAppBar.a(this.view);
                return;
            default:
                UIUtils.hideSoftKeyboard(this.view);
                return;
        }
    }
}
