package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to updateTextSelectionRect; all four ints are nullable and any of them may
 * arrive as null, which is forwarded as is.
 */
internal class NoteEditorViewModelQuillJavascriptInterface5(viewModel: NoteEditorViewModel) :
    Function4<Int?, Int?, Int?, Int?, Any?>,
    FunctionReferenceImpl(
        4,
        viewModel,
        NoteEditorViewModel::class.java,
        "updateTextSelectionRect",
        "updateTextSelectionRect(Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;)V",
        0
    ) {
    override fun invoke(p1: Int?, p2: Int?, p3: Int?, p4: Int?) {
        (this.receiver as NoteEditorViewModel).updateTextSelectionRect(p1, p2, p3, p4)
    }
}
