/*
 * Click listener that runs one of four static ProductRecommendedAdapter handlers for a captured
 * product element.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter;

public final class RecommendedClickListener implements View.OnClickListener {
    public final int mode;
    public final ProductRecommendedAdapter adapter;
    public final Element element;

    /**
     * The two-argument form fixes mode 3, which reaches the default bundle-book branch. Element
     * comes first here, while the three-argument form takes the adapter first.
     */
    public RecommendedClickListener(Element element, ProductRecommendedAdapter adapter) {
        this.mode = 3;
        this.element = element;
        this.adapter = adapter;
    }

    public RecommendedClickListener(ProductRecommendedAdapter adapter, Element element, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.element = element;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 handles an item click, mode 1 the buy button and mode 2 the buy text; every other
        // mode, including 3 and negatives, opens the bundle book.
        switch (mode) {
            case 0:
                ProductRecommendedAdapter.onItemClicked(element, adapter, view);
                return;
            case 1:
                ProductRecommendedAdapter.onBuyClicked(element, adapter, view);
                return;
            case 2:
                ProductRecommendedAdapter.onBuyTextClicked(element, adapter, view);
                return;
            default:
                ProductRecommendedAdapter.openBundleBook(element, adapter, view);
        }
    }
}
