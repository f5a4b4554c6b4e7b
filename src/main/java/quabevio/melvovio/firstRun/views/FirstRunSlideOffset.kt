package quabevio.melvovio.firstRun.views

/**
 * Slides a first-run screen out to the left: the target offset is minus the full width.
 */
internal object FirstRunSlideOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth
}
