/*
 * Click listener for the store home fragment that sends each click to the login, network retry or
 * general retry handler, chosen by a kind fixed at construction.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.fragments.StoreHomeFragment;

public final class StoreHomeClickListener implements View.OnClickListener {
    public final int kind;

    public final StoreHomeFragment fragment;

    public StoreHomeClickListener(StoreHomeFragment storeHomeFragment, int i) {
        this.kind = i;
        this.fragment = storeHomeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        StoreHomeFragment fragment = this.fragment;
        // Kind 0 is login and 1 is network retry; every other value, negatives included, is
        // general retry.
        if (i == 0) {
            StoreHomeFragment.onLoginClick(fragment, view);
        } else if (i != 1) {
            StoreHomeFragment.onGeneralRetryClick(fragment, view);
        } else {
            StoreHomeFragment.onNetworkRetryClick(fragment, view);
        }
    }
}
