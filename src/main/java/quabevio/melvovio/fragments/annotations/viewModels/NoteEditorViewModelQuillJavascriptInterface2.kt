/*
 * Exposes deltasChanged of one NoteEditorViewModel as a two-argument function; invoke forwards the
 * contents string, which may be null, and then the integer sequence id, both unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface2(viewModel: NoteEditorViewModel) :
    Function2<String?, Int, Any?>,
    FunctionReferenceImpl(
        2,
        viewModel,
        NoteEditorViewModel::class.java,
        "deltasChanged",
        "deltasChanged(Ljava/lang/String;I)V",
        0
    ) {
    override fun invoke(contents: String?, seqId: Int) {
        (this.receiver as NoteEditorViewModel).deltasChanged(contents, seqId)
    }
}
