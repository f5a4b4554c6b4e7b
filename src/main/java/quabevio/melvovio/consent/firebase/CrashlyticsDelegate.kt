package quabevio.melvovio.consent.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import unnamed.ConsentManager
import unnamed.ObjectSet
import unnamed.ReferenceMarker
import unnamed.TrustChangeListener

class CrashlyticsDelegate {
    /**
     * Mirrors the consent status for FIREBASE_CRASHLYTICS and turns Crashlytics collection on or
     * off to match.
     */
    companion object : TrustChangeListener {
        private var isReady: Boolean = false
        private var answer: Int = 0

        override fun OnTrustChanged(sender: ReferenceMarker?, changedServices: ObjectSet) {
            // The status must be refreshed before it is checked; otherwise the decision uses the
            // previous status.
            update()
            if (answer == 2) {
                init()
            } else if (answer == 1 || answer == 0) {
                // Status 0 also turns collection off here, even though init accepts it.
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
            }
        }

        fun init() {
            // Status 0 is the starting value before update has run, so calling init before any
            // update still enables collection.
            if (answer != 2 && answer != 0) {
                return
            }

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            // isReady is never set back to false, so after a change to status 1 the logging
            // methods are gated only by the status check.
            isReady = true
        }

        /**
         * Update our internal knowledge of what state we need
         */
        fun update() {
            answer = ConsentManager.getInstance().getConsentStatus(FIREBASE_CRASHLYTICS)
        }

        /**
         * Log a message that you can see in the crash logs, if allowed
         */
        fun log(message: String) {
            // The logging calls below need both status 2 and a completed init; with status 0
            // collection can be on while they stay silent.
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().log(message)
            }
        }

        /**
         * Log an exception that you can see in the crash logs, if allowed
         */
        fun logException(throwable: Throwable) {
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }

        /**
         * Set a key of type bool that you can see in the crash logs, if allowed
         */
        fun setBool(key: String, value: Boolean) {
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value)
            }
        }
        /**
         * Set a key of type int that you can see in the crash logs, if allowed
         */
        fun setInt(key: String, value: Int) {
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value)
            }
        }

        /**
         * Set a key of type string that you can see in the crash logs, if allowed
         */
        fun setString(key: String, value: String) {
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value)
            }
        }

        fun setUserIdentifier(customerId: String) {
            if (answer == 2 && isReady) {
                FirebaseCrashlytics.getInstance().setUserId(customerId);
            }
        }
    }
}
