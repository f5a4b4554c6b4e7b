/*
 * Exposes shortcutKeyCalled of one NoteEditorViewModel as a one-argument function; invoke casts
 * the bound receiver, which is the constructor's view model, and forwards the action string
 * unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface7(viewModel: NoteEditorViewModel) :
    Function1<String, Any?>,
    FunctionReferenceImpl(
        1,
        viewModel,
        NoteEditorViewModel::class.java,
        "shortcutKeyCalled",
        "shortcutKeyCalled(Ljava/lang/String;)V",
        0
    ) {
    override fun invoke(action: String) {
        (this.receiver as NoteEditorViewModel).shortcutKeyCalled(action)
    }
}
