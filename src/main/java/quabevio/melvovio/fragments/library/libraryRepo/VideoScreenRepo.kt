package quabevio.melvovio.fragments.library.libraryRepo

import core.otBook.library.otLibrary

import unnamed.CollectionEntry
import unnamed.CollectionsDao
import unnamed.LibraryProduct
import unnamed.ObjectList2
import unnamed.QueryResultHandler
import unnamed.VideoTrackRecord

object VideoScreenRepo
{
    /**
     * This method queries out the Track Collections of the video course collection. If the VideoContext is null, it returns
     * an empty list. Also, if the video context does not have any collections, it returns an empty list.
     */
    fun getTrackCollections(vidContext: CollectionsDao?): List<CollectionEntry?>
    {
        // Starting from an empty list means a null context and a context with no collections both
        // return an empty list, never null.
        var result = emptyList<CollectionEntry?>()
        if (vidContext == null)
        {
            return result
        }

        if (vidContext.hasAnyCollections())
        {
            val items = ObjectList2(CollectionEntry::class.java)
            vidContext.Query("id", "collections", QueryResultHandler(11, items))
            // A null from toList is turned into an empty list.
            result = items.toList()?.let { it as List<CollectionEntry?> } ?: emptyList()
        }

        return result
    }

    /**
     * This method queries out all of the [VideoTrackRecord] objects of the video course collection. If the VideoContext is null,
     * it returns an empty list.
     */
    fun getTracks(vidContext: CollectionsDao?): List<VideoTrackRecord>
    {
        var result = emptyList<VideoTrackRecord>()
        if (vidContext == null)
        {
            return result
        }

        // Query out all the VideoTrackRecord's
        val items = ObjectList2(VideoTrackRecord::class.java)
        // Unlike collections, tracks are queried without first checking whether any exist.
        vidContext.Query("id", "tracks", QueryResultHandler(10, items))
        result = items.toList()?.let { it as List<VideoTrackRecord> } ?: emptyList()

        return result
    }

    /**
     * Returns the [LibraryProduct] for the provided [productId]
     */
    fun getVideoDocument(productId: Long) = otLibrary.getInstance().getDocument(productId)
}
