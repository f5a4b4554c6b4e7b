/*
 * Connects a LoaderManager to BookmarksAndClipsLoader. It builds the loader from the arguments
 * bundle and sends each finished list to the receiver given at construction.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.List;
import java.util.Objects;

public class BookmarksAndClipsCallback implements LoaderManager.LoaderCallbacks<List<AudioBookmarkData>>
{
	private final Context mContext;
	private final BookmarksReceiver mReceiver;

	public BookmarksAndClipsCallback(final Context context, final BookmarksReceiver receiver)
	{
		mContext = context;
		mReceiver = receiver;
	}

	@NonNull
	@Override
	public Loader<List<AudioBookmarkData>> onCreateLoader(int i, @Nullable Bundle bundle)
	{
		// The bundle must be present; requireNonNull throws if the loader was started without
		// arguments. A missing "ProductID" defaults to -1 and a missing "Sort" defaults to 1.
		final long ProductID = Objects.requireNonNull(bundle).getLong("ProductID", -1);
		final int mSort = bundle.getInt("Sort", 1);
		return(new BookmarksAndClipsLoader(mContext, ProductID, mSort));
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<AudioBookmarkData>> loader, List<AudioBookmarkData> audioBookmarkList)
	{
		// Passes the list on unchanged. The loader never returns null, so the receiver gets at
		// least an empty list.
		mReceiver.onLoadedBookmarks(audioBookmarkList);
	}

	/**
	 * Nothing to release, because the callback keeps no reference to the delivered list.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<List<AudioBookmarkData>> loader)
	{
	}
}
