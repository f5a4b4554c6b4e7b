/*
 * Same full-width entry offset, used by the alternate slide-in transition.
 */
package quabevio.melvovio.firstRun.views

val EnterOffsetRightAlt: (fullWidth: Int) -> Int = { fullWidth: Int -> fullWidth}
