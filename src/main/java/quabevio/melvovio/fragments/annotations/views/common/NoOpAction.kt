package quabevio.melvovio.fragments.annotations.views.common

/**
 * Action that does nothing.
 */
object NoOpAction : () -> Unit {
    /**
     * Stands in wherever a callback is required but no action should happen.
     */
    override fun invoke() {}
}
