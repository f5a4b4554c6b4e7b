/*
 * Callback object that does nothing when invoked and returns Unit.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

internal object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
