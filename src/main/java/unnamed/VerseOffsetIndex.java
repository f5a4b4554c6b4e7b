/*
 * An in-memory index that maps verse start positions to verse location data, read once from a
 * stream. The constructor turns Golomb-decoded gaps into running start values in a bit-packed
 * array. It then reads five more bit-packed columns: book, chapter, verse number and two stored
 * values. findIndex binary-searches the starts, getStart and getEnd give an entry's range, and
 * fillLocation copies an entry's columns into a SortableVerseReference, each under one lock.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.math.otMath;

public final class VerseOffsetIndex extends BaseRecord
{
	/**
	 * This one lock guards every read, so lookups from several threads never interleave on the
	 * shared readers.
	 */
	public final Object lock = new Object();
	public BitPackedReader verseIndex = null;
	public BitPackedReader bookIndex = null;
	public BitPackedReader chapterIndex = null;
	public BitPackedReader verseNumberIndex = null;
	public BitPackedReader recordIndex = null;
	public BitPackedReader offsetIndex = null;
	public int verseCount = 0;
	/**
	 * The end of the last entry, also used to size the bit width of each start.
	 */
	public int sentinelValue = 0;
	public boolean isValid = true;
	
	/**
	 * Returns the entry with the greatest start not above verseStart, which requires the starts to
	 * be sorted ascending. Example: starts 10, 15, 20 and verseStart 17 give mid 1 (15 < 17, so
	 * start becomes 2), then mid 2 (20 > 17, so end becomes 1), and 1 is returned. A verseStart of
	 * 5 returns -1, and so does an empty index.
	 */
	public final int findIndex(int verseStart)
	{
		synchronized (lock)
		{
			int start = 0;
			// The search range covers every entry, so a value above the last start lands on
			// verseCount - 1.
			int end = verseCount - 1;
			for (; start <= end; )
			{
				// Both bounds are non-negative inside the loop, so the shift equals division by 2.
				int index = (start + end) >> 1;
				int value = verseIndex.readBitsFrom(index);
				if (value < verseStart)
				{
					start = index + 1;
				}
				else if (value > verseStart)
				{
					end = index - 1;
				}
				else
				{
					return index;
				}
				
			}
			// not found: index of the last entry below verseStart
			return start - 1;
		}
	}

	public final int getStart(int index)
	{
		synchronized (lock)
		{
			return verseIndex.readBitsFrom(index);
		}
	}
	
	/**
	 * The end of an entry is one less than the next entry's start. Index verseCount - 1 has no next
	 * entry and uses sentinelValue instead. Example: starts 10 and 15 give entry 0 the end 14.
	 */
	public final int getEnd(int index)
	{
		int out = 0;
		synchronized (lock)
		{
			out = index == verseCount - 1 ? sentinelValue : verseIndex.readBitsFrom(index + 1) - 1;
		}
		return out;
	}
	
	/**
	 * Copies book, chapter and verse, stores the two extra column values as primaryIndex and
	 * secondaryIndex, and resets both fallbacks to -1 so that a reused location keeps nothing from
	 * before.
	 */
	public final void fillLocation(int index, SortableVerseReference location)
	{
		synchronized (lock)
		{
			int book = bookIndex.readBitsFrom(index);
			int chapter = chapterIndex.readBitsFrom(index);
			int verse = verseNumberIndex.readBitsFrom(index);
			location.book = book;
			location.chapter = chapter;
			location.verse = verse;
			int primary = recordIndex.readBitsFrom(index);
			int secondary = offsetIndex.readBitsFrom(index);
			location.fallbackPrimary = -1;
			location.fallbackSecondary = -1;
			location.primaryIndex = primary;
			location.secondaryIndex = secondary;
		}
	}
	
	/**
	 * Stream layout, every int big-endian: count, sentinel, Golomb modulus, coded byte length, the
	 * coded bytes, then for each column a bit width followed by ceil(count × width / 8) bytes of
	 * packed values. The reads below must keep this order.
	 */
	public VerseOffsetIndex(final AbstractFile s)
	{
		byte[] buffer = new byte[4];
		verseCount = ByteBufferReader.readBigEndianInt(s, buffer);
		sentinelValue = ByteBufferReader.readBigEndianInt(s, buffer);
		int bitDepth = otMath.logBase2Ceiling(sentinelValue);
		
		int modulus = ByteBufferReader.readBigEndianInt(s, buffer);
		int dataLength = ByteBufferReader.readBigEndianInt(s, buffer);
		ByteArrayBuffer a = new ByteArrayBuffer(dataLength);
		s.Read(a.data, dataLength);
		GolombBitCoder g = new GolombBitCoder();
		g.load(a, dataLength);
		g.setModulus(modulus);
		int bitCount = bitDepth * verseCount;
		verseIndex = new BitPackedReader(bitCount, bitDepth);
		// Starting at -1 means a first gap of g gives a start of g - 1. For example, gaps 1, 5, 5
		// give starts 0, 5, 10.
		int value = -1;
		for (int i = 0; i < verseCount; i++)
		{
			{
				int a2 = g.decodeValue();
				value += a2;
			}
			verseIndex.writeBits(value);
		}
		{
			// The written bytes are copied one by one into a new buffer and loaded into a new
			// reader with the same bit count, and that reader then replaces the writer.
			ByteStore s2 = verseIndex.buffer;
			byte[] data = s2.toByteArray();
			int len = s2.Length();
			RawByteBuffer a2 = new RawByteBuffer(len, 1);
			for (int ii = 0; ii < len; ii++)
			{
				a2.buffer.put(data[ii]);
			}
			BitPackedReader index = new BitPackedReader();
			index.bitCount = verseIndex.bitCount;
			index.load(a2, s2.Length());
			verseIndex = index;
		}
		
		try
		{
			int books_sym = ByteBufferReader.readBigEndianInt(s, buffer);
			// Each column's byte length is the count times the bit width over 8, rounded up, so
			// 100 entries at 7 bits need 88 bytes.
			bookIndex = BitPackedReader.create(s, otMath.ceiling(verseCount * books_sym / 8d), books_sym);
			if (bookIndex == null)
			{
				throw new otException("Failed to create books");
			}
			int chapter_sym = ByteBufferReader.readBigEndianInt(s, buffer);
			chapterIndex = BitPackedReader.create(s, otMath.ceiling(verseCount * chapter_sym / 8d), chapter_sym);
			if (chapterIndex == null)
			{
				throw new otException("Failed to create chapters");
			}
			int verse_sym = ByteBufferReader.readBigEndianInt(s, buffer);
			verseNumberIndex = BitPackedReader.create(s, otMath.ceiling(verseCount * verse_sym / 8d), verse_sym);
			if (verseNumberIndex == null)
			{
				throw new otException("Failed to create verses");
			}
			
			int record_sym = ByteBufferReader.readBigEndianInt(s, buffer);
			recordIndex = BitPackedReader.create(s, otMath.ceiling(verseCount * record_sym / 8d), record_sym);
			if (recordIndex == null)
			{
				throw new otException("Failed to create records");
			}
			
			int offset_sym = ByteBufferReader.readBigEndianInt(s, buffer);
			offsetIndex = BitPackedReader.create(s, otMath.ceiling(verseCount * offset_sym / 8d), offset_sym);
			if (offsetIndex == null)
			{
				throw new otException("Failed to create offsets");
			}
		}
		catch (otException e)
		{
			// Columns read before the failure stay set and the failed column is null, so
			// fillLocation cannot run on an index whose isValid is false.
			isValid = false;
		}
	}
}
