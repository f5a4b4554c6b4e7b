/*
 * Adapts the verse chooser for audio: the start position comes from the audio player, and a chosen
 * node goes to a callback instead of opening a document.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import quabevio.melvovio.common.verseChooser.repos.IVerseChooserRepo
import unnamed.ReferenceItem

class AudioVerseChooserViewModel(
    winId: Int,
    prodId: Long,
    verseChooserRepo: IVerseChooserRepo
) : VerseChooserViewModel(winId, prodId, verseChooserRepo) {
    /**
     * Does nothing until the host assigns it, so selections made before then are dropped.
     */
    var onStartPlaying: (refItem: ReferenceItem) -> Unit = { }

    override suspend fun getReference(parentNode: ReferenceItem?) {
        val refFromPlayer = verseChooserRepo.getReferenceFromAudioPlayer(parentNode, productId = productId)

        if (refFromPlayer != null) {
            loadReferenceIntoState(refFromPlayer)
        }
    }

    override fun openDocument(node: ReferenceItem) {
        onStartPlaying(node)
    }


}
