/*
 * Routes a click on one recommended store item to an adapter handler chosen by a kind code fixed
 * at construction. It passes the adapter, the item's element and the clicked view, so one listener
 * class serves four different buttons.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;

public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final StoreRecommendedAdapter adapter;
    public final Element element;

    public AdapterClickListener(StoreRecommendedAdapter storeRecommendedAdapter, Element element, int i) {
        this.kind = i;
        this.adapter = storeRecommendedAdapter;
        this.element = element;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0, 1 and 2 pick the item, buy and sample handlers. Any other value, including a
        // negative one, falls to the menu handler.
        switch (this.kind) {
            case 0:
                StoreRecommendedAdapter.onItemClick(this.adapter, this.element, view);
                return;
            case 1:
                StoreRecommendedAdapter.onBuyClick(this.adapter, this.element, view);
                return;
            case 2:
                StoreRecommendedAdapter.onSampleClick(this.adapter, this.element, view);
                return;
            default:
                StoreRecommendedAdapter.onMenuClick(this.adapter, this.element, view);
                return;
        }
    }
}
