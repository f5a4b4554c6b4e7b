/*
 * Routes each ValueAnimator frame to one of three alpha-update handlers on the ebook playback info
 * fragment, passing the fragment and the animator. The selector is fixed at construction: 0 for
 * the next-reading view, 1 for the reading plan, and any other value for the toast.
 */
package unnamed;

import android.animation.ValueAnimator;

import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment;

public final class EbookAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int selector;
    public final EbookPlaybackInfoFragment fragment;

    public EbookAnimationListener(EbookPlaybackInfoFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int selector = this.selector;
        EbookPlaybackInfoFragment fragment = this.fragment;
        switch (selector) {
            case 0:
                EbookPlaybackInfoFragment.onNextReadingAlphaUpdate(fragment, valueAnimator);
                return;
            case 1:
                EbookPlaybackInfoFragment.onReadingPlanAlphaUpdate(fragment, valueAnimator);
                return;
            default:
                EbookPlaybackInfoFragment.onToastAlphaUpdate(fragment, valueAnimator);
                return;
        }
    }
}
