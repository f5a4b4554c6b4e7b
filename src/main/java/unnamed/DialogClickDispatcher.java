/*
 * Routes a dialog button click to one of three handlers chosen by the kind given at construction,
 * passing the stored target and argument along with the dialog and the clicked button id. Kinds 0
 * and 1 call static reading-plan fragment handlers; any other kind invokes a private
 * TrackSelectionDialogBuilder method found by name through reflection.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import quabevio.melvovio.fragments.nrp.ReadingPlanSetGoalFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanStatusFragment;

import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.ui.TrackSelectionView;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener
{

  @Override
  public final void onClick(DialogInterface dialog, int id)
  {
    switch (this.kind)
    {
    case 0:
      ReadingPlanSetGoalFragment.onResetDateClicked((ReadingPlanSetGoalFragment) this.target, (DatePickerDialog) this.argument, dialog, id);
      return;

    case 1:
      ReadingPlanStatusFragment.onRestartConfirmed((ReadingPlanStatusFragment) this.target, (ReadingPlanRecord) this.argument, dialog, id);
      return;

    default:
      // The method is looked up again on every click, and any failure to find or invoke it is
      // rethrown as IllegalStateException.
      try {
        java.lang.reflect.Method section = TrackSelectionDialogBuilder.class.getDeclaredMethod("lambda$setUpDialogView$1", TrackSelectionView.class, DialogInterface.class, int.class);
        section.setAccessible(true);
        section.invoke((TrackSelectionDialogBuilder) this.target, (TrackSelectionView) this.argument, dialog, id);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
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
