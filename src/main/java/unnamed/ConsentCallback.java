/*
 * A Runnable that forwards to one of two static actions on a consent settings fragment, chosen by
 * the mode fixed at construction.
 */
package unnamed;

import com.melvovio.bible.ui.settings.ConsentSettingsFragment;

public final class ConsentCallback implements Runnable {
    public final int mode;
    public final ConsentSettingsFragment fragment;

    public ConsentCallback(ConsentSettingsFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ConsentSettingsFragment this_ = this.fragment;
        // Mode 0 hides progress and exits, and every other mode value runs the save.
        switch (i) {
            case 0:
                ConsentSettingsFragment.hideProgressAndExit(this_);
                return;
            default:
                ConsentSettingsFragment.runSave(this_);
                return;
        }
    }
}
