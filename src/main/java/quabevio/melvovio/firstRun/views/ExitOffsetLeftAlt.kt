/*
 * Same positive full-width exit offset, read by the alternate slide-out.
 */
package quabevio.melvovio.firstRun.views

val ExitOffsetLeftAlt: (fullWidth: Int) -> Int = { fullWidth :Int -> fullWidth}
