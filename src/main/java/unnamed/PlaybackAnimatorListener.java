/*
 * Forwards each animation frame to one of three static alpha updaters on the playback info
 * fragment, chosen by the mode fixed at construction.
 */
package unnamed;

import android.animation.ValueAnimator;

import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment;

public final class PlaybackAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final VersifiedPlaybackInfoFragment fragment;
    public final int mode;

    public PlaybackAnimatorListener(VersifiedPlaybackInfoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0:
                VersifiedPlaybackInfoFragment.updateToastAlpha(this.fragment, valueAnimator);
                return;
            case 1:
                VersifiedPlaybackInfoFragment.updateCompleteAlpha(this.fragment, valueAnimator);
                return;
            // Any mode other than 0 or 1, such as 2 or -1, updates the content alpha.
            default:
                VersifiedPlaybackInfoFragment.updateContentAlpha(this.fragment, valueAnimator);
                return;
        }
    }
}
