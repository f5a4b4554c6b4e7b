/*
 * Fills a ViewModel callback slot with a function that ignores its argument.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.lifecycle.ViewModel

private object AnnotationChangeNoteIconNoOpListener : Function1<ViewModel, Unit> {
    override fun invoke(viewModel: ViewModel) {
        //do nothing
    }
}
