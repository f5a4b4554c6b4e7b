/*
 * Returns its input; slideOutExit uses it to end screens one full width right.
 */
package quabevio.melvovio.firstRun.views

internal val identityIntOffsetOut: (Int) -> Int get() = { it }
