/*
 * Routes each ValueAnimator frame to one of nine branches, chosen by the kind fixed at
 * construction. The untyped target is cast to the class that branch expects, so a mismatched
 * target and kind fail with ClassCastException on the first frame. Every branch except kind 0
 * hands the animator to a method of the target's class. Kind 0 drives a library time bar directly.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import java.lang.reflect.Field;

import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.fragments.nrp.ReadingPlanDetailsFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanStatusFragment;
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog;
import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.store.fragments.StoreRecommendedFragment;
import quabevio.melvovio.subscriptions.UpgradeDowngradeDialogView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.melvovio.bible.views.DynamicListView;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimatorUpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animator) {
        Object target = this.target;
        switch (kind)
        {
            case 0:
                // The time bar's own scrubber animation: the scale follows the animated value and
                // the seek bounds are redrawn. Both fields are private to the library, so they are
                // reached by name.
                try {
                    // Both fields are looked up again on every frame, because nothing keeps them
                    // between updates.
                    Field scale = DefaultTimeBar.class.getDeclaredField("scrubberScale");
                    Field bounds = DefaultTimeBar.class.getDeclaredField("seekBounds");
                    scale.setAccessible(true);
                    bounds.setAccessible(true);
                    // The animated value must be a Float, since it is unboxed into a float field.
                    // Invalidating only the seek bounds redraws just that region of the view.
                    scale.setFloat(target, (Float) animator.getAnimatedValue());
                    ((DefaultTimeBar)target).invalidate((Rect) bounds.get(target));
                } catch (ReflectiveOperationException e) {
                    // onAnimationUpdate cannot throw checked exceptions, so a missing or
                    // inaccessible field surfaces as an unchecked IllegalStateException that wraps
                    // the cause.
                    throw new IllegalStateException(e);
                }
                break;

            case 1:
                DrivingActivity.updateBookmarkAlpha((DrivingActivity)target, animator);
                break;

            case 2:
                DynamicListView.handleAnimatorUpdate((DynamicListView)target, animator);
                break;

            case 3:
                ((ReadingPlanCompleteDialog)target).onProgressAnimationUpdate(animator);
                break;

            case 4:
                ((ReadingPlanDetailsFragment)target).onCrossFadeUpdate(animator);
                break;

            case 5:
                ((ReadingPlanStatusFragment)target).onProgressAnimationUpdate(animator);
                break;

            case 6:
                ((StoreFragment)target).handleSearchAnimationUpdate(animator);
                break;

            case 7:
                StoreRecommendedFragment.updateMarketingHeight((StoreRecommendedFragment)target, animator);
                break;

            // Kind 8 and any other unlisted value, negatives included, land here.
            default:
                UpgradeDowngradeDialogView.onConfirmationAnimationUpdate((UpgradeDowngradeDialogView)target, animator);

        }
    }
}
