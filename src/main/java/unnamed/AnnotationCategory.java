/*
 * Represents one annotation category row, whose table schema is built once and shared by every
 * instance. The owning AnnotationManager supplies the data context. notifyChanged links an
 * annotation to this category through that manager and then posts an "annotation_changed"
 * notification. getChildCategories finds the rows whose parent_category_id equals this row's id,
 * sorts them by name and loads each one through the same manager.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

//////////////////////////////////////////////////////////////////////////////////////////////////
// CLASS DECLARATION
//////////////////////////////////////////////////////////////////////////////////////////////////

public final class AnnotationCategory extends ManagedDataObject
{
	/** Constructor */
	public AnnotationCategory(long rowId, AnnotationManager parentIn)
	{
		// Calling TableName() here also builds the shared tableModel, which GetTableName later
		// reads directly. A null manager passes a null data context to the base class.
		super(rowId, TableName(), (parentIn == null ? null : parentIn.GetManagedDataContext()));
		
		parent = parentIn;
	}
		
	
	/** Source object for our categories, database connection, etc */
	public final AnnotationManager parent;



	/**
	 * Stays null until the first call to TableModel() and is reused after that.
	 */
	public static TableBuilder tableModel;
	
	/**
	 * Builds the schema on the first call only; later calls return the same builder without adding
	 * columns again.
	 */
	public static TableBuilder TableModel()
	{
		if (tableModel == null)
		{
			tableModel = new TableBuilder("annotation_categories", true);
			
			SqlColumn nameCol = new SqlColumn();
			nameCol.columnName		= "name";
			nameCol.sqlType			= 1;
			nameCol.nullable		= false;
			nameCol.primaryKey		= false;
			
			// Each column is configured on the object returned by SchemaHelper.addColumn for the
			// previous column; only the last one, parentCol, is added with tableModel.addColumn.
			SqlColumn sortCol = SchemaHelper.addColumn(tableModel, nameCol);
			sortCol.columnName	= "user_sort_index";
			sortCol.sqlType		= 2;
			sortCol.nullable	= true;
			// The sort index column is given the long value 99999.
			sortCol.setLongValue(99999L);
			sortCol.primaryKey	= false;
			
			SqlColumn parentCol = SchemaHelper.addColumn(tableModel, sortCol);
			parentCol.columnName	= "parent_category_id";
			parentCol.sqlType		= 2;
			parentCol.nullable		= true;
			// The parent column is given the long value 1.
			parentCol.setLongValue(1L);
			parentCol.primaryKey	= false;
			
			tableModel.addColumn(parentCol);
		}
		
		return tableModel;
	}
	
	public static OtString TableName()
	{
	    return TableModel().GetTableName();
	}
	@Override
	public final OtString GetTableName()
	{
	    // Reads the static tableModel without the lazy check, which relies on the constructor
	    // having already called TableName().
	    return tableModel.GetTableName();
	}
	
	
	
	public final void notifyChanged(Annotation sourceAnno)
	{
		if (sourceAnno != null)
		{
			// The column value is read but not used
			sourceAnno.getInt64AtColumnNamed(Annotation.colorColumn());
			
            // The notification is posted only when the manager reports that the association
            // succeeded; a null annotation does nothing.
            if (parent.AssociateManagedDataObjects(this, sourceAnno))
            {
                final long itemRowId = sourceAnno.GetObjectId();
                
                // The loader is keyed by the annotation's object id and loads its items before it
                // is sent, so listeners receive a populated payload.
                CollectionLoader notifToSend = new CollectionLoader();
                notifToSend.rowId = itemRowId;
                notifToSend.loadItems();
                
                otNotificationCenter.Instance().PostNotification(this, "annotation_changed", notifToSend);
            }
		}
	}
	
	
	
	/** Return all categories whose parent is this category */
	public final ElementList getChildCategories()
	{
		// Stays null, rather than becoming an empty list, when there is no manager, no data
		// context or no child that loads.
		ElementList result = null;

		if (parent != null)
		{
			//build query for the rowIds of the child categories
			SelectQuery boolPred = new SelectQuery();
			boolPred.setTableName(AnnotationCategory.TableName());

            MutableText queryStmt = new MutableText();
            queryStmt.appendString("parent_category_id");
            queryStmt.appendString(" = ?");

            ItemList	queryParams = new ItemList();
            // The single "?" placeholder is bound to this category's own row id.
            queryParams.addId(GetObjectId());

            boolPred.whereClause = new WhereClause(queryStmt, queryParams);

            // Sort by name
            boolPred.setOrderTerms(String.format("%1$s ASC", "name"));


            AnnotationManager	manager = ComparableObject.asType(parent, AnnotationManager.class);
            final ManagedDataContext dbConn = parent.GetManagedDataContext();

            if (dbConn != null)
            {
                // Returns the matching row ids in name order; entries that are not LongValue are
                // skipped below.
                ObjectList relationRecords = dbConn.queryIuids(boolPred, false);

                if (relationRecords.items.size() > 0)
                {
                    for (int i=0; i<relationRecords.items.size(); i++)
                    {
                        LongValue rowId = ComparableObject.asType(relationRecords.getItem(i), LongValue.class);

                        if (rowId != null)
                        {
                            // Children that the manager cannot load come back as null and are left
                            // out of the result.
                            AnnotationCategory anno = manager.loadCategory(rowId.value);

                            if (anno != null)
                            {
                                if (result == null)
                                    result = new ElementList();

                                result.add(anno);
                            }
                        }
                    }
                }
            }
		}

		return result;
	}
}
