/*
 * Singleton no-argument callback whose invocation does nothing and returns immediately.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object AnnotationEditTextFieldEmptyAction1 : () -> Unit {
    override fun invoke() {}
}
