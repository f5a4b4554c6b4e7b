/*
 * Entry start offset: the full width, so 1080 gives 1080.
 */
package quabevio.melvovio.firstRun.views

val EnterOffsetRight: (fullWidth: Int) -> Int = { fullWidth: Int -> fullWidth }
