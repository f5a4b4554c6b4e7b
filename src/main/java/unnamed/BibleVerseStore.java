/*
 * Answers book, chapter, verse and track questions for a Bible audio text source by running SQL on
 * the Books, Chapters, Verses and Tracks tables through the connection it holds. Verse locations
 * are packed into integer references, and numeric bounds over those references select one chapter
 * or one book. Joins come from relation pairs in the product data model, whose table and key names
 * are pasted into the SQL text. Entity results and existence tests are produced by
 * TableDefinitionFactory instances chosen by id.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;

// Verse references are encoded as book * 1000000 + chapter * 1000 + verse.
public final class BibleVerseStore extends VerseLocationBase implements TextSource
{
	public final DatabaseConnection context;

	public BibleVerseStore(final DatabaseConnection dc)
	{
		// A null connection is rejected at once, since every query method dereferences context.
		if(dc == null)
		{
			throw new otArgumentNullException("context");
		}
		this.context = dc;
		final TrackSumQuery trackSum = new TrackSumQuery(this);
		new Cache(trackSum);
	}

	@Override
	public final long getId()
	{
		// The Int32 count of Books rows is widened to long.
		return ((Integer) this.context.Query("COUNT(id)", "Books", SqliteDataContext.ScalarInt32)).intValue();
	}

	@Override
	public final ContentLocation GetLocation()
	{
		return null;
	}

	@Override
	public final String GetTitle()
	{
		return StringResources.localizer.getStringResource("verse_chooser");
	}

	public final boolean hasBooksInRange(final int first, final int last)
	{
		// Both ends are inclusive, and the result is the Boolean the context returns for the Any
		// handler on these rows.
		final String query = String.format("SELECT id FROM %1$s WHERE %2$s >= %3$d and %2$s <= %4$d", "Books", "Number",
				Integer.valueOf(first), Integer.valueOf(last));
		return (Boolean) this.context.Query(query, SqliteDataContext.Any);
	}

	@Override
	public final boolean hasPrevious()
	{
		// Book numbers 40 through 66 decide this answer, while 1 through 39 decide hasNextBook.
		return this.hasBooksInRange(40, 66);
	}

	@Override
	public final boolean hasNextBook()
	{
		return this.hasBooksInRange(1, 39);
	}

	@Override
	public final boolean containsLocation(final otVerseLocation location)
	{
		// Example: book 43, chapter 3, verse 16 gives 43,000,000 + 3,000 + 16 = 43,003,016.
		final int reference = location.chapter * 1000 + location.book * 1000000 + location.verse;
		final String filterText = String.format("%1$s = ?", new Object[] { "Reference" });
		final EmptyObjectList params = new EmptyObjectList(Object.class, new Object[] { reference });
		// Factory 18 steps the statement and yields true only when the step succeeds, so this
		// answers whether a Verses row has this Reference.
		return (Boolean) this.context.Query("rowid", "Verses", filterText, params, new TableDefinitionFactory(18));
	}

	@Override
	public final int getFirstVerse(final int book)
	{
		final SortSpec relation = ProductModel.DataModel().findOrBuildPair("Books", "Chapters");
		// Joins the relation table to its parent on the sort column, keeps parents whose Number
		// equals book, and orders by SortIndex descending before the scalar is read.
		final String format = String.format("        SELECT %1$s.%5$s         FROM %1$s,           %2$s ON %3$s=%2$s.rowid         WHERE %2$s.%4$s = ?         ORDER BY %1$s.%6$s DESC", relation.name, relation.primaryKey, relation.primarySortColumn, "Number", "Number", "SortIndex");
		return (Integer) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { book }), SqliteDataContext.ScalarInt32);
	}

	@Override
	public final int getLastVerse(final int book)
	{
		final SortSpec relation = ProductModel.DataModel().findOrBuildPair("Books", "Chapters");
		// Counts the relation table's rows whose parent Number equals book.
		final String format = String.format("        SELECT count(%1$s.rowid)         FROM %1$s,           %2$s ON %3$s=%2$s.rowid         WHERE %2$s.%4$s = ?", relation.name, relation.primaryKey, relation.primarySortColumn, "Number");
		return (Integer) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { book }), SqliteDataContext.ScalarInt32);
	}

	@Override
	public final int getVerseCount(final int book, final int chapter)
	{
		// The doubled percent sign becomes a literal modulo in the SQL.
		final String format = String.format("        SELECT %2$s %% 1000, max(%3$s)         FROM %1$s         WHERE %2$s BETWEEN ? AND ?     ", "Verses", "Reference", "SortIndex");
		final int bookOffset = book * 1000000;
		// For book 43, chapter 3 the bounds are 43,003,000 and 43,003,999, covering every verse
		// reference of that chapter and no other.
		return (Integer) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { chapter * 1000 + bookOffset, (chapter + 1) * 1000 + bookOffset - 1 }), SqliteDataContext.ScalarInt32);
	}

	@Override
	public final int getChapterCount(final int book, final int chapter)
	{
		final String format = String.format("        SELECT count(rowid)         FROM %1$s         WHERE %2$s BETWEEN ? AND ?     ", "Verses", "Reference");
		final int bookOffset = book * 1000000;
		// Uses the same chapter bounds as getVerseCount but counts the matching Verses rows.
		return (Integer) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { chapter * 1000 + bookOffset, (chapter + 1) * 1000 + bookOffset - 1 }), SqliteDataContext.ScalarInt32);
	}

	@Override
	public final boolean advance(final otVerseLocation otVerseLocation)
	{
		// Stays -1 for a null location, so the method then returns false.
		long value = -1;
		if(otVerseLocation != null)
		{
			// the reference of the verse stored in the row after the given one
			final long reference = (long) (otVerseLocation.chapter * 1000 + otVerseLocation.book * 1000000 + otVerseLocation.verse);

			// The subquery finds the rowid of the current reference and the outer filter takes the
			// row at that rowid plus one, so the next verse is the next row by rowid.
			value = (Long) this.context.Query("Reference", "Verses",
					String.format("rowid = (SELECT rowid FROM %1$s WHERE %2$s = ?) + 1", "Verses", "Reference"),
					new EmptyObjectList(Object.class, new Object[] { reference }), SqliteDataContext.ScalarInt64);
			// The location is changed only when a positive reference came back.
			if(value > 0)
			{
				otVerseLocation.setReference(value);
			}
		}
		return value > 0;
	}

	public final otVerseLocation verseLocationByRowId(final long value)
	{
		final SortSpec relation = ProductModel.DataModel().findOrBuildPair("Tracks", "Verses");
		final String filterText = String.format("%1$s = ?", relation.primarySortColumn);
		// Get the raw reference value from the verses table
		final long rawVerseReference = (Long) this.context
				.Query("Reference", "Verses"
						, filterText
						, new EmptyObjectList(Object.class, new Object[] { value }), "id ASC", SqliteDataContext.ScalarInt64);
		// A reference of zero or less counts as not found and yields null.
		if(rawVerseReference > 0L)
		{
			final otVerseLocation verseLocation = new otVerseLocation();
			verseLocation.setReference(rawVerseReference);
			return verseLocation;
		}
		return null;
	}

	public final LongArrayList bookSortIndexes()
	{
		final ObjectList2 objectList2 = new ObjectList2(Long.class);
		final QueryResultHandler queryDelegate = new QueryResultHandler(2, objectList2);
		// Number values of Books flow through the QueryResultHandler into objectList2 as Long
		// before being wrapped.
		this.context.Query("Number", "Books",
				"SortIndex", queryDelegate);
		return new LongArrayList(objectList2);
	}

	public final AudioLocation verseEntityFor(final otVerseLocation location)
	{
		final long reference = location.chapter * 1000 + location.book * 1000000 + location.verse;
		final String filterText = String.format("%1$s = ?", new Object[] { "Reference" });
		final EmptyObjectList params = new EmptyObjectList(Object.class, new Object[] { reference });
		// Factory 17 builds an AudioVerseRecord from the row id and the connection.
		final AudioVerseRecord verse = ((AudioVerseRecord) this.context.GetEntity("Verses",
				filterText, params, new TableDefinitionFactory(17)));
		MarkedRecord track;
		if(verse == null)
		{
			track = null;
		}
		else
		{
			track = verse.getFirstTrack();
		}

		// A missing verse and a verse without a first track both give null.
		if(verse == null || track == null)
		{
			return null;
		}
		final TracksTable tracksEntry = (TracksTable) track;
		// The position is the track's product and object ids plus the verse's Start value.
		return new AudioLocation(tracksEntry.GetProductId(), tracksEntry.GetObjectId(),
				verse.GetInt64("Start"));
	}

	public final long totalFileSize(final int n)
	{
		// get the total file size
		final SortSpec relation = ProductModel.DataModel().findOrBuildPair("Tracks", "Verses");
		final String format = String.format("        SELECT SUM(%5$s)         FROM %4$s         WHERE rowid IN (SELECT DISTINCT %3$s                         FROM %1$s                         WHERE %2$s BETWEEN ? AND ?)     ", "Verses", "Reference", relation.primarySortColumn, relation.primaryKey, "FileSize");
		// For book 43 the bounds are 43,000,000 and 43,999,999, so FileSize is summed once per
		// distinct track referenced by any verse of that book.
		return (Long) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { n * 1000000, (n + 1) * 1000000 - 1 }), SqliteDataContext.ScalarInt64);
	}

	public final ObjectArray trackIdsForBook(final int n)
	{
		final SortSpec relation = ProductModel.DataModel().findOrBuildPair("Tracks", "Verses");
		final String format = String.format("        SELECT DISTINCT %3$s         FROM %1$s         WHERE %2$s BETWEEN ? AND ?     ", "Verses", "Reference", relation.primarySortColumn);
		final TrackSumQuery trackSum = new TrackSumQuery(this);
		// TrackSumQuery turns the distinct track keys into the returned ObjectArray.
		return (ObjectArray) this.context.Query(format, new EmptyObjectList(Object.class, new Object[] { n * 1000000, (n + 1) * 1000000 - 1 }), trackSum);
	}

	@Override
	public final ObjectArray getEntries()
	{
		// Factory 19 builds one BibleBookRecord per Books row from the connection and row id.
		return this.context.GetEntities(ReferenceItem.class, this.context.Query("Books", "SortIndex"), new TableDefinitionFactory(19));
	}

	@Override
	public final String describe(final boolean b)
	{
		return this.GetTitle();
	}

	@Override
	public final boolean isValid()
	{
		return false;
	}
}
