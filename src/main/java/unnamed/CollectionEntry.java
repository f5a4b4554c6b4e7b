/*
 * Represents one row of the "collections" table, identified by an id on a database connection. It
 * builds its track list by asking that connection for the "tracks" ids linked to this record and
 * wrapping each id as a VideoTrackRecord on the same connection.
 */
package unnamed;

import java.util.Iterator;

public final class CollectionEntry extends DatabaseRecord
{
	public static final LazyValue CONVERTER = new LazyValue(new ScriptTask(13));

	public CollectionEntry(long id, DatabaseConnection dataContext)
	{
		super(id, dataContext);
	}

	public final IndexedSequence getTracks()
	{
		ObjectList2 tracks = new ObjectList2(VideoTrackRecord.class);
		DatabaseConnection ctx = this.mContext;
		LazyValue adapter = VideoTrackRecord.FACTORY;
		Iterator ids = ctx.Query(this, "tracks").iterator();
		while (ids.hasNext())
		{
			// Each id comes back boxed as a Long and is unboxed before it is wrapped.
			long id = ((Long) ids.next()).longValue();
			tracks.addItem(new VideoTrackRecord(id, this.mContext));
		}
		return tracks;
	}

	@Override
	public final String GetTableName()
	{
		return "collections";
	}
}
