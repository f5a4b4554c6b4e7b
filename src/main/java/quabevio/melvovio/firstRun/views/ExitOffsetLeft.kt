/*
 * Exit target offset: positive full width, so content leaves rightward.
 */
package quabevio.melvovio.firstRun.views

val ExitOffsetLeft: (fullWidth: Int) -> Int = { fullWidth: Int -> fullWidth }
