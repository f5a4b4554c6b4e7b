/*
 * Exposes outwardLinkClicked of one NoteEditorViewModel as a one-argument function; invoke casts
 * the bound receiver, which is the constructor's view model, and forwards the link string
 * unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface9(viewModel: NoteEditorViewModel) :
    Function1<String, Any?>,
    FunctionReferenceImpl(
        1,
        viewModel,
        NoteEditorViewModel::class.java,
        "outwardLinkClicked",
        "outwardLinkClicked(Ljava/lang/String;)V",
        0
    ) {
    override fun invoke(link: String) {
        (this.receiver as NoteEditorViewModel).outwardLinkClicked(link)
    }
}
