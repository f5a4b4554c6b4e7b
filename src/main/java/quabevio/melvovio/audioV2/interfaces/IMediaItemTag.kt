/*
 * Declares callbacks for a media item's start, its end and position updates within it.
 */
package quabevio.melvovio.audioV2.interfaces

interface IMediaItemTag {
    fun startItem()
    fun endItem()
    fun progressUpdate(positionInItem : Long)
}
