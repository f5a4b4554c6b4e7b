/*
 * Routes a RecyclerView item click to a static handler on one of three adapters, chosen by the
 * kind passed in at construction. The adapter, item and position are fixed when the listener is
 * made, so the position handed on is the one captured then, not one read from the view at click
 * time; the clicked view is passed along with them.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.nrp.adapters.StatusAdapter;
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay;
import quabevio.melvovio.store.adapters.ProductFeaturedAdapter;
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter;
import quabevio.melvovio.store.data.Product;

public final class AdapterItemClickDispatcher implements View.OnClickListener
{

  @Override
  public final void onClick(View view)
  {
    // Kind 0 expects a ProductFeaturedAdapter with a Product, kind 1 a ProductRecommendedAdapter
    // with an Element, and any other value a StatusAdapter with a ReadingPlanDay; a mismatched
    // pair fails with ClassCastException.
    switch (this.kind)
      {
      case 0:
      {
        Product product = (Product) this.item;
        ProductFeaturedAdapter.startDownloadAndRefresh((ProductFeaturedAdapter) this.adapter, product, this.position, view);
        return;
      }
      case 1:
      {
        Element element = (Element) this.item;
        ProductRecommendedAdapter.downloadAndRefresh((ProductRecommendedAdapter) this.adapter, element, this.position, view);
        return;
      }
      default:
        final ReadingPlanDay day = (ReadingPlanDay) this.item;
        StatusAdapter.selectDay((StatusAdapter) this.adapter, day, this.position, view);
        return;
      }
  }

  public final int kind;
  public final RecyclerView.Adapter adapter;
  public final Object item;
  public final int position;

  public AdapterItemClickDispatcher(RecyclerView.Adapter adapter, Object item, int position, int kind)
  {
    this.kind = kind;
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }
}
