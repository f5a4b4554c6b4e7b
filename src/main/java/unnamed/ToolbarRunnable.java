/*
 * Runs one Toolbar action when posted: action 0 collapses the expanded action view, and any other
 * value invalidates the menu so that it is rebuilt.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarRunnable implements Runnable {
    public final int action;
    public final Toolbar toolbar;

    public ToolbarRunnable(Toolbar toolbar, int i) {
        this.action = i;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        int i = this.action;
        Toolbar toolbar = this.toolbar;

        switch (i) {
            case 0:
                toolbar.collapseActionView();
                return;
            default:
                toolbar.invalidateMenu();
                return;
        }
    }
}
