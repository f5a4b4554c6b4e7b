/*
 * Exposes newCursorBounds of one NoteEditorViewModel as a four-float function whose invoke
 * forwards its arguments unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelQuillJavascriptInterface10(viewModel: NoteEditorViewModel) :
    Function4<Float, Float, Float, Float, Any?>,
    FunctionReferenceImpl(
        4,
        viewModel,
        NoteEditorViewModel::class.java,
        "newCursorBounds",
        "newCursorBounds(FFFF)V",
        0
    ) {
    /**
     * Values keep left, right, top, bottom order, so callers must pass both horizontal edges
     * before the vertical ones.
     */
    override fun invoke(left: Float, right: Float, top: Float, bottom: Float) {
        (this.receiver as NoteEditorViewModel).newCursorBounds(left, right, top, bottom)
    }
}
