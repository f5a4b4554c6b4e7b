package unnamed;

import android.view.MotionEvent;
import android.view.View;

import quabevio.melvovio.epub.quickaction.CustomPopupWindow;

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
    default:
      CustomPopupWindow popupWindow = (CustomPopupWindow)this.lambda;
      handled = CustomPopupWindow.handleTouch(popupWindow, view, event);
      break;
    }

    return handled;
  }

  public final int caseIndex;
  public final Object lambda;
}
