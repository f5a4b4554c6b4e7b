/*
 * Callback that routes an HTTP response to a subscription browse view model. Mode 0 goes to the
 * initial-feed handler, and any other mode goes to the more-products handler.
 */
package unnamed;

import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumeSimpleBrowseViewModel;

public final class SubscriptionBrowseCallback implements Callback {
    public final SubscriptionVolumeSimpleBrowseViewModel model;
    public final int mode;

    public SubscriptionBrowseCallback(SubscriptionVolumeSimpleBrowseViewModel viewModel, int mode) {
        this.mode = mode;
        this.model = viewModel;
    }

    @Override
    public final void invoke(Object result) {
        int i = this.mode;
        SubscriptionVolumeSimpleBrowseViewModel viewModel = this.model;
        // The result is cast to HttpResponse before dispatch, so any other non-null type throws
        // ClassCastException whatever the mode.
        HttpResponse response = (HttpResponse) result;
        switch (i) {
            case 0:
                SubscriptionVolumeSimpleBrowseViewModel.handleInitialFeedResponse(viewModel, response);
                return;
            default:
                SubscriptionVolumeSimpleBrowseViewModel.handleMoreProductsResponse(viewModel, response);
                return;
        }
    }
}
