/*
 * Marker event with no data; only its type identifies it.
 */
package quabevio.melvovio.fragments.drawer

class CloseDrawerEvent
