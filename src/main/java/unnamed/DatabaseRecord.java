/*
 * Buffers column writes for one table row and routes reads and saves through a DatabaseConnection.
 * Each Get method first looks in the buffered changes and falls back to the connection's stored
 * value. Each Put method wraps its value and records it in the buffer. Save passes the buffered
 * changes to the connection, inserting when the object id is negative and updating otherwise, and
 * empties the buffer. Changes still buffered when the object is finalized are written to the error
 * log.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

public abstract class DatabaseRecord extends ComparableObject implements StorableObject {
	protected DatabaseConnection mContext;
	/**
	 * -1 marks a row that has not been inserted yet; Save replaces it with the id returned by
	 * Insert.
	 */
	protected long mObjectId;

	/**
	 * Maps a column name to its pending wrapped value; a key mapped to null records a PutNull.
	 */
	private TypedMap mModifiedProperties;

	public DatabaseRecord(DatabaseConnection context) {
		// The -1 id makes the first Save take the insert branch.
		this(-1, context);
	}

	public DatabaseRecord(long value, DatabaseConnection context) {
		if( context == null )
			throw new otArgumentNullException( "context" );

		mContext = context;
		mObjectId = value;
		mModifiedProperties = new TypedMap(ComparableObject.class);

	}

	/**
	 * True only when the argument is a DatabaseRecord with the same id, the same table name (same
	 * reference or equal ignoring case) and an equal connection; if the cast yields null, the
	 * result is false.
	 */
	public boolean Equals(StorableObject o) {
		DatabaseRecord r = ComparableObject.asType(o, DatabaseRecord.class);
		return 
				(r != null
				&& this.GetObjectId() == r.GetObjectId()
				&& (this.GetTableName() == r.GetTableName() 
				|| StringUtils.equalsIgnoreCase(this.GetTableName(), r.GetTableName()))
				&& this.mContext.Equals(r.mContext));
	}

	public ByteStore GetBlob(String columnName)
	{
		// getModifiedValue returns null both for unbuffered columns and for columns cleared with
		// PutNull, so containsKey is what separates them; without it a cleared blob would read the
		// stored value again.
		if( this.mModifiedProperties.map.containsKey( columnName ) && getModifiedValue( columnName ) == null )
			return null;

		ByteStore value = ComparableObject.asType(getModifiedValue(columnName), ByteStore.class);

		if( value != null )
			return value;

		return this.mContext.GetBlobForColumn(this, columnName);
	}

	public boolean GetBool( String columnName )
	{
		// Any nonzero stored or buffered value counts as true, e.g. 2 reads as true and 0 as
		// false.
		return this.GetInt64(columnName) != 0L;
	}

	public CalendarDate GetDate(String columnName)
	{
		if( this.mModifiedProperties.map.containsKey( columnName ) && getModifiedValue( columnName ) == null )
			return null;

		CalendarDate value = ComparableObject.asType( getModifiedValue( columnName ), CalendarDate.class );

		if( value != null )
			return value;

		return this.mContext.GetDateForColumn( this, columnName );
	}

	public double GetDouble(String columnName)
	{
		// A buffered DoubleValue is unwrapped; otherwise the connection supplies the stored value.
		DoubleValue value = ComparableObject.asType( getModifiedValue( columnName ), DoubleValue.class );

		if( value != null )
			return value.value;

		return this.mContext.GetDoubleForColumn(this, columnName);
	}

	public long GetInt64(String columnName)
	{
		LongValue value = ComparableObject.asType( getModifiedValue( columnName ), LongValue.class ) ;

		if( value != null )
			return value.value;

		return this.mContext.GetInt64ForColumn(this, columnName);
	}

	@Override
	public long GetObjectId() {
		return mObjectId;
	}

	/**
	 * A column buffered with PutNull holds null, so the read returns null instead of the
	 * connection's stored value.
	 */
	public String GetString(String columnName)
	{
		if( this.mModifiedProperties.map.containsKey( columnName ) && getModifiedValue( columnName ) == null )
			return null;

		OtString value = ComparableObject.asType( getModifiedValue( columnName ), OtString.class );

		if( value != null )
			return value.value;

		return this.mContext.GetStringForColumn( this, columnName );
	}

	
	public void PutBlob(String columnName, ByteStore value)
	{
		// value must not be null, since its bytes and length are read here before buffering.
		ByteStore2 newWrapper = new ByteStore2(value.toByteArray(), value.Length());
		this.mModifiedProperties.put(columnName, newWrapper);
	}

	
	public void PutBool(String columnName, boolean value)
	{
		// Stored as 1 or 0 through PutInt64, which is how GetBool reads it back through GetInt64.
		this.PutInt64(columnName, value ? 1L : 0L);
	}

	
	public void PutDate(String columnName, CalendarDate value)
	{
		// The date is buffered as passed, so a null date becomes a null entry that GetDate reads
		// back as null, just like PutNull.
		this.mModifiedProperties.put(columnName, value);
	}

	
	public void PutDouble(String columnName, double value)
	{
		DoubleValue newWrapper = new DoubleValue(value);
		this.mModifiedProperties.put(columnName, newWrapper);
	}


	public void PutInt64(String columnName, long value)
	{
		LongValue newWrapper = new LongValue(value);
		this.mModifiedProperties.put(columnName, newWrapper);
	}

	
	public void PutNull(String columnName)
	{
		// The key is kept with a null value so that GetBlob, GetDate and GetString can tell a
		// cleared column from one that was never written.
		this.mModifiedProperties.put(columnName, null);
	}

	
	public void PutString(String columnName, String value)
	{
		// A null string is routed to PutNull so that GetString returns null for it.
		if( value == null )
		{
			this.PutNull(columnName);
			return;
		}

		OtString newWrapper = new OtString(value);
		this.mModifiedProperties.put(columnName, newWrapper);
	}

	public boolean Save()
	{
		// The pending changes are handed over in a new TypedMap built from the buffer's value
		// class and map, and the buffer is then cleared.
		TypedMap properties = new TypedMap(this.mModifiedProperties.valueClass, this.mModifiedProperties.map);

		this.mModifiedProperties.Clear();

		// Success for an insert means the returned id is positive. For example, a returned 0
		// reports failure and leaves mObjectId at 0, so the next Save takes the update branch.
		if( this.mObjectId < 0 )
		{
			// insert
			mObjectId = mContext.Insert(this, properties);
			return (mObjectId > 0);

		}
		else
		{
			// update
			return this.mContext.Update(this, properties);
		}
	}

	@Override
	public void finalize() {

		if( this.mContext != null )
		{
			if( this.mModifiedProperties.map.size() > 0 )
			{
				MutableText str = MutableText.format( "%1$s was dealloc'd with pending changes: ", this.getClass().getName() );

				ArrayIterable cols = this.mModifiedProperties.keys();
				for ( int i = 0; i < cols.items.length; i++) {
					String col = (String) cols.items[i];
					ComparableObject val = (ComparableObject) this.mModifiedProperties.getValue( col );
					if( val != null ) {
						OtString otStr = val.ToOTString();
						str.appendFormat( "\n    %1$s :: %2$s", col, otStr == null ? "<unknown>" : otStr.value );
					} 
				}

				otLogger.Instance().LogError( new OtString( str) );
			}
		}

		this.mModifiedProperties = null;
		this.mContext = null;
	}
	
	/**
	 * Returns null for a missing column as well as for one buffered as null; callers use
	 * containsKey to separate the two cases.
	 */
	public ComparableObject getModifiedValue( String property ) {
		if( this.mModifiedProperties.map.containsKey( property ) ) {
			return (ComparableObject) this.mModifiedProperties.getValue( property );
		}
		return null;
	}

}
