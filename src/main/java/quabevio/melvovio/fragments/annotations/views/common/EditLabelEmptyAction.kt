/*
 * Singleton no-argument callback whose invocation does nothing and returns immediately.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object EditLabelEmptyAction : () -> Unit {
    override fun invoke() { }
}
