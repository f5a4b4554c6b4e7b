/*
 * Exposes updateTextSelectionRect of one NoteEditorViewModel as a function of four nullable
 * integers, bound to the view model given to the constructor.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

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
    /**
     * Each edge may be null and is passed on as is, in left, right, top, bottom order.
     */
    override fun invoke(left: Int?, right: Int?, top: Int?, bottom: Int?) {
        (this.receiver as NoteEditorViewModel).updateTextSelectionRect(left, right, top, bottom)
    }
}
