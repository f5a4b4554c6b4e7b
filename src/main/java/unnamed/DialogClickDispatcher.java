package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import quabevio.melvovio.fragments.nrp.ReadingPlanSetGoalFragment;

/**
 * Shared dialog button listener; kind 0 resets the goal date, and any other value does nothing.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener
{

  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    switch (this.kind)
    {
    case 0:
      // target and argument must have the types this kind expects, since they are cast on every
      // click.
      ReadingPlanSetGoalFragment.onResetDateClicked((ReadingPlanSetGoalFragment) this.target, (DatePickerDialog) this.argument, dialog, id);
      return;
    }
  }

  public final int kind;
  public final Object target;
  public final Object argument;

  public DialogClickDispatcher(Object target, Object argument, int kind)
  {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }
}
