/*
 * Builds a switch callback that passes each checked value to the view model's setLegalSwitch.
 */
package quabevio.melvovio.account.views

import quabevio.melvovio.account.viewmodels.IAccountViewModel

fun LegalSwitchChange(accountViewModel: IAccountViewModel) = { checked: Boolean ->
    accountViewModel.setLegalSwitch(checked)
}
