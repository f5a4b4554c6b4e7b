/*
 * Wraps one row of the "Books" table as a text source. Chapters are fetched through the shared
 * context, ordered by their sort index. A location is built from the stored book number. Display
 * names come from the row, with a fallback to names derived from that number.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class BibleBookRecord
	extends DatabaseRecord
	implements TextSource
{
	public final static LazyValue factory = new LazyValue(new TableDefinitionFactory(12));
	@Override
	public final String GetTitle()
	{
		return this.describe(false);
	}
	@Override
	public final ObjectArray getEntries()
	{
		{
			LazyValue chapterFactory = ChapterRecord.CHAPTER_FACTORY;
			String chapterOrderBy = OtString.joinVarargs(".", "Chapters", "SortIndex");
			// Orders the associated "Chapters" rows by the joined "Chapters.SortIndex" column.
			TextRunIterable results = this.mContext.Query(this, "Chapters", chapterOrderBy);
			return this.mContext.GetEntities(ReferenceItem.class, results, new TableDefinitionFactory(13));
		}
	}
	@Override
	public final long getId()
	{
		{
			LazyValue chapterFactory = ChapterRecord.CHAPTER_FACTORY;
			// Returns the number of associated chapter rows, not the row id.
			return this.mContext.CountAssociated(this, "Chapters");
		}
	}
	@Override
	public final ContentLocation GetLocation()
	{
		{
			int bookNumber = (int) this.GetInt64("Number");
			// Only the book number is set; the other two components of the location are zero.
			return new otVerseLocation(bookNumber, 0, 0);
		}
	}
	@Override
	public final boolean isValid()
	{
		{
			int bookNumber = (int) this.GetInt64("Number");
			return VerseLocationBase.isSpecialBook(bookNumber);
		}
	}
	@Override
	public final String describe(boolean shortForm)
	{
		{
			String name;
			if (shortForm)
			{
				name = this.GetString("ShortName");
			}
			else
			{
				name = this.GetString("Name");
			}
			// A null or empty stored name falls back to a name derived from the book number: the
			// abbreviation for the short form, the full book name otherwise.
			if ((name == null || name.length() <= 0))
			{
				int bookNumber = (int) this.GetInt64("Number");
				if (shortForm)
				{
					name = VerseLocationBase.getBookAbbreviation(bookNumber, false);
				}
				else
				{
					name = VerseLocationBase.getBookName(bookNumber);
				}
			}
			return name;
		}
	}
	@Override
	public final String GetTableName()
	{
		return "Books";
	}
	public BibleBookRecord(long id, DatabaseConnection connection)
	{
		super(id, connection);
	}
}
