/*
 * Builds a no-argument lambda that passes the callbacks and context to
 * accountViewModel.createAccount when it is invoked, so building it starts nothing.
 */
package quabevio.melvovio.account.views

import android.content.Context
import quabevio.melvovio.account.viewmodels.IAccountViewModel
import quabevio.melvovio.util.LoginManager

fun CreateAccountAction(
    accountViewModel: IAccountViewModel,
    onSuccess: (LoginManager.OTAccountAction) -> Unit,
    onFailure: () -> Unit,
    context: Context
) = {
    accountViewModel.createAccount(
        onSuccess,
        onFailure,
        context
    )
}
