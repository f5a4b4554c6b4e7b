/*
 * Routes a menu item click to one of four AudioPlayerFragment actions, chosen at construction by
 * kind. The fragment method's boolean goes straight back to the menu framework, where true marks
 * the click as consumed.
 */
package unnamed;

import android.view.MenuItem;

import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;

public final class AudioMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final AudioPlayerFragment fragment;
    public final int kind;

    public AudioMenuItemListener(AudioPlayerFragment audioPlayerFragment, int i) {
        this.kind = i;
        this.fragment = audioPlayerFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int i = this.kind;
        AudioPlayerFragment audioPlayerFragment = this.fragment;
        // Kinds 0, 1 and 2 open the sleep timer, details and downloads, and any other value opens
        // bookmarks.
        switch (i) {
            case 0:
                return AudioPlayerFragment.openSleepTimerFromMenu(audioPlayerFragment, menuItem);
            case 1:
                return AudioPlayerFragment.openDetailsFromMenu(audioPlayerFragment, menuItem);
            case 2:
                return AudioPlayerFragment.openDownloadsFromMenu(audioPlayerFragment, menuItem);
            default:
                return AudioPlayerFragment.openBookmarksFromMenu(audioPlayerFragment, menuItem);
        }
    }
}
