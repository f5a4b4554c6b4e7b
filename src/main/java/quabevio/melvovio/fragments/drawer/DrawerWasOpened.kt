/*
 * Marker event posted on DrawerEventBus after the drawer finishes opening.
 */
package quabevio.melvovio.fragments.drawer

class DrawerWasOpened
