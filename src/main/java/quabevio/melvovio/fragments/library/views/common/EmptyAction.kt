/*
 * Shared no-argument callback whose invocation does nothing, usable for any () -> Unit parameter.
 */
package quabevio.melvovio.fragments.library.views.common

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
