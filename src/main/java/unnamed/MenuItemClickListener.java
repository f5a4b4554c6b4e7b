/*
 * Handles a popup menu item click by index: 0 passes it to
 * BookmarksAndClipsFragment.onSortItemSelected, and any other index to
 * Toolbar.dispatchMenuItemClick. The result is returned as the handled flag. The target must be of
 * the type its index expects, or the cast fails.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import quabevio.melvovio.fragments.audio.BookmarksAndClipsFragment;

import com.melvovio.bible.views.Toolbar;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int index;
    public final Object target;

    public MenuItemClickListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int index = this.index;
        Object target = this.target;
        switch (index) {
            case 0:
                return ((BookmarksAndClipsFragment) target).onSortItemSelected(menuItem);
            default:
                return ((Toolbar) target).dispatchMenuItemClick(menuItem);
        }
    }
}
