/*
 * Marker event posted on DrawerEventBus after the drawer finishes closing.
 */
package quabevio.melvovio.fragments.drawer

class DrawerWasClosed
