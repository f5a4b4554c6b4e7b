/*
 * Carries the username, delete-request view state and delete callback for the delete-account view.
 */
package quabevio.melvovio.fragments.accountStatus.stateModels

import quabevio.melvovio.fragments.accountStatus.models.DeleteAccountViewStateEnum

data class DeleteAccountStateModel(
    val username: String,
    val deleteRequestViewStateEnum: DeleteAccountViewStateEnum,
    val onDeleteAccount: (() -> Unit),
)
