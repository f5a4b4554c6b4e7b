/*
 * Exposes verseLinkClicked of one NoteEditorViewModel as a five-argument function bound to the
 * constructor's view model.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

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
    /**
     * The id string comes first, then four integer edges in left, right, top, bottom order, all
     * forwarded unchanged.
     */
    override fun invoke(id: String, left: Int, right: Int, top: Int, bottom: Int) {
        (this.receiver as NoteEditorViewModel).verseLinkClicked(id, left, right, top, bottom)
    }
}
