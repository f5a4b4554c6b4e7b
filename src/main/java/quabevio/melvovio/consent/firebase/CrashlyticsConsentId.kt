/*
 * Consent service id that CrashlyticsDelegate looks up with the consent manager.
 */
package quabevio.melvovio.consent.firebase

const val FIREBASE_CRASHLYTICS = "firebase_crashlytics"
