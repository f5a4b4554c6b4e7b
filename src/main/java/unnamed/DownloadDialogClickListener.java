/*
 * Forwards a dialog button click, together with a stored context, callback and entity list, to
 * DownloadEntityDBDialog's onPositiveClicked handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DownloadDialogClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Function1 callback;
    public final List entities;

    public DownloadDialogClickListener(Context context, List entities, Function1 function1) {
        this.context = context;
        this.callback = function1;
        this.entities = entities;
    }

    /**
     * The dialog and the button index are passed on unchanged. No check on which button was
     * pressed happens here, so every button reaches the handler.
     */
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DownloadEntityDBDialog.Companion.onPositiveClicked(context, callback, entities, dialog, i);
    }
}
