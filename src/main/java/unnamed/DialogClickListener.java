/*
 * Routes a dialog click, together with the dialog and the button index, to a static handler picked
 * by type. Before the call, target is cast to the class that handler expects. Types 0 to 3 choose
 * the authentication-error, download-dialog negative, login restart and reading-plan goal removal
 * handlers, and any other type goes to the web text engine fragment.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;
import quabevio.melvovio.util.AuthenticationErrorManager;

import kotlin.jvm.functions.Function1;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int type;
    /**
     * target must be an instance of the class that matches type; otherwise onClick throws
     * ClassCastException.
     */
    public DialogClickListener(Object target,int type){
        this.type=type;
        this.target=target;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type){
            case 0:
                AuthenticationErrorManager.onErrorDialogClicked((AuthenticationErrorManager)this.target, dialog, which);
                return;
            case 1:
                DownloadEntityDBDialog.Companion.onNegativeClicked((Function1)this.target, dialog, which);
                return;
            case 2:
                LoginFragment.onRestartConfirmed((LoginFragment)this.target, dialog, which);
                return;
            case 3:
                ReadingPlanInfoFragment.onRemoveGoalClicked((ReadingPlanInfoFragment)this.target, dialog, which);
                return;
            default:
                WebTextEngineFragment.onDialogClicked((WebTextEngineFragment)this.target, dialog, which);
        }

    }

}
