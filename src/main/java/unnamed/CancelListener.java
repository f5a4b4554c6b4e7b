/*
 * Dialog cancel listener that forwards every cancelled dialog to
 * FurthestReadLocationUtil.onDialogCancelled.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.fragments.history.FurthestReadLocationUtil;

public final class CancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        FurthestReadLocationUtil.onDialogCancelled(dialog);
    }
}
