/*
 * Passes each ValueAnimator frame to one of two static handlers, picked by the index given at
 * construction. Index 0 casts the target to ExpandCollapseAnimationHelper and the argument to
 * Rect. Any other index casts the target to ViewPropertyAnimatorUpdateListener and the argument to
 * View. The casts are unchecked, so the caller must pair each index with matching objects or the
 * update throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.internal.ExpandCollapseAnimationHelper;

public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final int index;
    public final Object target;
    public final Object argument;

    public AnimatorUpdateAdapter(Object target, Object argument, int i) {
        this.index = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.index;
        Object argument = this.argument;
        Object target = this.target;
        switch (i) {
            case 0:
                ExpandCollapseAnimationHelper.a((ExpandCollapseAnimationHelper) target, (Rect) argument, valueAnimator);
                return;
            default:
                ViewPropertyAnimatorCompat.a((ViewPropertyAnimatorUpdateListener) target, (View) argument, valueAnimator);
                return;
        }
    }
}
