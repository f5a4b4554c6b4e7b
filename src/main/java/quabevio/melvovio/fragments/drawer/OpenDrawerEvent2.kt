/*
 * Immutable holder of a single route string, fixed when constructed.
 */
package quabevio.melvovio.fragments.drawer

class OpenDrawerEvent2 (val route: String)
