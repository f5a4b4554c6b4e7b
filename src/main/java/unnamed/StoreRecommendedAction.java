/*
 * Wraps one of two actions of a store recommended fragment as a Kotlin Function0, so it can be
 * passed as a no-argument callback; invoke returns whatever that action returns.
 */
package unnamed;

import quabevio.melvovio.store.fragments.StoreRecommendedFragment;

import kotlin.jvm.functions.Function0;

public final class StoreRecommendedAction implements Function0 {
    // selects which fragment action runs
    public final int kind;
    public final StoreRecommendedFragment fragment;

    public StoreRecommendedAction(StoreRecommendedFragment storeRecommendedFragment, int i) {
        this.kind = i;
        this.fragment = storeRecommendedFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        StoreRecommendedFragment storeRecommendedFragment = this.fragment;
        // Kind 0 runs the first action; every other kind runs the second.
        switch (i) {
            case 0:
                return StoreRecommendedFragment.runFirstAction(storeRecommendedFragment);
            default:
                return StoreRecommendedFragment.runSecondAction(storeRecommendedFragment);
        }
    }
}
