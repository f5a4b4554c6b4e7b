/*
 * Routes an HTTP response to the subscription volume picker view model through static methods that
 * receive the view model. Kind 0 handles the first feed page and any other kind a further page of
 * products.
 */
package unnamed;

import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModel;

public final class SubscriptionVolumeCallback implements Callback {
    public final int kind;
    public final SubscriptionVolumePickerViewModel viewModel;

    public SubscriptionVolumeCallback(SubscriptionVolumePickerViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void invoke(Object response) {
        switch (this.kind) {
            // The response is cast to HttpResponse without a check.
            case 0 -> SubscriptionVolumePickerViewModel.onInitialFeedLoaded(viewModel, (HttpResponse) response);
            default -> SubscriptionVolumePickerViewModel.onMoreProductsLoaded(viewModel, (HttpResponse) response);
        }
    }
}
