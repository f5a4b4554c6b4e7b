/*
 * Takes no arguments and does nothing when invoked, a no-op callback.
 */
package quabevio.melvovio.fragments.split.views

internal object SplitWindowLambda3 : () -> Unit {
    override fun invoke() { }
}
