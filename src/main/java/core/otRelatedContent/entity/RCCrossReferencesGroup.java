/*
 * Database record for one cross_reference_groups row, holding a title, a subtitle and a sort
 * index. CountReferences and GetReferences both go through the connection's link between this
 * record and the RCVerseRange table. GetReferences turns each queried row into an ICrossReference,
 * and createReference builds each one as an RCVerseRange on the given connection. The column
 * layout comes from createTableBuilder and is held in sTableModel.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;

import unnamed.DatabaseConnection;
import unnamed.DatabaseRecord;
import unnamed.LazyValue;
import unnamed.MultiRoleAdapter;
import unnamed.ObjectArray;
import unnamed.PathBuilderUtils;
import unnamed.TableBuilder;
import unnamed.TextRunIterable;

public class RCCrossReferencesGroup extends DatabaseRecord implements ICrossReferencesGroup
{
	/**
	 * Holds the table layout. TableModel casts its value to TableBuilder.
	 */
	public static LazyValue sTableModel = new LazyValue(new MultiRoleAdapter(28));

	private static final String TABLE_NAME = "cross_reference_groups";
	public static final String SORT_INDEX_COLUMN_NAME = "sort_index";
	public static final String SUBTITLE_COLUMN_NAME = "subtitle";
	public static final String TITLE_COLUMN_NAME = "title";

	public RCCrossReferencesGroup(DatabaseConnection dcontext)
	{
		super(dcontext);
	}

	public RCCrossReferencesGroup(long objId, DatabaseConnection dcontext)
	{
		super(objId, dcontext);
	}

	public static TableBuilder buildTableModel()
	{
		return createTableBuilder();
	}

	public static ICrossReference createReference(DatabaseConnection dcontext, Long objId)
	{
		return RandomAccess_fromRCVerseRange(dcontext, objId);
	}

	public static TableBuilder TableModel()
	{
		return (TableBuilder)sTableModel.get();
	}

	public static String TableName()
	{
		return TABLE_NAME;
	}
	
	@Override
	public long CountReferences()
	{
		return mContext.CountAssociated(this, RCVerseRange.TableName());
	}

	@Override
	public ObjectArray GetReferences()
	{
		// Passes "start, end" in the argument slot where RCEntity.GetCrossReferences passes its
		// sort-index column.
		TextRunIterable rows = mContext.Query(this, RCVerseRange.TableName(), String.format("%1$s, %2$s", "start", "end"));
		return mContext.GetEntities(ICrossReference.class, rows, new MultiRoleAdapter(29));
	}

	public long GetSortIndex()
	{
		return GetInt64(RCCrossReferencesGroup.SORT_INDEX_COLUMN_NAME);
	}
	
	@Override
	public otVerseLocation GetSourceLocation()
	{
		return null;
	}

	@Override
	public String GetSubtitle()
	{
		return GetString(RCCrossReferencesGroup.SUBTITLE_COLUMN_NAME);
	}

	@Override
	public String GetTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public String GetTitle()
	{
		return GetString(RCCrossReferencesGroup.TITLE_COLUMN_NAME);
	}

	public void SetSortIndex(long sortIndex)
	{
		PutInt64(RCCrossReferencesGroup.SORT_INDEX_COLUMN_NAME, sortIndex);
	}

	public void SetSubtitle(String subtitle)
	{
		PutString(RCCrossReferencesGroup.SUBTITLE_COLUMN_NAME, subtitle);
	}

	public void SetTitle(String title)
	{
		PutString(RCCrossReferencesGroup.TITLE_COLUMN_NAME, title);
	}

	private static TableBuilder createTableBuilder()
	{
		// Title is the lead column given to newTableModel. In each addColumn call here and in
		// RCEntity, the first argument is 1 for columns read with GetString and 2 for columns read
		// with GetInt64.
		TableBuilder builder = PathBuilderUtils.newTableModel(TABLE_NAME, 1, TITLE_COLUMN_NAME, true, 0);
		builder.addColumn(1, 0, SUBTITLE_COLUMN_NAME);
		builder.addColumn(2, 0, SORT_INDEX_COLUMN_NAME);
		return builder;
	}

	private static ICrossReference RandomAccess_fromRCVerseRange(DatabaseConnection dcontext, Long objId)
	{
		return new RCVerseRange(objId, dcontext);
	}
}
