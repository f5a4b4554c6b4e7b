package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import unnamed.TrackRecord2

/**
 * The key joins the position with the track url, e.g. index 2 and url "a" give "2a", so duplicate
 * urls still get distinct keys.
 */
internal object TrackUrlKey : Function2<Int, TrackRecord2, Any> {
    override fun invoke(index: Int, track: TrackRecord2): Any {
        return index.toString()+track.GetString("url")
    }
}
