/*
 * Defers one of four static calls until run, with the stored kind choosing the call and the stored
 * int passed as its argument. Kinds 0 and 1 go to the featured and recommended product adapters.
 * Kind 2 goes to ResourcesCompat.FontCallback.b, and any other kind goes to SideSheetBehavior.b.
 * The target must be the type its kind expects, or the cast fails.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import quabevio.melvovio.store.adapters.ProductFeaturedAdapter;
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DeferredCallback implements Runnable
{
  public final Object target;
  public final int arg;
  public final int kind;

  public DeferredCallback(Object object, int argument, int kind)
  {
    this.kind = kind;
    this.target = object;
    this.arg = argument;
  }

  @Override
  public final void run()
  {
    switch (kind)
    {
    case 0:
      ProductFeaturedAdapter.refreshItem((ProductFeaturedAdapter)target, arg);
      return;
    case 1:
      ProductRecommendedAdapter.notifyItemChangedAt((ProductRecommendedAdapter)target, arg);
      return;
    case 2:
      ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback)target, arg);
      return;
    default:
      SideSheetBehavior.b((SideSheetBehavior)target, arg);
      return;
    }
  }
}
