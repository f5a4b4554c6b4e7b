/*
 * One listener class serves several buttons of VersifiedPlaybackInfoFragment. Its kind picks the
 * fragment's static handler, which receives the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment;

public final class PlaybackClickListener implements View.OnClickListener {
    /**
     * 0 is details, 1 opens downloads, 2 cancels a download, 3 is the ribbon, 4 is done reading
     * and 5 is the plan action. Any other value goes to the back handler.
     */
    public final int kind;
    public final VersifiedPlaybackInfoFragment fragment;

    public PlaybackClickListener(final VersifiedPlaybackInfoFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        final VersifiedPlaybackInfoFragment fragment = this.fragment;
        switch (kind) {
            // default is written first, but Java still matches the numbered cases before it falls
            // back here.
            default: {
                VersifiedPlaybackInfoFragment.onBackClick(fragment, view);
                return;
            }
            case 5: {
                VersifiedPlaybackInfoFragment.onPlanActionClick(fragment, view);
                return;
            }
            case 4: {
                VersifiedPlaybackInfoFragment.onDoneReadingClick(fragment, view);
                return;
            }
            case 3: {
                VersifiedPlaybackInfoFragment.onRibbonClick(fragment, view);
                return;
            }
            case 2: {
                VersifiedPlaybackInfoFragment.onCancelDownloadClick(fragment, view);
                return;
            }
            case 1: {
                VersifiedPlaybackInfoFragment.openDownloadFragment(fragment, view);
                return;
            }
            // This last case has no return and simply ends the switch.
            case 0: {
                VersifiedPlaybackInfoFragment.onDetailsClick(fragment, view);
            }
        }
    }
}
