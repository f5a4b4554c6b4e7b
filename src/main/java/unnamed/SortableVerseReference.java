/*
 * Holds a book, chapter and verse reference with extra sort keys, renders it as abbreviated text,
 * and orders references. fillOffsets records the current indexes as fallbacks, and Compare later
 * copies unset indexes from those fallbacks through fillSortKeys before comparing field by field.
 * toDisplayString reads only book, chapter and verse, never the sort keys.
 */
package unnamed;

/**
 * Sort keys of -1 mean unset; fillSortKeys copies fallbacks in before comparing.
 */
public class SortableVerseReference extends ComparableObject
{
	public int book;
	public int chapter;
	public int verse;

	public int primaryIndex;
	public int secondaryIndex;
	public int fallbackPrimary;
	public int fallbackSecondary;
	public int tiebreak;

	/**
	 * Every reference part starts at 0, which toDisplayString treats as absent, so a new instance
	 * renders as an empty string.
	 */
	public SortableVerseReference()
	{
		this.book = 0;
		this.chapter = 0;
		this.verse = 0;

		this.primaryIndex = -1;
		this.secondaryIndex = -1;
		this.fallbackPrimary = -1;
		this.fallbackSecondary = -1;
		this.tiebreak = 0;
	}

	/**
	 * Sort keys start unset here too, so two references with equal unset indexes are ordered by
	 * book, chapter and verse alone.
	 */
	public SortableVerseReference(int book, int chapter, int verse)
	{
		this.primaryIndex = -1;
		this.secondaryIndex = -1;
		this.fallbackPrimary = -1;
		this.fallbackSecondary = -1;
		this.tiebreak = 0;
		this.book = book;
		this.chapter = chapter;
		this.verse = verse;
	}

	public final MutableText toDisplayString()
	{
		MutableText result = new MutableText();
		result.Clear();

		// Output depends on which leading parts are positive: all three give book, space, chapter,
		// colon, verse; book and chapter drop the verse; book alone gives its abbreviation. A
		// positive verse with a zero chapter falls to the book-only form.
		if (this.book > 0 && this.chapter > 0 && this.verse > 0)
		{
			String bookName = VerseLocationBase.getBookAbbreviation(this.book, false);
			result.appendString(bookName);
			result.appendString(" ");

			// Chapter and verse values of 200 or more are written as special abbreviations instead
			// of numbers.
			if (this.chapter >= 200)
			{
				result.appendString(VerseLocationBase.getSpecialAbbreviation(this.chapter, false));
			}
			else
			{
				result.appendInt(this.chapter);
			}

			result.appendString(":");

			if (this.verse >= 200)
			{
				result.appendString(VerseLocationBase.getSpecialAbbreviation(this.verse, false));
			}
			else
			{
				result.appendInt(this.verse);
			}
		}
		else
		{
			if (this.book > 0 && this.chapter > 0)
			{
				String bookName = VerseLocationBase.getBookAbbreviation(this.book, false);
				result.appendString(bookName);
				result.appendString(" ");

				if (this.chapter >= 200)
				{
					result.appendString(VerseLocationBase.getSpecialAbbreviation(this.chapter, false));
				}
				else
				{
					result.appendInt(this.chapter);
				}
			}
			else if (this.book > 0)
			{
				// The bare-book case sends values of 200 or more through the special-abbreviation
				// lookup as well.
				if (this.book >= 200)
				{
					result.appendString(VerseLocationBase.getSpecialAbbreviation(this.book, false));
				}
				else
				{
					result.replaceWith(VerseLocationBase.getBookAbbreviation(this.book, false));
				}
			}
			else
			{
				result.replaceWith("");
			}
		}

		return result;
	}

	/**
	 * Compare writes to both objects, since it fills sort keys before ordering by index, then
	 * book, chapter, verse and tiebreak.
	 */
	@Override
	public final int Compare(Object object)
	{
		// The argument must be a SortableVerseReference, or the cast throws ClassCastException.
		SortableVerseReference other = (SortableVerseReference) object;
		this.fillSortKeys();
		other.fillSortKeys();

		if (this.primaryIndex < other.primaryIndex)
			return -1;
		if (this.primaryIndex > other.primaryIndex)
			return 1;
		if (this.secondaryIndex < other.secondaryIndex)
			return -1;
		if (this.secondaryIndex > other.secondaryIndex)
			return 1;
		if (this.book < other.book)
			return -1;
		if (this.book > other.book)
			return 1;
		if (this.chapter < other.chapter)
			return -1;
		if (this.chapter > other.chapter)
			return 1;
		if (this.verse < other.verse)
			return -1;
		if (this.verse > other.verse)
			return 1;
		if (this.tiebreak < other.tiebreak)
			return -1;
		if (this.tiebreak > other.tiebreak)
			return 1;

		return 0;
	}

	public final void fillSortKeys()
	{
		// A negative secondary index takes the fallback even when that fallback is also -1, while
		// the primary index takes only a fallback that is set.
		if (this.secondaryIndex < 0)
		{
			this.secondaryIndex = this.fallbackSecondary;
		}
		if (this.primaryIndex < 0 && this.fallbackPrimary >= 0)
		{
			this.primaryIndex = this.fallbackPrimary;
		}
	}

	public final void fillOffsets()
	{
		int adjusted;
		// A secondary index of 6 or more is stored less 6; for example 8 gives a fallback of 2.
		if (this.fallbackSecondary < 0 && this.secondaryIndex >= 6)
		{
			adjusted = this.secondaryIndex - 6;
			this.fallbackSecondary = adjusted;
		}
		else if (this.fallbackSecondary < 0)
		{
			this.fallbackSecondary = this.secondaryIndex;
		}
		// Only fallbacks still negative are written, so a second call keeps the values set by the
		// first.
		if (this.fallbackPrimary < 0)
		{
			this.fallbackPrimary = this.primaryIndex;
		}
	}
}
