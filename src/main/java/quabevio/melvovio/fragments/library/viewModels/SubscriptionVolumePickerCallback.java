/*
 * Single Callback type that routes results to one of two SubscriptionVolumePickerViewModel
 * handlers, chosen by the classId fixed at construction.
 */
package quabevio.melvovio.fragments.library.viewModels;

import unnamed.Callback;
import unnamed.HttpResponse;

public final class SubscriptionVolumePickerCallback implements Callback {
    public final int classId;
    public final SubscriptionVolumePickerViewModel viewModel;

    public SubscriptionVolumePickerCallback(SubscriptionVolumePickerViewModel subscriptionVolumePickerViewModel, int i) {
        this.classId = i;
        this.viewModel = subscriptionVolumePickerViewModel;
    }

    @Override
    public final void invoke(Object obj) {
        // classId 0 casts the result to Integer for onLockInCallback. Any other value casts it to
        // HttpResponse for onSubscriptionLoaded, so an object of the wrong type throws
        // ClassCastException.
        int i = this.classId;
        SubscriptionVolumePickerViewModel subscriptionVolumePickerViewModel = this.viewModel;
        switch (i) {
            case 0:
                SubscriptionVolumePickerViewModel$onLockInChosenVolumes$2$1.onLockInCallback(subscriptionVolumePickerViewModel, (Integer) obj);
                return;
            default:
                SubscriptionVolumePickerViewModel$reloadVolumesChosen$1.onSubscriptionLoaded(subscriptionVolumePickerViewModel, (HttpResponse) obj);
                return;
        }
    }
}
