/*
 * Possible states of the delete-account screen: warning, request received or error.
 */
package quabevio.melvovio.fragments.accountStatus.models

enum class DeleteAccountViewStateEnum {
    WARNING_OVERVIEW,
    REQUEST_RECEIVED,
    ERROR_OCCURRED
}
