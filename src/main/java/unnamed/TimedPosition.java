package unnamed;

/**
 * Row wrapper whose table definition comes from a lazily built factory value.
 */
public final class TimedPosition extends ManagedDataObject
{
	public static final LazyValue tableModelSupplier =
			new LazyValue(new TableDefinitionFactory(0x14));

	public final AnnotationManager session;

	public TimedPosition(long row, AnnotationManager manager)
	{
		super(row, TimedPosition.TableName(),
			manager != null ? manager.GetManagedDataContext() : null);

		session = manager;
	}
	public static OtString TableName()
	{
		return ((TableBuilder)tableModelSupplier.get()).GetTableName();
	}
	/**
	 * Returns null when no associated record exists to supply a product id.
	 */
	public final AudioLocation getTimedLocation()
	{
		//the start time packs two values into one 64-bit column
		long encodedMilliseconds = getInt64AtColumnNamed("start_time");

		//query records that are associated with this position and pick the one at index 0
		ObjectList objects = session.GetAssociatedObjectIds(this, CachedTableRecord.TableName(), 0);
		LongValue objectId = null;
		if(objects != null && objects.items.size() > 0)
			objectId = (LongValue)objects.getItem(0);

		CachedTableRecord associatedRecord = null;
		if(objectId != null)
			associatedRecord = new CachedTableRecord(objectId.value, session);

		//without an associated record there is no product to build a location for
		if(associatedRecord == null)
		{
			return null;
		}
		else
		{
			AudioLocation location = new AudioLocation(associatedRecord.getInt64AtColumnNamed("product_id"), 0, 0);
			// Track comes from the high 32 bits with the sign bit removed; time offset is the low
			// 28 bits. For example, 0x0000000500001388 gives track 5 and offset 5000 ms.
			location.track = (encodedMilliseconds & 0x7FFFFFFF00000000L) >> 32;
			location.track &= 0x7FFFFFFFL;
			location.timeOffset = (encodedMilliseconds & 0x0FFFFFFFL);
			return location;
		}
	}
	@Override
	public final OtString GetTableName()
	{
		return TableName();
	}
}
