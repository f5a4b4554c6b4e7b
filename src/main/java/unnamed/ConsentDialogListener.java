/*
 * Forwards a button click on a consent-settings dialog, with the dialog and the clicked button
 * index, to a static ConsentSettingsFragment handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.melvovio.bible.ui.settings.ConsentSettingsFragment;

public final class ConsentDialogListener implements DialogInterface.OnClickListener {
    public final ConsentSettingsFragment fragment;
    public final int kind;

    public ConsentDialogListener(ConsentSettingsFragment consentSettingsFragment, int i) {
        this.kind = i;
        this.fragment = consentSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        ConsentSettingsFragment consentSettingsFragment = this.fragment;
        // Kind 0 calls the save-from-cancel handler and any other kind the save-OK handler, so
        // kind must match the dialog button it is attached to.
        switch (i2) {
            case 0:
                ConsentSettingsFragment.onSaveFromCancelDialog(consentSettingsFragment, dialogInterface, i);
                return;
            default:
                ConsentSettingsFragment.onSaveDialogOk(consentSettingsFragment, dialogInterface, i);
                return;
        }
    }
}
