/*
 * Forwards a dialog button click, together with the dialog and the clicked button's id, to a
 * static ConfirmDialog handler. Index 0 goes to confirmClicked and any other index to
 * cancelClicked, so both buttons share this class with one instance each.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.fragments.ConfirmDialog;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final ConfirmDialog dialog;

    public ConfirmDialogClickListener(ConfirmDialog confirmDialog, int i) {
        this.index = i;
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int index = this.index;
        ConfirmDialog dialog = this.dialog;
        switch (index) {
            case 0:
                ConfirmDialog.confirmClicked(dialog, dialogInterface, i);
                return;
            default:
                ConfirmDialog.cancelClicked(dialog, dialogInterface, i);
                return;
        }
    }
}
