/*
 * One touch listener class whose index decides how the stored target handles the event: 0 a
 * BuyButton, 1 a CustomPopupWindow, 2 a DragStartHelper, any other a SearchView. The target must
 * match the index's type or the cast throws ClassCastException.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.DragStartHelper;

import quabevio.melvovio.epub.quickaction.CustomPopupWindow;
import quabevio.melvovio.views.BuyButton;

import com.google.android.material.search.SearchView;

public final class TouchListenerAdapter implements View.OnTouchListener
{
  public TouchListenerAdapter(Object target, int index) {
    caseIndex = index;
    lambda = target;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    boolean handled;
    switch(caseIndex)
    {
    case 0:
      BuyButton buyButton = (BuyButton) lambda;
      handled = buyButton.onBuyButtonTouch(view, event);
      break;
    case 1:
      CustomPopupWindow popupWindow = (CustomPopupWindow)this.lambda;
      handled = CustomPopupWindow.handleTouch(popupWindow, view, event);
      break;
    case 2:
      DragStartHelper dragStartHelper = (DragStartHelper)this.lambda;
      handled = dragStartHelper.onTouch(view, event);
      break;
    default:
      SearchView searchView = (SearchView)this.lambda;
      // SearchView's content touch: with adjustNothing the keyboard is hidden; the touch is not
      // consumed.
      if (searchView.getSoftInputMode() == android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        searchView.clearFocusAndHideKeyboard();
      handled = false;
    }

    // True consumes the event under View.OnTouchListener rules; the SearchView case always returns
    // false, so the view still gets it.
    return handled;
  }

  public final int caseIndex;
  public final Object lambda;
}
