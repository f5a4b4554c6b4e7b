/*
 * Supplies the BoundsTransform for a shared-element transition. It passes the initial and target
 * bounds straight to a static helper in SharedTransitionScopeKt, and that helper's animation spec
 * is the result.
 */
package unnamed;

import androidx.compose.animation.BoundsTransform;
import androidx.compose.animation.SharedTransitionScopeKt;
import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.ui.geometry.Rect;

public final class SharedBoundsTransform implements BoundsTransform {
    @Override
    public final FiniteAnimationSpec transform(Rect rect, Rect rect2) {
        return SharedTransitionScopeKt.a(rect, rect2);
    }
}
