/*
 * A single stateless callback object that does nothing when invoked.
 */
package quabevio.melvovio.fragments.library.views.common

internal object SearchViewNoOpLambda : () -> Unit {
    override fun invoke() {}
}
