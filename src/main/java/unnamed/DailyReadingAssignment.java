/*
 * Wraps one row of template_assignments, identified by assignmentId, and reads its columns lazily
 * through store. After the first read it caches each id so later calls skip the database.
 * getReferenceText combines the cached title with the start and end locations, which it resolves
 * through VerseAssignment handles. Per-day progress lives in ReadingPlanAssignment rows whose id
 * is HashUtil.hashLong of a day or plan value and assignmentId. getOrCreateDayReading finds or
 * inserts that row, isCompleted checks its date_completed, and markCompleted stamps it, saves it
 * and posts DailyReadingAssignmentStatusChanged.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

public final class DailyReadingAssignment extends ComparableObject implements SharedMarker {
    public final TemplateDatabaseSchema store;
    public final long assignmentId;
    
    /**
     * Each cached id starts at -1, set in the constructor, and any negative value means not read
     * yet. A column that really stores a negative value is therefore read again on every call.
     */
    public long cachedStartLocationId;
    public long cachedEndLocationId;
    public long cachedTemplateDayId;
    public long cachedValue;
    /**
     * Stays null until a title is read. The read is retried on later calls when the store has no
     * product id column or the lookup yields null.
     */
    public OtString cachedTitle;
    
    public DailyReadingAssignment( long assignmentId, TemplateDatabaseSchema store ) {
        this.store = store;
        this.assignmentId = assignmentId;

        this.cachedStartLocationId = -1;
        this.cachedEndLocationId = -1;
        this.cachedTemplateDayId = -1;
        
        this.cachedValue = -1;
     
        this.cachedTitle = null;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------
    public final String getReferenceText( boolean includeProductName ) {
        // Both locations are resolved before the title check, so a reading with a title still
        // reads its start and end location columns.
        ReadingLocation start = getStartLocationHandle( ).GetLocation( );
        ReadingLocation end = getEndLocation( );
        
        if( this.cachedTitle == null ) {
            // load the title
            if( store.hasProductIdColumn == true ) {
                this.cachedTitle = store.lookupStringColumn( "title", this.assignmentId, "template_assignments" );
            }
        }
        
        OtString value;
        // An empty title counts as no title. A stored title of length 0 falls through to the verse
        // range, while any non-empty title is returned as is.
        if( (this.cachedTitle != null) && ( this.cachedTitle.value.length( ) > 0 ) ) {
            value = this.cachedTitle;
        }
        else {
            // A range is built only when both ends are verse locations. Any other kind of location
            // gives null here, and the method then returns an empty string.
            if( (start instanceof otVerseLocation) && (end instanceof otVerseLocation) ) {
                value = new otLocationRange( start, end ).toDisplayString( includeProductName );
            }
            else {
                value = null;
            }
        }
        if( value == null )  {
        	return "";
        }
        else {
        	return value.value;
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------
    public final TemplateDay getTemplateDay( ) {
        OtString tableName = TemplateDay.TableName( );
        if( this.cachedTemplateDayId < 0 ) {
            this.cachedTemplateDayId = this.store.database.GetInt64ForColumn( this.assignmentId, "template_assignments", "template_day_id" );
        }
        // Looks up the template day row whose id equals the cached template_day_id. ResultHandler
        // writes the selected id into dayId, which stays 0 when no row matches.
        String query = String.format( "SELECT id FROM %1$s WHERE %2$s = %3$d", tableName.value, "id", this.cachedTemplateDayId );
        LongValue dayId = new LongValue(0L);
        this.store.Query( query, new ResultHandler( dayId, 6 ) );
        // An id of 0 or below means no matching day, so null is returned. A new TemplateDay
        // wrapper is built on every call.
        if( dayId.value > 0 ) {
            return new TemplateDay( dayId.value, this.store );    
        }
        else {
            return null;
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------
    /** The position of this reading within its day, read once from template_assignments. */
    public final long getAssignmentOrder( ) {
        if( this.cachedValue < 0 ) {
            this.cachedValue = this.store.database.GetInt64ForColumn( this.assignmentId, "template_assignments", "assignment_order" );
        }
        return this.cachedValue;
    }
    //-------------------------------------------------------------------------------------------------------------------------
    public final VerseAssignment getStartLocationHandle( ) {
        if( this.cachedStartLocationId < 0 ) {
            this.cachedStartLocationId = this.store.database.GetInt64ForColumn( this.assignmentId, "template_assignments", "start_location_id" );
        }
        // Only the id is cached; a new VerseAssignment handle is created on every call.
        return new VerseAssignment( this.cachedStartLocationId, this.store );
    }
    //-------------------------------------------------------------------------------------------------------------------------
    public final VerseAssignment getEndLocationHandle( ) {
        if( this.cachedEndLocationId < 0 ) {
            this.cachedEndLocationId = this.store.database.GetInt64ForColumn( this.assignmentId, "template_assignments", "end_location_id" );
        }
        return new VerseAssignment( this.cachedEndLocationId, this.store );
    }
	//-------------------------------------------------------------------------------------------------------------------------
    public final ReadingLocation getEndLocation( ) {
    	return this.getEndLocationHandle( ).GetLocation( );
    }
    //-------------------------------------------------------------------------------------------------------------------------
    public final ReadingPlanAssignment getOrCreateDayReading( long daysAfterEpoch ) {
    	DailyReadingManager.getInstance( );
    	// Day readings are keyed by a hash of the day value and assignmentId, so the same pair
    	// always maps to the same row id.
    	final long hashedDayReadingId = HashUtil.hashLong( daysAfterEpoch, this.assignmentId );
        ReadingPlanAssignment dayReading = ReadingPlanAssignment.findById( hashedDayReadingId );
        if( dayReading == null ) {	
        	// Creating a row needs both the plan record for this day value and the matching
        	// template-day record. If either is null, if there is no data context, or if the
        	// insert fails, null is returned.
        	ManagedDataObject newPlan = ReadingPlanRecord.load( daysAfterEpoch );
        	TemplateDay templateDay = this.getTemplateDay( );
        	ManagedDataObject newTemplateDay = (templateDay == null ? null : templateDay.findTemplateDay( daysAfterEpoch ));
        	if( (newTemplateDay != null) && (newPlan != null) ){
	        	DailyReadingManager manager = DailyReadingManager.getInstance( );
	            ManagedDataContext dataContext = manager.GetManagedDataContext( );
	            if( dataContext != null ) {
	            	SettingsMap values = new SettingsMap( );
	            	// The inserted row's id hashes the loaded plan's object id with assignmentId.
	            	// The manager supplies the mapping-table column names for the plan and
	            	// template-day links.
	            	final long newDayReadingId = HashUtil.hashLong( newPlan.GetObjectId( ), this.assignmentId );
	            	final SortSpec templateAssignmentSpec = manager.GetMappingTableStringsForTables( ReadingPlanAssignment.TableName( ), ReadingPlanRecord.TableName( ) );
	            	final SortSpec templateDaySpec = manager.GetMappingTableStringsForTables( ReadingPlanAssignment.TableName( ), ReadingPlanDayRecord.TableName( ) );
	            	values.putId( this.assignmentId, "zz_template_assignment_id" );
	            	values.putId( newPlan.GetObjectId( ), templateAssignmentSpec.primarySortColumn );
	            	values.putId( newTemplateDay.GetObjectId( ), templateDaySpec.primarySortColumn );
	            	final boolean insert = dataContext.insertObjectRow( newDayReadingId, values, ReadingPlanAssignment.TableName( ) );
	            	if( insert == true ) {
	                	dayReading = new ReadingPlanAssignment( newDayReadingId, manager );
	            	} // else fall through and return null
	            }
        	} //else fall through and return null
        }
		return dayReading;
    }
    //-------------------------------------------------------------------------------------------------------------------------
    /** The plan's reading row for this assignment (the row that holds date_completed), or null when none exists yet. */
    public final ReadingPlanAssignment getCompletionRecord( long planId ) {
        // Uses the same hashLong key as getOrCreateDayReading. It finds a row only when planId is
        // the value that was hashed when the row was created.
        return ReadingPlanAssignment.findById( HashUtil.hashLong( planId, this.assignmentId ) );
    }
    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Checks whether the day reading for the given day has a completion date.
     */
    public final boolean isCompleted( long daysAfterEpoch ) {
        final long id = HashUtil.hashLong( daysAfterEpoch, this.assignmentId );
        // A reading counts as completed only when its date_completed is greater than 0. The hashed
        // id is bound as the query parameter.
        final String query = String.format( "SELECT id FROM %1$s WHERE id = ? AND %2$s > 0", ReadingPlanAssignment.TableName( ).value, "date_completed" );
        SelectQuery selectQuery = new SelectQuery( ReadingPlanAssignment.TableName( ) );
        selectQuery.setCustomSqlText( query, ItemList.fromId( id ) );
        ManagedDataContext saveContext = DailyReadingManager.getInstance( ).GetManagedDataContext( );
        ElementList iuids = saveContext.queryIuids( selectQuery, false );
        // Any matching row gives true. If the day reading was never created, or its date is 0 or
        // below, no row matches and the result is false.
        return iuids.items.size( ) > 0;
    }
    //----------------------------------------------------------------------------------------------------------------------
    public final void markCompleted( ReadingPlanRecord readingPlan, boolean refreshCompletion ) {
        // Nothing changes, and no notification is posted, when readingPlan is null, the template
        // day is missing, or no day reading can be found or created.
        if( readingPlan != null ) {
            TemplateDay templateDay = this.getTemplateDay( );
            if( templateDay != null ) {
                ReadingPlanDayRecord templateDayReading = templateDay.findTemplateDay( readingPlan.GetObjectId( ) );
                // The plan's object id is passed as the day value, so the day reading is keyed by
                // hashLong(plan id, assignmentId).
                ManagedDataObject dayReading = getOrCreateDayReading( readingPlan.GetObjectId( ) );
                
                if( dayReading != null ) {
	                final long currentCompletedTimeStamp = dayReading.getInt64AtColumnNamed( "date_completed" );
                	// date_completed is written only when it is 0 or below. Marking an already
                	// completed reading again keeps the first stored value.
                	if( currentCompletedTimeStamp <= 0 ) {
	                	long now = otDevice.getInstance( ).getTotalStorage( );
	                	dayReading.putInt64AtColumnNamed( "date_completed", now );
	                }
	                final SortSpec templateDaySpecs = DailyReadingManager.DataModel( ).findPairFor( ReadingPlanAssignment.TableName( ), ReadingPlanDayRecord.TableName( ) );
	                
	                if( templateDayReading != null ) {
	                	// The template-day link column is filled in only while it is 0, so an
	                	// existing link is never replaced.
	                	final long currentTemplateDayId = dayReading.getInt64AtColumnNamed( templateDaySpecs.primarySortColumn );
	                	if( currentTemplateDayId == 0 ) {
	                		dayReading.putInt64AtColumnNamed( templateDaySpecs.primarySortColumn, templateDayReading.GetObjectId( ) );
	                	}
	                }
	                
	                // Save runs before the optional refresh, so the stored row already has the new
	                // values when updateCompletion and markRead are called.
	                dayReading.Save( );
	                if( refreshCompletion == true ) {
	                	// refresh
	                    if( templateDayReading != null ) {
	                        templateDayReading.updateCompletion( );
	                    }
	                    readingPlan.markRead( );
	                }
	                // Posted whenever a day reading exists, whether or not its date or link
	                // changed. This assignment is the sender and the day reading is passed along.
	                otNotificationCenter.Instance( ).PostNotification( this, "DailyReadingAssignmentStatusChanged", dayReading );
                }
            }
        }
    }
}
