/*
 * Routes a Boolean result of a wish list request to the view model: kind 0 reports an add, any
 * other kind a removal, each with the stored wish list id.
 */
package unnamed;

import quabevio.melvovio.store.viewModels.WishListViewModel;

public final class WishListToggleCallback
        implements Callback {

    public final int kind;
    public final WishListViewModel viewModel;
    public final long wishListId;

    public WishListToggleCallback(WishListViewModel viewModel, long wishListId, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.wishListId = wishListId;
    }

    @Override
    public final void invoke(Object result) {
        int kind = this.kind;
        // A result that is not a Boolean throws ClassCastException here; null passes through as a
        // null Boolean.
        Boolean bool = (Boolean) result;
        switch (kind) {
            case 0:
                WishListViewModel.onAddToWishListResult(this.viewModel, this.wishListId, bool);
                return;
            default:
                WishListViewModel.onRemoveFromWishListResult(this.viewModel, this.wishListId, bool);
                return;
        }
    }
}
