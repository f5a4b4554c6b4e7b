/*
 * Expiration status of a library item; isExpired is true only for Expired, not for NearlyExpired.
 */
package quabevio.melvovio.fragments.library.models

enum class ExpirationStateEnum2 {
    None,
    Expired,
    NearlyExpired;

    companion object {
        fun isExpired(expirationState: ExpirationStateEnum2): Boolean {
            return expirationState == Expired
        }
    }
}
