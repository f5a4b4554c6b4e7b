/*
 * A no-argument callback that does nothing when invoked.
 */
package quabevio.melvovio.firstRun.views

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
