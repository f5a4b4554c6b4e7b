/*
 * Builds a one-line text label for a location range. The start of the range is converted to a
 * verse location and rendered as display text. The document's title is appended after it. When the
 * document's library collection has a non-default component, that component's volume name is
 * appended as well.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import core.otBook.library.otLibrary
import core.otBook.util.otLocationRange
import core.otBook.location.otVerseLocation
import unnamed.LibraryProduct
import unnamed.ReadingLocation
import unnamed.BookComponentStore
import unnamed.CollectionComponent

data class VerseLocationWebViewData(val locationRange: otLocationRange, val doc: LibraryProduct){
    /**
     * Follows a chain from collection to component store, word location and component; any missing
     * link returns null, which callers read as having no volume name.
     */
    private fun getNonDefaultComponentVolumeNameIfExists(location: otVerseLocation, doc: LibraryProduct): String?{
        val content = doc.content
        val collection = otLibrary.getInstance().getCollection(doc.GetObjectId()) ?: return null
        // Only look up a volume name when the collection has a non-default component
        if (!(collection.components.items as ArrayList<CollectionComponent>).any { !it.isDefaultVolume }) return null
        val componentStore = content?.managerRef?.get() as? BookComponentStore ?: return null
        val wordLocation = location.getWordLocation() ?: return null
        val componentLocation = componentStore.loadWordLocation(wordLocation) ?: return null
        val component = collection.getComponent(componentLocation.productId) ?: return null
        return component.getStringAtColumnNamed("volume_name")?.value
    }
    fun getVerseAsText(): String{
        var s: String? = null
        var location: otVerseLocation? = null
        try {
            // A NullPointerException here leaves location null, so the title alone is used.
            location = ReadingLocation.convertLocation(locationRange.start).verseLocation
        } catch (_: NullPointerException){ }
        try {
            if (location != null) {
                s = location.toDisplayString(false).value
                val nonDefaultComponentVolumeNameIfExists = getNonDefaultComponentVolumeNameIfExists(location, doc)
                if (doc.GetTitle() != null && nonDefaultComponentVolumeNameIfExists != null){
                    // For example, verse text "A", title "T" and volume "V" give "A T • V ", with
                    // a trailing space.
                    s = s + " ${doc.GetTitle()} • $nonDefaultComponentVolumeNameIfExists "
                }else if (doc.GetTitle() != null){
                    s = s + " ${doc.GetTitle()} "
                }
            } else
                s = doc.GetTitle()
        }catch (_: Throwable){ }
        // A throwable keeps whatever s already held; if nothing was set, the result is empty.
        return s ?: ""
    }
}
