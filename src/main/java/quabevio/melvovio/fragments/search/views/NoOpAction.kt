/*
 * Shared callback that does nothing when called, for slots that require an action.
 */
package quabevio.melvovio.fragments.search.views

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
