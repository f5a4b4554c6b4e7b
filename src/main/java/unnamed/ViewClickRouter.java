package unnamed;

import android.view.View;

import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanSearchFragment;
import quabevio.melvovio.store.adapters.StoreListAdapter;

/**
 * One listener class serves many views. actionIndex picks the handler, and target must have the
 * type that case casts to, or the click throws ClassCastException.
 */
public final class ViewClickRouter implements View.OnClickListener {
    public final int actionIndex;
    public final Object target;

    public ViewClickRouter(Object o, int id) {
        this.actionIndex = id;
        this.target = o;
    }

    @Override
    public final void onClick(View view) {
        switch (actionIndex) {
            case 10:
                OTAudioTabletActivity.onFooterClick((OTAudioTabletActivity) target, view);
                return;
            case 15:
                ReadingPlanSearchFragment.onSearchClicked((ReadingPlanSearchFragment) target, view);
                return;
            case 19:
                SleepTimerFragment.onCloseClicked((SleepTimerFragment) target, view);
                return;
            case 22:
                // Case 22 takes a view holder as target, not the adapter.
                StoreListAdapter.onRestorePurchasesClick((StoreListAdapter.ViewHolder) target, view);
                return;
        }
    }
}
