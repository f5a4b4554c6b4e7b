/*
 * Background loader that builds the bookmark and clip list for one product and sort order. Before
 * the first query it runs a one-time pass that divides stored created and modified timestamps by
 * 1000. A default shared-preferences flag records that this pass is done. It then asks
 * AnnotationManager for the product's notes and wraps each record in AudioBookmarkData.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationManager;
import unnamed.CachedTableRecord;
import unnamed.LongValue;
import unnamed.ManagedDataContext;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.SelectQuery;

public class BookmarksAndClipsLoader extends AsyncTaskLoader<List<AudioBookmarkData>>
{
	/**
	 * Key of the boolean preference that controls the one-time timestamp conversion.
	 */
	private static String ANNOTATION_UPDATE_KEY = "NEEDS_AUDIO_ANNOTATION_UPDATE";
	private final int mSort;
	private final long mProductId;

	public BookmarksAndClipsLoader(final Context context, final long productId, final int sort)
	{
		super(context);
		mProductId = productId;
		mSort = sort;
	}


	/**
	 * Defaults to true, so on a fresh install the conversion runs on the first load.
	 */
	public boolean GetNeedsAnnotationCreationUpdate()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		return settings.getBoolean(ANNOTATION_UPDATE_KEY, true);
	}

	public void SetNeedsAnnotationCreationUpdate(final boolean b)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		settings.edit().putBoolean(ANNOTATION_UPDATE_KEY, b).apply();
	}

	/**
	 * Forces a new load on every start instead of delivering a cached result.
	 */
	@Override
	public void onStartLoading(){ forceLoad(); }

	@Override
	public List<AudioBookmarkData> loadInBackground()
	{
		// One-time conversion of annotation created/modified dates from milliseconds to seconds.
		final boolean needsUpdate = GetNeedsAnnotationCreationUpdate();
		if(needsUpdate)
		{
			final AnnotationManager manager = AnnotationManager.getInstance();

			final ManagedDataContext dc = manager.GetManagedDataContext();
			// Selects rows whose created_date is greater than the current time in seconds. A value
			// stored in milliseconds is about 1000 times larger, so it exceeds "now in seconds"
			// and gets picked. A value already in seconds does not, so it is left alone.
			String sql = String.format("SELECT id FROM %s WHERE created_date > %d",
					CachedTableRecord.TableName().value,
					System.currentTimeMillis() / 1000L);


			final SelectQuery sq = new SelectQuery(CachedTableRecord.TableName());
			sq.setCustomSqlText(sql, null);
			final ObjectList oltids = dc.queryIuids(sq, false);
			for(int i = 0; i < oltids.items.size(); ++i)
			{
				long olid = ((LongValue)oltids.getItem(i)).value;
				final CachedTableRecord record = new CachedTableRecord(olid, manager);
				record.putInt64AtColumnNamed("created_date",
						record.getInt64AtColumnNamed("created_date") / 1000L);
				record.putInt64AtColumnNamed("modified_date",
						record.getInt64AtColumnNamed("modified_date") / 1000L);
				record.Save();
			}

			// Cleared only after every matching record is saved. If an exception escapes the loop,
			// the flag stays true and the pass runs again on the next load.
			SetNeedsAnnotationCreationUpdate(false);
		}
		final AnnotationManager manager = AnnotationManager.getInstance();
		final ObjectArray records = manager.queryNotesForProduct(mSort, mProductId);

		// Stays null when the query returns no array or an empty array; the return below swaps
		// that for a new empty list, so callers never get null.
		List<AudioBookmarkData> data = null;
		if(records != null) {
			final int length = records.length;
			if(length != 0) {
				data = new ArrayList<>(length);
				for(long i = 0; length > i; ++i)
				{
					final CachedTableRecord record = (CachedTableRecord) records.elements[(int) i];
					data.add(new AudioBookmarkData(record));
				}
			}
		}
		return((data == null) ? new ArrayList<>() : data);
	}
}
