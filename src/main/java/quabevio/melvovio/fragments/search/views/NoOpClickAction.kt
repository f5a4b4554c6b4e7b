/*
 * Shared callback that returns Unit and has no effect when invoked.
 */
package quabevio.melvovio.fragments.search.views

internal object NoOpClickAction : () -> Unit {
    override fun invoke() = Unit
}
