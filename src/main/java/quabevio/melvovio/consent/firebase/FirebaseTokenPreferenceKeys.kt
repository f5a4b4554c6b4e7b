/*
 * Preferences file name and key under which FirebaseTokenPersister stores its token.
 */
package quabevio.melvovio.consent.firebase

const val file = "FirebaseTokenPersister"
const val TokenKey = "TokenKey"
