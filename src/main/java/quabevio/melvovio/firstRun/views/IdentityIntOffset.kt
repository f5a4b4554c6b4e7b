/*
 * Returns its input; slideInEnterIdentity uses it to start screens one full width right.
 */
package quabevio.melvovio.firstRun.views

internal val identityIntOffset: (Int) -> Int get() = { it }
