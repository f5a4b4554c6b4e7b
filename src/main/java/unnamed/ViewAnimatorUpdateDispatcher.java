/*
 * Forwards each animation frame to a static view-updating helper chosen by classId, passing the
 * animator and the held view. Ids 0 to 2 drive the policy view's description alpha, description
 * height and expand rotation. Id 3 drives the store home alpha update, and any other value drives
 * its height update.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import quabevio.melvovio.store.fragments.StoreHomeFragment;
import quabevio.melvovio.views.settings.PolicyView;

public final class ViewAnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int classId;
    public final View view;

    /**
     * The view is fixed at construction, so one listener instance always updates the same view.
     */
    public ViewAnimatorUpdateDispatcher(View view, int i) {
        this.classId = i;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.classId;
        View view = this.view;
        switch (i) {
            case 0:
                PolicyView.updateDescriptionAlpha(valueAnimator, view);
                return;
            case 1:
                PolicyView.updateDescriptionHeight(valueAnimator, view);
                return;
            case 2:
                PolicyView.updateExpandRotation(valueAnimator, view);
                return;
            case 3:
                StoreHomeFragment.updateAlpha(valueAnimator, view);
                return;
            default:
                StoreHomeFragment.updateHeight(valueAnimator, view);
                return;
        }
    }
}
