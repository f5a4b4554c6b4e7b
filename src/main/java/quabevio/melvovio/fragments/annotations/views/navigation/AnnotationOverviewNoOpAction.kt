/*
 * Action that takes no arguments and does nothing when invoked.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

internal object AnnotationOverviewNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
