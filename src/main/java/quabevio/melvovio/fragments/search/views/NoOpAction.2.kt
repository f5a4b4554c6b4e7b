package quabevio.melvovio.fragments.search.views

/**
 * Shared action for rows whose button has nothing to do.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
