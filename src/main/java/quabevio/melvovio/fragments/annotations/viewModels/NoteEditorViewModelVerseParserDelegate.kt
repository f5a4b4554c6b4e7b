/*
 * Adapts NoteEditorViewModel.onVerseFound into a one-argument function bound to one view model, so
 * code that takes a function of VerseReferenceFound can hand each reference it finds to that view
 * model.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import quabevio.melvovio.fragments.annotations.models.dataModels.VerseReferenceFound
import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelVerseParserDelegate(viewModel: NoteEditorViewModel) :
    FunctionReferenceImpl(
    1,
    viewModel,
    NoteEditorViewModel::class.java,
    "onVerseFound",
    "onVerseFound(Lbiblereader/melvovio/fragments/annotations/models/dataModels/VerseReferenceFound;)V",
    0
), Function1<VerseReferenceFound, Any?> {
    override fun invoke(verse: VerseReferenceFound) {
        (this.receiver as NoteEditorViewModel).onVerseFound(verse)
    }
}
