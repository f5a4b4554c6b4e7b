/*
 * Adapts one-argument calls to the store fragment. A classId of 0 treats the argument as a URL
 * string to load, and any other value treats it as a selected bottom-bar tab. The fragment's
 * return value is passed back to the caller.
 */
package unnamed;

import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.store.views.BottomBarCompose;

import kotlin.jvm.functions.Function1;

public final class StoreFragmentCallback implements Function1 {
    public final int classId;
    public final StoreFragment fragment;

    public StoreFragmentCallback(StoreFragment storeFragment, int classId) {
        this.classId = classId;
        this.fragment = storeFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object urlOrTab) {
        int i = this.classId;
        StoreFragment storeFragment = this.fragment;
        switch (i) {
            case 0:
                return storeFragment.loadOtUrl((String) urlOrTab);
            default:
                return storeFragment.handleStoreTabSelected((BottomBarCompose.StoreTab) urlOrTab);
        }
    }
}
