/*
 * Record type for the rc_entity_refs table that passes its id and chapter reader straight to the
 * base record.
 */
package unnamed;

public class EntityRefRecord extends ChapterReaderRecord
{

	/**
	 * Static, so every instance shares this one row factory holder.
	 */
	public static final LazyValue entityRefFactory = new LazyValue(new SqlRowFactory(19));


	@Override
	public final String GetTableName()
	{
		return "rc_entity_refs";
	}


	public EntityRefRecord(final long objectId, final ChapterReader extraInfo)
	{
		super(objectId, extraInfo);

		return;
	}
}
