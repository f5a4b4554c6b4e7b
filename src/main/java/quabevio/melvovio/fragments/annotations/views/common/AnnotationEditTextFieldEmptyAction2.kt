/*
 * Singleton no-argument callback; invoking it has no effect at all.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object AnnotationEditTextFieldEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
