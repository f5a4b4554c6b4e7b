/*
 * Returns its argument unchanged and serves as the slide-in offset function.
 */
package quabevio.melvovio.firstRun.views

internal fun identityInt(value: Int): Int = value
