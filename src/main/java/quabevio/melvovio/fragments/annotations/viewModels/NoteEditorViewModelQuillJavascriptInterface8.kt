package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to verseLinkClicked; the string and four ints are forwarded in the same order
 * they arrive.
 */
internal class NoteEditorViewModelQuillJavascriptInterface8(viewModel: NoteEditorViewModel) :
    Function5<String, Int, Int, Int, Int, Any?>,
    FunctionReferenceImpl(
        5,
        viewModel,
        NoteEditorViewModel::class.java,
        "verseLinkClicked",
        "verseLinkClicked(Ljava/lang/String;IIII)V",
        0
    ) {
    override fun invoke(p1: String, p2: Int, p3: Int, p4: Int, p5: Int) {
        (this.receiver as NoteEditorViewModel).verseLinkClicked(p1, p2, p3, p4, p5)
    }
}
