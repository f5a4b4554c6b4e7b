/*
 * Adapts NoteEditorViewModel.onOutwardLinkFound into a one-argument function bound to one view
 * model, so code that takes a function of OutwardLink can hand each link it finds to that view
 * model.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import quabevio.melvovio.fragments.annotations.models.dataModels.OutwardLink
import kotlin.jvm.internal.FunctionReferenceImpl

internal class NoteEditorViewModelOutwardLinkParserDelegate(viewModel: NoteEditorViewModel) :
    FunctionReferenceImpl(
    1,
    viewModel,
    NoteEditorViewModel::class.java,
    "onOutwardLinkFound",
    "onOutwardLinkFound(Lbiblereader/melvovio/fragments/annotations/models/dataModels/OutwardLink;)V",
    0
), Function1<OutwardLink, Any?> {
    override fun invoke(outwardLink: OutwardLink) {
        (this.receiver as NoteEditorViewModel).onOutwardLinkFound(outwardLink)
    }
}
