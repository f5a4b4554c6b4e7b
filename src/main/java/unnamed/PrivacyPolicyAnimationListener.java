/*
 * Routes each frame of a ValueAnimator to one of two static update methods on
 * PrivacyPolicyFragment, chosen by a type code fixed at construction. Code 0 drives
 * updateTextAlpha, and any other value drives updateHandshakeBias. Both methods receive the stored
 * fragment and the animator that fired.
 */
package unnamed;

import android.animation.ValueAnimator;

import quabevio.melvovio.fragments.updatedfirstrun.PrivacyPolicyFragment;

public final class PrivacyPolicyAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final PrivacyPolicyFragment fragment;

    public PrivacyPolicyAnimationListener(PrivacyPolicyFragment privacyPolicyFragment, int i) {
        this.type = i;
        this.fragment = privacyPolicyFragment;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.type;
        PrivacyPolicyFragment privacyPolicyFragment = this.fragment;
        switch (i) {
            case 0:
                PrivacyPolicyFragment.updateTextAlpha(privacyPolicyFragment, valueAnimator);
                return;
            default:
                PrivacyPolicyFragment.updateHandshakeBias(privacyPolicyFragment, valueAnimator);
                return;
        }
    }
}
