/*
 * Routes clicks to one of two completion-dialog handlers chosen by classId. A value of 0 runs the
 * close handler, and any other value runs close-and-navigate. Both handlers receive the dialog and
 * the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog;

public final class ReadingPlanClickListener implements View.OnClickListener {
    public final int classId;
    public final ReadingPlanCompleteDialog dialog;

    /**
     * The dialog is held for the listener's life and passed to the static handler on each click.
     */
    public ReadingPlanClickListener(ReadingPlanCompleteDialog readingPlanCompleteDialog, int i) {
        this.classId = i;
        this.dialog = readingPlanCompleteDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        ReadingPlanCompleteDialog readingPlanCompleteDialog = this.dialog;
        switch (i) {
            case 0:
                ReadingPlanCompleteDialog.onCloseClick(readingPlanCompleteDialog, view);
                return;
            default:
                ReadingPlanCompleteDialog.onCloseAndNavigateClick(readingPlanCompleteDialog, view);
                return;
        }
    }
}
