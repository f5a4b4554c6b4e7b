/*
 * Provides a ViewModel callback whose body ignores its argument and does nothing.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.lifecycle.ViewModel

private object AnnotationEditNoOpListener : Function1<ViewModel, Unit> {
    override fun invoke(viewModel: ViewModel) {
        //do nothing
    }
}
