/*
 * Callback that receives the finished bookmark list.
 */
package quabevio.melvovio.audio.loaders;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.List;

public interface BookmarksReceiver
{
	void onLoadedBookmarks(List<AudioBookmarkData> bookmarks);
}
