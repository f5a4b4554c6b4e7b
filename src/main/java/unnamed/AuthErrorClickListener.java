/*
 * Routes a dialog button click to one of two static handlers on AuthenticationErrorManager, chosen
 * by the kind fixed at construction. The stored manager and context are passed along with the
 * dialog and the button argument unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import quabevio.melvovio.util.AuthenticationErrorManager;

public final class AuthErrorClickListener implements DialogInterface.OnClickListener
{
    private final AuthenticationErrorManager manager;

    private final Context context;

    private final int kind;

    public AuthErrorClickListener(AuthenticationErrorManager owner, Context context, int kind)
    {
        super();
        this.kind = kind;
        this.manager = owner;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int param2)
    {
        switch (this.kind)
        {
            case 0:
            {
                AuthenticationErrorManager.handleLoginClick(this.manager, this.context, dialogInterface, param2);
                break;
            }
            // Every kind other than 0 takes the help handler, not only 1.
            default: // 1
            {
                AuthenticationErrorManager.handleHelpClick(this.manager, this.context, dialogInterface, param2);
                break;
            }
        }
    }
}
