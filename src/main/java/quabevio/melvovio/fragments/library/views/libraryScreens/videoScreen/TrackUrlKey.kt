/*
 * Forms a list item key by appending the track's "url" value to the index text, for example index
 * 0 with url "a" gives "0a".
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.VideoTrackRecord

internal object TrackUrlKey : Function2<Int, VideoTrackRecord, Any> {
    override fun invoke(index: Int, track: VideoTrackRecord): Any {
        return index.toString()+track.GetString("url")
    }
}
