/*
 * Exposes updateCurrentFormats of one NoteEditorViewModel as a one-argument function taking a
 * non-null string; invoke casts the bound receiver, which is the constructor's view model, and
 * forwards the string unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface3(viewModel: NoteEditorViewModel) :
    Function1<String, Any?>,
    FunctionReferenceImpl(
        1,
        viewModel,
        NoteEditorViewModel::class.java,
        "updateCurrentFormats",
        "updateCurrentFormats(Ljava/lang/String;)V",
        0
    ) {
    override fun invoke(formatsJSONString: String) {
        (this.receiver as NoteEditorViewModel).updateCurrentFormats(formatsJSONString)
    }
}
