/*
 * Callback that forwards a result to one of two SubscriptionVolumesViewModel handlers, picked by
 * the classId set in the constructor.
 */
package quabevio.melvovio.fragments.library.viewModels;

import unnamed.Callback;
import unnamed.HttpResponse;

public final class SubscriptionVolumesCallback implements Callback {
    public final int classId;
    public final SubscriptionVolumesViewModel viewModel;

    public SubscriptionVolumesCallback(SubscriptionVolumesViewModel subscriptionVolumesViewModel, int i) {
        this.classId = i;
        this.viewModel = subscriptionVolumesViewModel;
    }

    @Override
    public final void invoke(Object obj) {
        // classId 0 casts the result to Boolean for onVolumesStateResult; every other value casts
        // it to HttpResponse for onReloadResponse.
        int i = this.classId;
        SubscriptionVolumesViewModel subscriptionVolumesViewModel = this.viewModel;
        switch (i) {
            case 0:
                SubscriptionVolumesViewModel$_volumesStateModel$1.onVolumesStateResult(subscriptionVolumesViewModel, (Boolean) obj);
                return;
            default:
                SubscriptionVolumesViewModel$reload$1.onReloadResponse(subscriptionVolumesViewModel, (HttpResponse) obj);
                return;
        }
    }
}
