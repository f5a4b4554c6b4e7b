/*
 * Forwards a dialog's dismiss notification, with the dismissed dialog interface, to the
 * DownloadEntityDBDialog companion.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;

public final class DismissListener implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(DialogInterface dialogInterfaceParam) {
		DownloadEntityDBDialog.Companion.onDismissed(dialogInterfaceParam);
	}
}
