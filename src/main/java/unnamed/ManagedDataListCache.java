/*
 * Caches the row ids of a table query as sections. With no grouping column, all ids form one
 * section named by an empty string; with one, ids are grouped by that column's value. The cache is
 * marked dirty by create and remove notifications and by record change callbacks for the queried
 * table, and accessors reload it through refresh before reading. All fields are read and written
 * under lock, while queries run outside it on a copy of the query. A reload is published only if
 * no other reload has published since the fields were cleared.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import org.apache.commons.lang3.StringUtils;

public class ManagedDataListCache extends ComparableObject implements PositionListener
{
	/** Source of our data */
	public final ManagedDataSet	context;
	
	/** Source of our data */
	public final ManagedDataContext		dataContext;
	
	/** Optional column whose values group the results */
	public OtString				tableName;

	/** Names of our sections */
	public ObjectList			groupNames;
	
	/** Per-section lists of row IDs */
	public ElementList									results;
	
	/** Lock for guarding data */
	public final Object		lock = new Object();


	/** Our query */
	public SelectQuery	query;
	
	/** Set when the cached data must be reloaded */
	public boolean						dirty;
	
	
    /**
     * Results start as null, so the first accessor call triggers a load. The cache adds itself to
     * the database's notifier list, creating that list if it is missing, so that onRecordChanged
     * is called; it also registers for the two table-level notifications.
     */
    public ManagedDataListCache(ManagedDataSet cntxtIn, OtString	tableNameIn)
    {
        results = null;

        dirty = false;

		query = new SelectQuery();
        query.setTableName(tableNameIn);

        context = cntxtIn;
		dataContext = context.GetManagedDataContext();
        
        if (dataContext != null)
            if (dataContext.database != null)
                if (dataContext.database.database != null)
                {
                    if (dataContext.database.database.notifier == null)
                        dataContext.database.database.notifier = new WeakReferenceList(PositionListener.class);

					dataContext.database.database.notifier.addReference(this);
                }
        
		tableName = null;
		groupNames = null;
    	
    	otNotificationCenter.Instance().Register(this, "CreateNewManagedDataObjectInTable", "RemovedManagedDataObjectFromTable");
    }

    /**
     * Constructor
     * @param context Outer data context
     * @param table Name of table being queried 
     */
    public ManagedDataListCache(ManagedDataSet context, String table)
    {
    	this(context, new OtString(table));
    }

    
    /** 
     * Return the requested ID in the requested group
     * @param group Group index
     * @param index Item index
     * @return Requested item's ID or null for bad args
     */
    public LongValue getItem(long group, long index)
    {
    	// Returns null if the group does not exist or the index is not below the group's size.
    	LongValue					result;
    	ObjectList		indexList;
    	
    	result = null;
    	indexList = this.getItems(group);
    	
    	if (indexList != null)
    	{
    		result = null;
    		
    		if (index < indexList.items.size())
    		{
    			result = (LongValue)indexList.getItem(index);
    		}
    	}
    	
    	return result;
    }

    /**
     * Get section data
     * @param section Section index
     * @return Section data, if it exists, or null
     */
    public final ObjectList getItems(long section)
    {
    	ObjectList	items;

    	// The refresh runs before the lock is taken, because refresh takes the lock itself and
    	// also queries outside it.
    	refresh();

    	items = null;

    	synchronized (lock)
    	{
    		if (results != null)
    			if (section < results.items.size())
    				items = (ObjectList)results.getItem(section);
    	}
    	
    	return items;
    }
    
    /**
     * Get number of elements in section
     * @param index Section to count
     * @return Returns the # of items in section
     */
    public int getItemCount(long index)
    {
    	ObjectList	section;
    	int					count;
    	
    	refresh();
    	
    	// getItems refreshes again; that second pass reloads only if the cache was marked dirty in
    	// between.
    	section = this.getItems(index);
    	if (section != null)
    	{
    		count = section.items.size();
    	}
    	else
    		count = 0;
    	
    	return count;
    }
    
    /**
     * Return count of our sections
     * @return Section count
     */
    public int getCount()
    {
    	int	counts;
    	
    	refresh();
    	
    	counts = 0;
    	
    	// Reads results under the lock, so the list cannot be replaced during the count.
    	synchronized (lock)
    	{
    		if (results != null)
    			counts = results.items.size();
    	}
    	
    	return counts;
    }

    
    
    /**
     * Set the grouping column
     * @param tableNameIn New column name
     */
    public final void setTableName(String tableNameIn)
    {
    	OtString	temp;
    	
    	temp = new OtString(tableNameIn);
    	
    	// Marking dirty before the name is swapped means the next refresh regroups by the new
    	// column.
    	markDirty();
    	
    	synchronized (lock)
    	{
        	tableName = null;
    		tableName = new OtString(temp);
    	}
    }

    /**
     * Set the ordering terms of the query
     * @param cols
     */
    public final void setColumns(String... cols)
    {
        synchronized (lock)
        {
            if (query != null)
            {
                query.setOrderTerms(cols);
            }

            // Java monitors are reentrant, so markDirty can take the same lock while it is already
            // held here.
            markDirty();
        }
    }
	
	@Override
	public void HandleNotification(ComparableObject sender, String event, ComparableObject data)
	{
		boolean matched = false;
		
		// The event matches either by reference or by string equality; data must be an OtString
		// naming the affected table.
		if (event == "CreateNewManagedDataObjectInTable" 
				|| StringUtils.equals(event, "CreateNewManagedDataObjectInTable")
				|| event == "RemovedManagedDataObjectFromTable"
				|| StringUtils.equals(event, "RemovedManagedDataObjectFromTable"))
		{
			OtString	targetTable;
			
			targetTable = ComparableObject.asType(data, OtString.class);
			if (targetTable != null)
            {
                String  curTableName;

                synchronized (lock)
                {
                    // The table name is read under the lock, and the comparison then runs outside
                    // it.
                    curTableName = query.tableName;
                }

                matched = targetTable.equalsWithCase(curTableName, true);
            }
		}
		
		if (matched)
		{
			markDirty();
		}
	}
    
    
    /** Reload anything needed */
    public void	refresh()
    {
    	ElementList	temp_items;
    	ElementList	temp_groups;
    	
    	OtString	loadTable;
    	boolean				doReload;
    	SelectQuery localPred;

    	temp_items = null;
    	temp_groups = null;
    	
    	loadTable = null;
    	localPred = null;
    	doReload = false;
    	
    	synchronized (lock)
    	{
    		if (dataContext != null)
            {
                // A reload happens when nothing is loaded yet or the cache is dirty. With no data
                // context it never reloads, so counts stay 0 and lookups return null.
                doReload = results == null;

                if (dirty)
                    doReload = true;

                if (doReload)
                {
                    dirty = false;

                    if (tableName != null)
                        loadTable = new OtString(tableName);

                    // Dirty is cleared and the grouping column and query are copied while the lock
                    // is held, so that the query can run without holding the lock.
                    localPred = new SelectQuery(query);
                }

            }
    	}
    	
    	if (doReload)
    	{
    		if (loadTable != null)
        	{
        		this.loadData(loadTable, localPred);
        	}
    		else
    		{
    			synchronized (lock)
        		{
        			groupNames = null;
        			results = null;
        		}
    			
    			temp_items = new ElementList();
    			temp_groups = new ElementList();
    			// Without grouping there is exactly one group, whose name is an empty string.
    			temp_groups.add(new OtString(""));
    			
    			ObjectList	loadedItems    = dataContext.queryRows(localPred);
    			
    			if (loadedItems != null)
    			{
    				ElementList	iuidArray;
    		    	
    		    	iuidArray = new ElementList(loadedItems.items.size());
    		    	for (int i = 0; i < loadedItems.items.size(); ++i)
			        {
			            IndexedItemList	details = (IndexedItemList)loadedItems.getItem(i);
			            // The row id is read at the column index held in the query's flags; a
			            // missing value becomes 0.
			            DynamicValue value   = details.getItem(localPred.flags);

			            long objectId = (value == null ? 0 : (long)value.getLong());
			            iuidArray.add(new LongValue(objectId));
			        }
    		    	
    		    	temp_items.add(iuidArray);
    			}
    			
        		synchronized (lock)
        		{
        			// If another thread published results in the meantime, this load is discarded.
        			if (results == null && groupNames == null)
        			{
        				results = temp_items;
        				groupNames = temp_groups;
        			}
        		}

    		}
    		
    		
    	}
    }

    /** Load row IDs grouped by the values of the given column */
    public final void loadData(OtString groupField, SelectQuery query)
    {
    	ElementList temp_items;
    	ElementList temp_groups; 
    	
    	ObjectList			rows;
    	ElementList			curRows;
    	
    	temp_items = new ElementList();
    	temp_groups = new ElementList();

    	synchronized (lock)
    	{
    		groupNames = null;
			results = null;
    	}
    	
    	// The select is replaced with one that returns each row id plus the grouping column, and
    	// is reset afterward. The query passed in is the copy made by refresh.
    	query.setCustomSql(OtString.format("SELECT rowid, %1$s FROM %2$s", groupField.value, query.tableName), null);
    	
        rows = dataContext.queryRows(query);
        
        query.setCustomSql(null, null);
    	
    	if (rows != null)
    	{
    		final int count = rows.items.size();
    		
    		for (int i = 0; i < count; ++i)
	        {
	            IndexedItemList details = (IndexedItemList)rows.getItem(i);


	            if (details != null)
	            {
	                DynamicValue value = details.getItem(1);
	                String	newTitle;
	                int     index;
	                int     count2;

	                newTitle = value == null ? null : value.getString();
	                
	                index = -1;
	                count2 = temp_groups.items.size();
	                
	                // Groups keep the order in which their values first appear. For example, rows
	                // (5,"A"), (6,"B"), (7,"A") give names [A, B] and sections [[5, 7], [6]].
	                for (int k = 0; k < count2; ++k)
	                {
	                	OtString	next_group;
	                	
	                	next_group = ComparableObject.asType(temp_groups.getItem(k), OtString.class);
	                	
	                	if (next_group != null && next_group.equalsWithCase(newTitle, true))
	                	{
	                		index = k;
	                		break;
	                	}
	                }
	                
	                if (index == -1)
	                {
	                	index = temp_groups.items.size();
	                	temp_groups.add(newTitle == null ? null : new OtString(newTitle));
	                	temp_items.add(new ElementList());
	                }
	                
	                curRows = (ElementList)temp_items.getItem(index);
	                
	                if (curRows != null)
	                {
	                	value = details.getItem(0);
	                	long rowId = (value == null ? 0 : (long)value.getLong());
	                	
	                	// Rows whose id is missing or not positive are left out of their section.
	                	if (rowId > 0)
	                		curRows.add(new LongValue(rowId));
	                }
	            }
	        }
    	}
    	
    	synchronized (lock)
    	{
    		// Results are stored only if nothing else filled them after the clear above.
    		if (groupNames == null && results == null)
    		{
    			groupNames = temp_groups;
    			results = temp_items;
    		}
    	}
       
    }
    
    
    /**
     * Mark the list as dirty
     */
    public final void	markDirty()
    {
    	synchronized (lock)
    	{
    		// Only sets the flag; the reload itself happens on the next accessor call.
    		dirty = true;
    	}
    }

	@Override
	public void onRecordChanged(OtString table, long recordId)
	{
        boolean             onTable = false;
        String              targetTable;

        synchronized (lock)
        {
            targetTable = query.tableName;
        }

        // Any change to a record of the queried table invalidates the whole cache, whichever
        // record it is.
        onTable = table.equalsWithCase(targetTable, true);

        if (onTable)
        {
            markDirty();
        }
	}
}
