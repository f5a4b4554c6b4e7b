/*
 * Routes a dialog button click to a handler chosen by the index fixed at construction, passing the
 * dialog and the clicked button through unchanged. Indexes 0 to 10 each have their own branch, and
 * branch 8 only dismisses the dialog; every other value reaches the final call.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.fragments.nrp.MyPlansFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.relatedcontent.DefaultEntityDbCallback;

import com.melvovio.bible.ui.settings.ConsentSettingsFragment;
import com.melvovio.bible.ui.settings.Settings;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
  @Override public final void onClick(DialogInterface dialogInterface, int i) {
    switch (index) {
      case 0:
        AndroidWebTextView.onOpenDocumentWarningOk(dialogInterface, i);
        return;

      case 1:
        AudioPlayerFragment.dismissErrorDialog(dialogInterface, i);
        return;

      case 2:
        QuabeVioMainActivity.ignoreDialogClick(dialogInterface, i);
        return;

      case 3:
        QuabeVioMainActivity.onAutoDownloadConfirmed(dialogInterface, i);
        return;

      case 4:
        ConsentSettingsFragment.onDiscardClicked(dialogInterface, i);
        return;

      case 5:
        DefaultEntityDbCallback.onNoConnection(dialogInterface, i);
        return;

      case 6:
        DefaultEntityDbCallback.onDownloading(dialogInterface, i);
        return;

      case 7:
        MyPlansFragment.onDialogDismissed(dialogInterface, i);
        return;

      case 8:
        dialogInterface.dismiss();
        return;

      case 9:
        Settings.confirmResetFontsAndColors(dialogInterface, i);
        return;

      case 10:
        Settings.cancelResetFontsAndColors(dialogInterface, i);
        return;
    }

    // Only reached when index matches no case, because each case returns; for example -1 or 11
    // both end here.
    WebTextEngineFragment.onDialogButtonClicked(dialogInterface, i);
  }

  /**
   * Read on every click and never changed after the constructor, so one instance always routes to
   * the same handler.
   */
  public final int index;

  public DialogClickRouter(int index) {
    this.index = index;
  }
}
