/*
 * Exposes onEditorInFocus of one NoteEditorViewModel as a no-argument function; invoke casts the
 * bound receiver, which is the constructor's view model, and calls the method.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface4(viewModel: NoteEditorViewModel) :
    Function0<Any?>,
    FunctionReferenceImpl(
        0,
        viewModel,
        NoteEditorViewModel::class.java,
        "onEditorInFocus",
        "onEditorInFocus()V",
        0
    ) {
    override fun invoke() {
        (this.receiver as NoteEditorViewModel).onEditorInFocus()
    }
}
