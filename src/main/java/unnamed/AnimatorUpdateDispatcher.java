package unnamed;

import android.animation.ValueAnimator;

import com.melvovio.bible.views.DynamicListView;

/**
 * Animator listener routed by kind; kind 2 updates a DynamicListView and any other value does
 * nothing.
 */
public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimatorUpdateDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The target must match the class for its kind, or the cast throws when the animation
        // updates.
        Object obj = this.target;
        switch (kind)
        {
            case 2:
                DynamicListView.handleAnimatorUpdate((DynamicListView)obj, animator);
                break;
        }
    }
}
