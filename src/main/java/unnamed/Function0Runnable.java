/*
 * Runnable wrapper for a Kotlin Function0 whose index picks how the action runs: indexes 2 to 8
 * invoke it directly, while 0, 1 and all other values hand it to static helpers on
 * AndroidViewHolder, ColorPickerController or ViewKt.
 */
package unnamed;

import androidx.compose.ui.viewinterop.AndroidViewHolder;
import androidx.core.view.ViewKt;


import com.github.skydoves.colorpicker.compose.ColorPickerController;

import kotlin.jvm.functions.Function0;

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
      action.invoke();
      return;
    case 3:
      action.invoke();
      return;
    case 4:
      action.invoke();
      return;
    case 5:
      action.invoke();
      return;
    case 6:
      action.invoke();
      return;
    case 7:
      action.invoke();
      return;
    case 8:
      action.invoke();
      return;
    default:
      ViewKt.a(action);
      return;
    }
  }

  /**
   * Set once in the constructor; run reads both fields on each call.
   */
  public final int caseIndex;
  public final Function0 lambda;
}
