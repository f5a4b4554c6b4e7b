/*
 * Forwards every frame of a ValueAnimator to the main activity's static drawer-animation handler.
 * It keeps no state, so one instance can serve several animators.
 */
package unnamed;

import android.animation.ValueAnimator;

import quabevio.melvovio.activities.QuabeVioMainActivity;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    //Implementation
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        QuabeVioMainActivity.consumeDrawerAnimation(animation);
    }

    public AnimationUpdateListener() {}
}
