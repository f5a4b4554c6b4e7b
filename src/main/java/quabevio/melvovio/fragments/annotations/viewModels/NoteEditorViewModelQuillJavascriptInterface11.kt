/*
 * Exposes updateContainerHeight of one NoteEditorViewModel as a one-float function; invoke casts
 * the bound receiver, which is the constructor's view model, and forwards the height unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface11(viewModel: NoteEditorViewModel) :
    Function1<Float, Any?>,
    FunctionReferenceImpl(
        1,
        viewModel,
        NoteEditorViewModel::class.java,
        "updateContainerHeight",
        "updateContainerHeight(F)V",
        0
    ) {
    override fun invoke(height: Float) {
        (this.receiver as NoteEditorViewModel).updateContainerHeight(height)
    }
}
