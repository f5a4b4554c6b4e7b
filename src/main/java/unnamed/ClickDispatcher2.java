/*
 * One OnClickListener class that serves three unrelated click handlers. kind chooses the handler.
 * target, first and second are untyped and are cast to whatever that handler expects only when the
 * click happens.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import quabevio.melvovio.fragments.nrp.ContinueListeningDialog;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Banner;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.fragments.StoreBannerFragment;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public ClickDispatcher2(Object target, int i, Object arg1, Object arg2) {
        this.kind = i;
        this.target = target;
        this.first = arg1;
        this.second = arg2;
    }

    @Override
    public final void onClick(View view) {
        // Case 0 expects a ReadingPlanRecord target, a ContinueListeningDialog.Callback first and
        // an AlertDialog second. Case 1 expects a StoreBannerFragment, a String and a Banner. Any
        // other kind expects a StoreListAdapter, a ViewHolder and a Product. The constructor
        // checks none of this, so a mismatched combination throws ClassCastException at click
        // time.
        switch (this.kind) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) this.second;
                ContinueListeningDialog.Companion.onContinueClick((ReadingPlanRecord) this.target, (ContinueListeningDialog.Callback) this.first, alertDialog, view);
                return;
            case 1:
                Banner banner = (Banner) this.second;
                StoreBannerFragment.onBannerClick((StoreBannerFragment) this.target, (String) this.first, banner, view);
                return;
            default:
                StoreListAdapter.ViewHolder viewHolder = (StoreListAdapter.ViewHolder) this.first;
                Product product = (Product) this.second;
                StoreListAdapter.onItemViewClick((StoreListAdapter) this.target, viewHolder, product, view);
                return;
        }
    }
}
