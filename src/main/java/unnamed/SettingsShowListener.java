/*
 * Dialog show callback that hands the shown dialog to Settings.styleResetDialogButtons.
 */
package unnamed;

import android.content.DialogInterface;

import com.melvovio.bible.ui.settings.Settings;

public final class SettingsShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Settings.styleResetDialogButtons(dialogInterface);
    }
}
