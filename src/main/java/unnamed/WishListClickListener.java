/*
 * Routes a click on the store wish list to one of two StoreWishListFragment handlers, passing the
 * fragment and the clicked view: kind 0 goes to onBrowseStoreClick and any other kind to
 * onLoginClick.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.fragments.StoreWishListFragment;

public final class WishListClickListener implements View.OnClickListener {
    public final int kind;
    public final StoreWishListFragment wishListFragment;

    @Override
    public final void onClick(View view) {
        StoreWishListFragment fragment = this.wishListFragment;
        switch (this.kind) {
            case 0:
                StoreWishListFragment.onBrowseStoreClick(fragment, view);
                return;
            // Any non-zero kind, such as 1 or -1, lands here.
            default:
                StoreWishListFragment.onLoginClick(fragment, view);
                return;
        }
    }

    public WishListClickListener(StoreWishListFragment storeWishListFragment, int kind) {
        this.kind = kind;
        this.wishListFragment = storeWishListFragment;
    }
}
