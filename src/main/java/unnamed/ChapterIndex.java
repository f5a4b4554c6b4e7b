/*
 * Answers verse-reference questions against a fixed table of verse counts per chapter, through one
 * shared instance. Validity checks look up the last verse of a chapter. getVerseIndex turns a
 * book, chapter and verse into a running position counted from the first verse. moveToIndex turns
 * such a position back into a location by subtracting chapter sizes one after another. advance
 * uses both to step one verse forward, and the count overrides read the table's row lengths and
 * entries.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * The default versification: the 66 books of the KJV canon, numbered 1-66, with the verse count of
 * every chapter. Books that carry no verse table of their own are read and parsed against it.
 */
public final class ChapterIndex extends VerseLocationBase
{
	/**
	 * Verses per chapter; row book - 1, column chapter - 1.
	 */
	private static final int[][] VERSES = {
		{31, 25, 24, 26, 32, 22, 24, 22, 29, 32, 32, 20, 18, 24, 21, 16, 27, 33, 38, 18, 34, 24, 20, 67, 34, 35, 46, 22, 35, 43, 55, 32, 20, 31, 29, 43, 36, 30, 23, 23, 57, 38, 34, 34, 28, 34, 31, 22, 33, 26},
		{22, 25, 22, 31, 23, 30, 25, 32, 35, 29, 10, 51, 22, 31, 27, 36, 16, 27, 25, 26, 36, 31, 33, 18, 40, 37, 21, 43, 46, 38, 18, 35, 23, 35, 35, 38, 29, 31, 43, 38},
		{17, 16, 17, 35, 19, 30, 38, 36, 24, 20, 47, 8, 59, 57, 33, 34, 16, 30, 37, 27, 24, 33, 44, 23, 55, 46, 34},
		{54, 34, 51, 49, 31, 27, 89, 26, 23, 36, 35, 16, 33, 45, 41, 50, 13, 32, 22, 29, 35, 41, 30, 25, 18, 65, 23, 31, 40, 16, 54, 42, 56, 29, 34, 13},
		{46, 37, 29, 49, 33, 25, 26, 20, 29, 22, 32, 32, 18, 29, 23, 22, 20, 22, 21, 20, 23, 30, 25, 22, 19, 19, 26, 68, 29, 20, 30, 52, 29, 12},
		{18, 24, 17, 24, 15, 27, 26, 35, 27, 43, 23, 24, 33, 15, 63, 10, 18, 28, 51, 9, 45, 34, 16, 33},
		{36, 23, 31, 24, 31, 40, 25, 35, 57, 18, 40, 15, 25, 20, 20, 31, 13, 31, 30, 48, 25},
		{22, 23, 18, 22},
		{28, 36, 21, 22, 12, 21, 17, 22, 27, 27, 15, 25, 23, 52, 35, 23, 58, 30, 24, 42, 15, 23, 29, 22, 44, 25, 12, 25, 11, 31, 13},
		{27, 32, 39, 12, 25, 23, 29, 18, 13, 19, 27, 31, 39, 33, 37, 23, 29, 33, 43, 26, 22, 51, 39, 25},
		{53, 46, 28, 34, 18, 38, 51, 66, 28, 29, 43, 33, 34, 31, 34, 34, 24, 46, 21, 43, 29, 53},
		{18, 25, 27, 44, 27, 33, 20, 29, 37, 36, 21, 21, 25, 29, 38, 20, 41, 37, 37, 21, 26, 20, 37, 20, 30},
		{54, 55, 24, 43, 26, 81, 40, 40, 44, 14, 47, 40, 14, 17, 29, 43, 27, 17, 19, 8, 30, 19, 32, 31, 31, 32, 34, 21, 30},
		{17, 18, 17, 22, 14, 42, 22, 18, 31, 19, 23, 16, 22, 15, 19, 14, 19, 34, 11, 37, 20, 12, 21, 27, 28, 23, 9, 27, 36, 27, 21, 33, 25, 33, 27, 23},
		{11, 70, 13, 24, 17, 22, 28, 36, 15, 44},
		{11, 20, 32, 23, 19, 19, 73, 18, 38, 39, 36, 47, 31},
		{22, 23, 15, 17, 14, 14, 10, 17, 32, 3},
		{22, 13, 26, 21, 27, 30, 21, 22, 35, 22, 20, 25, 28, 22, 35, 22, 16, 21, 29, 29, 34, 30, 17, 25, 6, 14, 23, 28, 25, 31, 40, 22, 33, 37, 16, 33, 24, 41, 30, 24, 34, 17},
		{6, 12, 8, 8, 12, 10, 17, 9, 20, 18, 7, 8, 6, 7, 5, 11, 15, 50, 14, 9, 13, 31, 6, 10, 22, 12, 14, 9, 11, 12, 24, 11, 22, 22, 28, 12, 40, 22, 13, 17, 13, 11, 5, 26, 17, 11, 9, 14, 20, 23, 19, 9, 6, 7, 23, 13, 11, 11, 17, 12, 8, 12, 11, 10, 13, 20, 7, 35, 36, 5, 24, 20, 28, 23, 10, 12, 20, 72, 13, 19, 16, 8, 18, 12, 13, 17, 7, 18, 52, 17, 16, 15, 5, 23, 11, 13, 12, 9, 9, 5, 8, 28, 22, 35, 45, 48, 43, 13, 31, 7, 10, 10, 9, 8, 18, 19, 2, 29, 176, 7, 8, 9, 4, 8, 5, 6, 5, 6, 8, 8, 3, 18, 3, 3, 21, 26, 9, 8, 24, 13, 10, 7, 12, 15, 21, 10, 20, 14, 9, 6},
		{33, 22, 35, 27, 23, 35, 27, 36, 18, 32, 31, 28, 25, 35, 33, 33, 28, 24, 29, 30, 31, 29, 35, 34, 28, 28, 27, 28, 27, 33, 31},
		{18, 26, 22, 16, 20, 12, 29, 17, 18, 20, 10, 14},
		{17, 17, 11, 16, 16, 13, 13, 14},
		{31, 22, 26, 6, 30, 13, 25, 22, 21, 34, 16, 6, 22, 32, 9, 14, 14, 7, 25, 6, 17, 25, 18, 23, 12, 21, 13, 29, 24, 33, 9, 20, 24, 17, 10, 22, 38, 22, 8, 31, 29, 25, 28, 28, 25, 13, 15, 22, 26, 11, 23, 15, 12, 17, 13, 12, 21, 14, 21, 22, 11, 12, 19, 12, 25, 24},
		{19, 37, 25, 31, 31, 30, 34, 22, 26, 25, 23, 17, 27, 22, 21, 21, 27, 23, 15, 18, 14, 30, 40, 10, 38, 24, 22, 17, 32, 24, 40, 44, 26, 22, 19, 32, 21, 28, 18, 16, 18, 22, 13, 30, 5, 28, 7, 47, 39, 46, 64, 34},
		{22, 22, 66, 22, 22},
		{28, 10, 27, 17, 17, 14, 27, 18, 11, 22, 25, 28, 23, 23, 8, 63, 24, 32, 14, 49, 32, 31, 49, 27, 17, 21, 36, 26, 21, 26, 18, 32, 33, 31, 15, 38, 28, 23, 29, 49, 26, 20, 27, 31, 25, 24, 23, 35},
		{21, 49, 30, 37, 31, 28, 28, 27, 27, 21, 45, 13},
		{11, 23, 5, 19, 15, 11, 16, 14, 17, 15, 12, 14, 16, 9},
		{20, 32, 21},
		{15, 16, 15, 13, 27, 14, 17, 14, 15},
		{21},
		{17, 10, 10, 11},
		{16, 13, 12, 13, 15, 16, 20},
		{15, 13, 19},
		{17, 20, 19},
		{18, 15, 20},
		{15, 23},
		{21, 13, 10, 14, 11, 15, 14, 23, 17, 12, 17, 14, 9, 21},
		{14, 17, 18, 6},
		{25, 23, 17, 25, 48, 34, 29, 34, 38, 42, 30, 50, 58, 36, 39, 28, 27, 35, 30, 34, 46, 46, 39, 51, 46, 75, 66, 20},
		{45, 28, 35, 41, 43, 56, 37, 38, 50, 52, 33, 44, 37, 72, 47, 20},
		{80, 52, 38, 44, 39, 49, 50, 56, 62, 42, 54, 59, 35, 35, 32, 31, 37, 43, 48, 47, 38, 71, 56, 53},
		{51, 25, 36, 54, 47, 71, 53, 59, 41, 42, 57, 50, 38, 31, 27, 33, 26, 40, 42, 31, 25},
		{26, 47, 26, 37, 42, 15, 60, 40, 43, 48, 30, 25, 52, 28, 41, 40, 34, 28, 41, 38, 40, 30, 35, 27, 27, 32, 44, 31},
		{32, 29, 31, 25, 21, 23, 25, 39, 33, 21, 36, 21, 14, 23, 33, 27},
		{31, 16, 23, 21, 13, 20, 40, 13, 27, 33, 34, 31, 13, 40, 58, 24},
		{24, 17, 18, 18, 21, 18, 16, 24, 15, 18, 33, 21, 14},
		{24, 21, 29, 31, 26, 18},
		{23, 22, 21, 32, 33, 24},
		{30, 30, 21, 23},
		{29, 23, 25, 18},
		{10, 20, 13, 18, 28},
		{12, 17, 18},
		{20, 15, 16, 16, 25, 21},
		{18, 26, 17, 22},
		{16, 15, 15},
		{25},
		{14, 18, 19, 16, 14, 20, 28, 13, 28, 39, 40, 29, 25},
		{27, 26, 18, 17, 20},
		{25, 25, 22, 19, 14},
		{21, 22, 18},
		{10, 29, 24, 21, 21},
		{13},
		{14},
		{25},
		{20, 29, 22, 11, 14, 17, 17, 13, 21, 11, 19, 17, 18, 20, 8, 21, 18, 24, 21, 15, 27, 21}
	};

	/**
	 * Built once when the class loads; all data lives in the static table, so the instance carries
	 * no state of its own.
	 */
	private static final ChapterIndex instance = new ChapterIndex();

	public static ChapterIndex getInstance()
	{
		return instance;
	}

	public final boolean isValidReference(int book, int chapter, int verse)
	{
		// The book and chapter range checks happen inside lastVerseOf, which gives 0 outside the
		// table, so any verse fails the upper bound there, while verse 0 or below fails the lower
		// bound.
		return verse >= 1 && verse <= lastVerseOf(book, chapter);
	}

	/**
	 * Gives 0 for a book or chapter outside the table.
	 */
	public final int lastVerseOf(int book, int chapter)
	{
		// The book is checked before the chapter, so VERSES[book - 1] is never read for a row that
		// does not exist.
		if (book < 1 || book > VERSES.length || chapter < 1 || chapter > VERSES[book - 1].length)
		{
			return 0;
		}
		return VERSES[book - 1][chapter - 1];
	}

	/**
	 * Position of the verse counted from Genesis 1:1 (index 0), or -1 for a verse outside the
	 * table.
	 */
	public final int getVerseIndex(otVerseLocation location)
	{
		// A null or invalid location is turned away first, so the loops below never index outside
		// the table.
		if (location == null || !isValidReference(location.book, location.chapter, location.verse))
		{
			return -1;
		}
		int index = 0;
		// Adds up the verses of every whole book before the location's book.
		for (int b = 1; b < location.book; b++)
		{
			for (int count : VERSES[b - 1])
			{
				index += count;
			}
		}
		// Then adds the whole chapters before its chapter within its own book.
		for (int c = 1; c < location.chapter; c++)
		{
			index += VERSES[location.book - 1][c - 1];
		}
		// Verses are numbered from 1 and the index from 0; for book 1, chapter 2, verse 3 the
		// loops add 31 for chapter 1, and the result is 31 + 3 - 1 = 33.
		return index + location.verse - 1;
	}

	/**
	 * Sets the location to the verse at the index; an index outside the table leaves it unchanged
	 * and gives false.
	 */
	public final boolean moveToIndex(int index, otVerseLocation location)
	{
		// Only a negative index is refused here; an index past the last verse walks every chapter
		// and drops out at the end.
		if (index < 0 || location == null)
		{
			return false;
		}
		for (int b = 1; b <= VERSES.length; b++)
		{
			int[] chapters = VERSES[b - 1];
			for (int c = 1; c <= chapters.length; c++)
			{
				// The remaining index falls in this chapter when it is below the chapter's verse
				// count; otherwise those verses are subtracted and the walk moves on. Example:
				// index 33 is not below 31 in chapter 1, which leaves 2, below chapter 2's count,
				// so the result is chapter 2, verse 3.
				if (index < chapters[c - 1])
				{
					location.book = b;
					location.chapter = c;
					// Converts back to verse numbers that start at 1.
					location.verse = index + 1;
					// The reference texts made for the old verse no longer hold.
					location.cachedText = null;
					location.cachedShortText = null;
					return true;
				}
				index -= chapters[c - 1];
			}
		}
		// The index went past the final chapter of the last book, and the location was never
		// written.
		return false;
	}

	/**
	 * The New Testament, books 40-66, is present.
	 */
	@Override
	public final boolean hasPrevious()
	{
		return true;
	}

	/**
	 * The Old Testament, books 1-39, is present.
	 */
	@Override
	public final boolean hasNextBook()
	{
		return true;
	}

	@Override
	public final boolean containsLocation(otVerseLocation location)
	{
		// Null is handled here because isValidReference reads the location's fields directly.
		return location != null && isValidReference(location.book, location.chapter, location.verse);
	}

	/**
	 * Steps to the next verse, across chapters and books; false after Revelation 22:21.
	 */
	@Override
	public final boolean advance(otVerseLocation location)
	{
		int index = getVerseIndex(location);
		// The && keeps moveToIndex from running with -1 + 1 = 0, which would otherwise move an
		// invalid location to the very first verse.
		return index >= 0 && moveToIndex(index + 1, location);
	}

	/**
	 * Number of chapters of the book.
	 */
	@Override
	public final int getLastVerse(int book)
	{
		// A row's length in the table is the book's chapter count; a book outside the table gives
		// 0 instead of throwing.
		return book < 1 || book > VERSES.length ? 0 : VERSES[book - 1].length;
	}

	/**
	 * Number of the book's last chapter.
	 */
	@Override
	public final int getFirstVerse(int book)
	{
		// Delegates, so it gives the same chapter count as getLastVerse, or 0 for an unknown book.
		return getLastVerse(book);
	}

	/**
	 * Number of the chapter's last verse.
	 */
	@Override
	public final int getVerseCount(int book, int chapter)
	{
		// Chapters run from verse 1 with no gaps in this table, so the last verse number and the
		// verse count are the same value from lastVerseOf.
		return lastVerseOf(book, chapter);
	}

	/**
	 * Number of verses in the chapter.
	 */
	@Override
	public final int getChapterCount(int book, int chapter)
	{
		// Same lookup as getVerseCount: the chapter's verse count, or 0 when the book or chapter
		// is outside the table.
		return lastVerseOf(book, chapter);
	}
}
