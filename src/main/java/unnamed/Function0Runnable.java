package unnamed;

import androidx.compose.ui.viewinterop.AndroidViewHolder;
import androidx.core.view.ViewKt;

import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.store.adapters.ProductFeaturedAdapter;
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter;
import quabevio.melvovio.store.adapters.StoreProductListAdapter;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;

import com.github.skydoves.colorpicker.compose.ColorPickerController;

import kotlin.jvm.functions.Function0;

/**
 * Runs the lambda through the helper picked by index; any index above 8 uses ViewKt.
 */
public final class Function0Runnable implements Runnable
{
  public Function0Runnable(Function0 action, int index) {
    caseIndex = index;
    lambda = action;
  }

  @Override
  public final void run() {
    int index = this.caseIndex;
    Function0 action = this.lambda;
    switch(index)
    {
    case 0:
      AndroidViewHolder.a(action);
      return;
    case 1:
      ColorPickerController.a(action);
      return;
    case 2:
      GooglePlayBillingManager.invokeCallback(action);
      return;
    case 3:
      ProductFeaturedAdapter.runFunction(action);
      return;
    case 4:
      ProductRecommendedAdapter.invokeFunction(action);
      return;
    case 5:
      StoreProductListAdapter.invokeInnerFunction(action);
      return;
    case 6:
      // Cases 5 and 6 call different helpers of the same adapter, so their indices must not be
      // swapped.
      StoreProductListAdapter.invokeOuterFunction(action);
      return;
    case 7:
      StoreRecommendedAdapter.invokeFirstFunction(action);
      return;
    case 8:
      StoreRecommendedAdapter.invokeSecondFunction(action);
      return;
    default:
      ViewKt.a(action);
      return;
    }
  }

  public final int caseIndex;
  public final Function0 lambda;
}
