/*
 * Builds a grid item key as the index text followed by the track's "url" value, for example index
 * 3 with url "v.mp4" gives "3v.mp4".
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal object GridTrackUrlKey : Function2<Int, VideoTrackRecord, Any> {
    override fun invoke(index: Int, otVideoTrack: VideoTrackRecord): Any {
        return index.toString()+otVideoTrack.GetString("url")
    }
}
