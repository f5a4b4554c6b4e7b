/*
 * Represents one database row, identified by object id, table name and owning ManagedDataContext,
 * and buffers column writes in mModifiedProperties until Save. Column getters first return a
 * pending value of the requested type and otherwise read the context's cached record, so unsaved
 * edits are visible through this object. Save writes the pending set through the context's
 * DatabaseAccessor, evicts the row from the context cache and posts ChangedManagedDataObject. A
 * failed save puts back the changes that were not overwritten meanwhile. mLock guards the pending
 * set in the put, get and Save paths.
 */
package unnamed;

import core.otData.managedData.otInvalidManagedDataAccessException;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

public class ManagedDataObject extends ComparableObject {
    
    protected long mObjectId;
    protected ManagedDataContext mManagedDataContext;
    protected OtString mTableName;
    protected TypedMap mModifiedProperties;
    protected long mCachedHashValue;
    protected Object mLock = new Object();
    
    public ManagedDataObject( ) {
        // Creates an unmanaged object with id -1 and no table or context. Only such an object may
        // be given an id through SetObjectIdForUnmanagedObject.
        this( -1, null, null );
    }
    
    public ManagedDataObject( long objectId, OtString tableName, ManagedDataContext managedDataContext )
    {
        super();
        mObjectId = objectId;
        mManagedDataContext = managedDataContext;
        mTableName = tableName;
        mModifiedProperties = new TypedMap( ComparableObject.class );
        mCachedHashValue = 0;
    }

    /**
     * Ids from 0 up to 1048575 count as default ids; see hasDefaultUniqueId.
     */
    public final static int MAX_DEFAULT_UNIQUE_ID = 1048576;
    
    public long GetObjectId( ) {
        return mObjectId;
    }
    
    public long GetUniqueId( ) {
        return GetObjectId( );
    }
    
    public long getSequenceNumber( ) {
        // Stays -1 when there is no context or accessor, no row is found, or the row does not have
        // exactly one column.
        long result = -1L;
        ManagedDataContext context = mManagedDataContext;
        if( context != null ) {
            DatabaseAccessor accessor = context.database;
            if( accessor != null ) {
                accessor.hasConnection( );
                SyncDataStore sds = context.database;
                OtString tableName = GetTableName( );
                long objectId = GetObjectId( );
                // Joins this object's table to the syncable-items table through syncable_item_id.
                // It selects that item's sequence_number for the row whose rowid is this object
                // id.
                String queryText = String.format( "        SELECT %1$s.%3$s         FROM %1$s, %4$s ON %1$s.%2$s = %4$s.%5$s         WHERE %4$s.rowid = ?     ",
                                                  "__0_syncable_items__", "id", "sequence_number",
                                                  tableName.value, "syncable_item_id" );
                DisposableHandle2 rowReader = sds.database.rawQuery( queryText, ItemList.fromId( objectId ) );
                try {
                    if( rowReader != null ) {
                        SqliteRowReader reader = (SqliteRowReader)rowReader;
                        if( reader.hasRow( ) && ( reader.getColumnCount( ) == 1 ) ) {
                            result = reader.readLong( 0 );
                        }
                    }
                }
                finally {
                    // The reader is disposed in finally, so it is released even when reading
                    // throws.
                    if( rowReader != null ) rowReader.Dispose( );
                }
                context.database.isInTransaction( );
            }
        }

        return result;
    }

    public OtString GetTableName() {
        return mTableName;
    }
    
    public boolean hasDefaultUniqueId() {
        long id = mObjectId;
        // For example, ids 0 and 1048575 are default ids. The -1 from the no-argument constructor
        // and 1048576 are not.
        return ( id >= 0 ) && ( id < MAX_DEFAULT_UNIQUE_ID );
    }
    
    public boolean hasValueAtColumnNamed( String colName ) {
        boolean result = false;
        // Needs a context and checks only its cached record, not pending changes. A value set with
        // a put call but not yet saved does not count here.
        IndexedItemList loadedRecord = mManagedDataContext.loadCachedRecord( this );
        if( loadedRecord != null ) {
            
            DynamicValue val = (DynamicValue) loadedRecord.valuesByKey.getValue( colName );
            // type 5 means the column holds no value
            if( val != null && val.type != 5 ) {
                result = true;
            }
        }
        return result;
    }
    
    public ComparableObject getCachedValueForColumn( OtString colName ) {
        ComparableObject result = null;
        synchronized( mLock ) {
            TypedMap props = mModifiedProperties;
            // Returns the pending value only when the key is present; the caller converts it with
            // asType to the type it expects.
            if( props.map.containsKey( colName.value ) ) {
                result = (ComparableObject) props.getValue( colName.value );
            }
        }
        return result;
    }
    
    public OtString getStringAtColumnNamed( OtString colName ) {
        
        OtString result;
        synchronized( mLock ) {
            // A pending value of another type gives null from asType, so the read falls back to
            // the context's stored value.
            result = ComparableObject.asType( getCachedValueForColumn( colName ), OtString.class );
            if( result == null && mManagedDataContext != null ) {
                result = mManagedDataContext.getColumnValue( this, colName );
            }
        }
        return result;
    }
    
    public double getDoubleAtColumnNamed( OtString colName ) {
        
        // Stays 0 when nothing is pending, there is no context, or the column is absent from the
        // cached record. A stored 0 therefore looks the same as a missing value.
        double result = 0;
        synchronized( mLock ) {
            DoubleValue doubleValue = ComparableObject.asType( getCachedValueForColumn( colName ), DoubleValue.class );
            if( doubleValue != null ) {
                result = doubleValue.value;
            }
            else if( mManagedDataContext != null ) {
                if( colName == null ) {
                    throw new otArgumentNullException( "colName" );
                }
                IndexedItemList loadedRecord = mManagedDataContext.loadCachedRecord( this );
                if( loadedRecord != null ) {
                    DynamicValue val = (DynamicValue) loadedRecord.valuesByKey.getValue( colName.value );
                    if( val != null ) {
                        result = val.getDouble( );
                    }
                }
            }
        }
        return result;
    }
    
    public long getInt64AtColumnNamed( OtString colName ) {
        // Returns 0 for a missing column or no context, the same as a stored 0. Callers such as
        // markCompleted treat 0 as unset.
        long result = 0;
        synchronized( mLock ) {
            LongValue longValue = ComparableObject.asType( getCachedValueForColumn( colName ), LongValue.class );
            if( longValue != null ) {
                result = longValue.value;
            }
            else if( mManagedDataContext != null ) {
                if( colName == null ) {
                    throw new otArgumentNullException( "colName" );
                }
                IndexedItemList loadedRecord = mManagedDataContext.loadCachedRecord( this );
                if( loadedRecord != null ) {
                    DynamicValue val = (DynamicValue) loadedRecord.valuesByKey.getValue( colName.value );
                    if( val != null ) {
                        result = val.getLong( );
                    }
                }
            }
        }
        return result;
    }
    
    public OtString getStringAtColumnNamed( String colName ) {
        return getStringAtColumnNamed( new OtString( colName ) );
    }
    
    public double getDoubleAtColumnNamed( String colName ) {
        return getDoubleAtColumnNamed( new OtString( colName ) );
    }
    
    public long getInt64AtColumnNamed( String colName ) {
        return getInt64AtColumnNamed( new OtString( colName ) );
    }
    
   public void putStringAtColumnNamed( String colName, OtString value ) {
       synchronized( mLock ) {
           // Puts only record the change in memory. Nothing reaches the database until Save, and
           // abandonChanges discards pending changes.
           mModifiedProperties.put( colName, value );
       }
    }
    
    public void putStringAtColumnNamed( OtString colName, OtString value ) {
        this.putStringAtColumnNamed( colName.value, value );
    }
    
    public void putDoubleAtColumnNamed( String colName, double value ) {
        synchronized( mLock ) {
            DoubleValue doubleValue = new DoubleValue( value );
            mModifiedProperties.put( colName, doubleValue );
        }
    }
    
    public void putDoubleAtColumnNamed( OtString colName, double value ) {
        this.putDoubleAtColumnNamed( colName.value, value );
    }
    
    public void putInt64AtColumnNamed( String colName, long value ) {
        synchronized( mLock ) {
            LongValue longValue = new LongValue( value );
            mModifiedProperties.put( colName, longValue ); 
        }
    }
    
    public void putInt64AtColumnNamed( OtString colName, long value ) {
        this.putInt64AtColumnNamed( colName.value, value );
    }
    
    public void abandonChanges() {
        synchronized( mLock ) {
            mModifiedProperties.Clear( );
        }
    }
    
    public boolean Save( ) {
        // Saving needs a context, so objects built with the no-argument constructor throw here.
        if( mManagedDataContext == null ) {
            throw new otInvalidManagedDataAccessException();
        }
        
        
        TypedMap tempModifiedProperties;
        synchronized( mLock ) {
            // The pending set is taken into tempModifiedProperties and the live set is cleared
            // under the lock. The database write below runs outside the lock, and puts made
            // meanwhile land in the live set.
            tempModifiedProperties = new TypedMap( mModifiedProperties.valueClass, mModifiedProperties.map );
            mModifiedProperties.Clear( );
        }
        
        if( tempModifiedProperties.map.size( ) == 0 ) {
            // With no pending changes the save reports success without touching the database.
            return true;
        }
        
        boolean result = true;
        ManagedDataContext context = mManagedDataContext;
        // collect the pending values; a null value clears the column
        SettingsMap values = new SettingsMap( );
        ArrayIterable changedKeys = tempModifiedProperties.keys( );
        for( int k = 0; k < changedKeys.items.length; ++k ) {
            String cKey = (String)changedKeys.items[k];
            ComparableObject cValue = (ComparableObject)tempModifiedProperties.getValue( cKey );
            // A non-null value is written as is, and a null value becomes putNull, which clears
            // the column. A null key is rejected only when its value is non-null.
            if( cValue != null ) {
                if( cKey == null ) {
                    throw new otArgumentException( "key", "key cannot be NULL" );
                }
                values.put( cKey, cValue );
            }
            else {
                values.putNull( cKey );
            }
        }
        context.database.hasConnection( );
        DatabaseAccessor accessor = context.database;
        OtString tableName = GetTableName( );
        long objectId = GetObjectId( );
        // Both the row update and the dirty-count increase of 1 must succeed. When updateRowById
        // returns false, adjustDirtyCount is skipped by short-circuit evaluation.
        if( !accessor.updateRowById( objectId, values, tableName ) || !accessor.adjustDirtyCount( objectId, 1L, tableName.value ) ) {
            result = false;
        }
        context.database.isInTransaction( );
        if( result ) {
            // After a successful write the cached record is evicted so the next getter reloads the
            // stored row. Observers are then notified with this object.
            context.removeFromCache( GetTableName( ), GetObjectId( ) );
            otNotificationCenter.Instance( ).PostNotification( context, "ChangedManagedDataObject", this );
        }
        
        if( result == false ) {
            otLogger.Instance( ).LogError( String.format( "Failed to save object with changes: %1$s", tempModifiedProperties.ToOTString( ).value ) );
            synchronized( mLock ) {
                ArrayIterable keys = tempModifiedProperties.keys( );
                for( int k  = 0; k  < keys.items.length; ++k ) {
                    String cKey = (String)keys.items[k];
                    // A key is restored only when the live set yields no value for it; otherwise
                    // the newer value wins and the failed one is logged as dropped. Example:
                    // saving title=A fails after title was set to B meanwhile, so B is kept and A
                    // is logged.
                    ComparableObject cValue = (ComparableObject) mModifiedProperties.getValue( cKey );
                    if( cValue == null ) {
                        mModifiedProperties.put( cKey, (ComparableObject)tempModifiedProperties.getValue( cKey ) );
                    }
                    else {
                        ComparableObject tempObjectLastValue = (ComparableObject)tempModifiedProperties.getValue( cKey );
                        otLogger.Instance( ).LogError( String.format( "Dropped change for key '%1$s'.  Save failed for '%2$s', updated in the meantime to '%3$s'", cKey, tempObjectLastValue.ToOTString( ).value, cValue.ToOTString( ).value ) );
                    }
                }
            }
        }
        return result;
    }
    
    public void SetObjectIdForUnmanagedObject( long newObjectId ) {
        // Only an object without a context can change its id, so a managed row's identity stays
        // fixed.
        if( mManagedDataContext != null ) {
            throw new otInvalidManagedDataAccessException();
        }
        
        mObjectId = newObjectId;
    }
    
    public boolean IsADefaultObject( ) {
        return hasDefaultUniqueId( );
    }

    @Override
    public boolean IsEqual( ComparableObject other ) {
        ManagedDataObject mdo1 = ComparableObject.asType( other, ManagedDataObject.class );
        boolean result = false;
        // Both objects need a table name, a context and a context name. Then ids and table names
        // must match, and the contexts must be the same instance or share a name. A null or
        // non-ManagedDataObject argument gives false.
        if( ( mdo1 != null ) && (mTableName != null ) && ( mdo1.mTableName != null ) && ( mManagedDataContext != null ) && ( mdo1.mManagedDataContext != null ) ) {
            if( ( mManagedDataContext.contextName != null ) && ( mdo1.mManagedDataContext.contextName != null ) ) {
                if( ( mObjectId == mdo1.mObjectId ) && mTableName.IsEqual( mdo1.mTableName ) ) {
                    if( ( mManagedDataContext == mdo1.mManagedDataContext ) || mManagedDataContext.contextName.IsEqual( mdo1.mManagedDataContext.contextName ) ) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void finalize( ){
        // Logs each non-null pending change when a managed object is collected before Save or
        // abandonChanges.
        if( mManagedDataContext != null ) {
            if( mModifiedProperties.map.size( ) > 0 ) {
                MutableText string = MutableText.format( "%1$s : %2$d was dealloc'd with pending changes: ", getClass( ).getName( ), GetHash( ) );
                ArrayIterable allKeys = mModifiedProperties.keys( );
                for( int k = 0; k < allKeys.items.length; ++k ) {
                    String cKey = (String)allKeys.items[k];
                    ComparableObject cObject = (ComparableObject) mModifiedProperties.getValue( cKey );
                    if( cObject != null ) {
                        string.appendFormat( "\n    %1$s :: %2$s", cKey, cObject.ToOTString( ).value );
                    }
                }
                otLogger.Instance( ).LogError( new OtString( string ) );
            }
        }
    }
    
    @Override
    public long GetHash( ) {
        return GetHash( 0 );
    }
    
    @Override
    public long GetHash( long baseHash ) {
        // 0 means not yet computed. Without a context or a context name the hash stays 0 and is
        // computed again on the next call.
        if( mCachedHashValue == 0 ) {
            if( mManagedDataContext != null ) {
                OtString contextName = mManagedDataContext.contextName;
                if( contextName != null ) {
                    long thisHash = contextName.GetHash( );
                    thisHash = GetTableName( ).GetHash( thisHash );
                    // Multiplication binds before XOR, so this is (name hash * 397) ^ the id's
                    // hashCode. A result of 0 is not kept and is computed again on each call.
                    mCachedHashValue = thisHash * 397L ^ Long.valueOf( mObjectId ).hashCode( );
                }
            }
        }
        return mCachedHashValue;
    }

}
