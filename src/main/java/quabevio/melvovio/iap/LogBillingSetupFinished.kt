/*
 * Triggers a library fetch tagged as billing-setup, passing no completion handler.
 */
package quabevio.melvovio.iap

import core.otBook.library.otLibrary

private suspend fun logBillingSetupFinished() {
    with (otLibrary.getInstance()) {
        fetchLibrary(false, "GooglePlayBillingManager-onBillingSetupFinished",null)
    }
}
