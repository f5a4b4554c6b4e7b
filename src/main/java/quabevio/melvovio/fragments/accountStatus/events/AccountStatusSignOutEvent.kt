/*
 * Marker event with no data; its type alone signals a sign-out.
 */
package quabevio.melvovio.fragments.accountStatus.events

class AccountStatusSignOutEvent
