/*
 * Gathers verse references and writes them as one block: Golomb-coded gaps between their tiebreak
 * values, followed by five bit-packed columns of book, chapter, verse, primary index and secondary
 * index. add tracks each column's maximum, so writeToFile can give every column the smallest width
 * that holds its values. References are written in the order they were added, and writeToFile
 * returns the number of bytes it wrote.
 */
package core.otEPubBuilder.docBuilder;

public class OccurrenceNumbersAndBookChapterVerseConvertorBuilder extends unnamed.ComparableObject
{
	private BuildMessageLog buildMessageLog;
	
	private int maxBook = 0;
	private int maxChapter = 0;
	private int maxVerse = 0;
	private int maxRecord;
	private int maxOffset;
	private unnamed.ElementList collection = new unnamed.ElementList(10000);
	private int maxWordOccurrenceNumber = 0;
	
	/**
	 * Keeps the reference and raises the running maxima that decide the column widths in
	 * writeToFile.
	 */
	public void add(unnamed.SortableVerseReference br)
	{
		collection.add(br);
		
		
		if(br.book > maxBook)
			maxBook = br.book;
		
		if(br.chapter > maxChapter)
			maxChapter = br.chapter;

		
		if(br.verse > maxVerse)
			maxVerse = br.verse;
		
		// A negative index triggers fillSortKeys before the maximum is compared, so the width is
		// computed from the filled value.
		if(br.primaryIndex < 0)
			br.fillSortKeys();
		if(br.primaryIndex > maxRecord)
		{
			if(br.primaryIndex < 0)
				br.fillSortKeys();			
			maxRecord = br.primaryIndex;
		}

		if(br.secondaryIndex < 0)
			br.fillSortKeys();
		if(br.secondaryIndex > maxOffset)
		{
			if(br.secondaryIndex < 0)
				br.fillSortKeys();			
			maxOffset = br.secondaryIndex;
		}
	}
	

	
	public void setBuildMessageLog(BuildMessageLog buildMessageLog)
	{
		this.buildMessageLog = buildMessageLog;
	}
	
	/**
	 * Stored only to be written as the second header int.
	 */
	public void setMaxWordOccurrenceNumber(int numInLexicon)
	{
		this.maxWordOccurrenceNumber = numInLexicon;
	}

	/**
	 * Needs at least one reference, since the first and last items are read before any loop runs.
	 */
	public int writeToFile(unnamed.WritableStream stream)
	{

		byte[] tmpByteBuffer = new byte[4];

		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, collection.items.size());
		stream.Write(tmpByteBuffer, 4);
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, maxWordOccurrenceNumber);
		stream.Write(tmpByteBuffer, 4);
	
		
    	int capacity = core.otFoundation.math.otMath.max(collection.items.size() * 4, 1000);

    	
    	unnamed.GolombBitCoder gbo = new unnamed.GolombBitCoder(capacity * 8);

    	// The Golomb parameter comes from references per tiebreak unit, using the last item's
    	// tiebreak. A last tiebreak of 0 would divide by zero, so 0.1 is used in that case.
    	int lastValue = 0;
    	lastValue = ((unnamed.SortableVerseReference)collection.getItem(collection.items.size() - 1)).tiebreak;
    	
    	double b = 0.1;
    	if(lastValue != 0)
    		b =  ((double)collection.items.size() / lastValue);
    	int param = unnamed.GolombBitCoder.computeParameter(b);
    	gbo.setModulus(param);
    	
		int value = 0;
		// The first value is shifted by one so a tiebreak of 0 is coded as 1; the later values are
		// differences between neighbours in insertion order.
		value = ((unnamed.SortableVerseReference)(collection.getItem(0))).tiebreak + 1;
		gbo.encodeValue(value);
    	
		for(int a = 1; a < collection.items.size(); a++)
		{
			value = 0;
			value = ((unnamed.SortableVerseReference)(collection.getItem(a))).tiebreak - ((unnamed.SortableVerseReference)(collection.getItem(a - 1))).tiebreak;
			gbo.encodeValue(value);
		}
		
		int numBytes = (int)java.lang.Math.ceil(gbo.bitPosition / 8.0);
		// The fixed 36 covers the nine ints of the header and of the bit widths; each bitmap's
		// bytes are added as it is written below.
		int totalBytes = numBytes + 36;
			
		// The modulus is written ahead of the bytes so a reader can decode the gaps.
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, gbo.m);
		stream.Write(tmpByteBuffer, 4);

		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, numBytes);
		stream.Write(tmpByteBuffer, 4);
		
		stream.Write(gbo.buffer.toByteArray(), numBytes);
		
		
		// Width is ceil(log2(max + 1)) with a floor of 1; a maximum book of 66 gives log2(67) ≈
		// 6.07, so 7 bits.
		int numBits = (int)java.lang.Math.ceil(java.lang.Math.log(maxBook + 1.0) / java.lang.Math.log(2.0));
		if(numBits < 1)
			numBits = 1;
		
		// a) OUTPUT BITMAP FOR BOOKS IN THIS TRANSLATION
		unnamed.BitPackedReader bprBooks = new unnamed.BitPackedReader(collection.items.size() * numBits, numBits);
		
		// a) OUTPUT BITMAP FOR CHAPTERS IN THIS TRANSLATION
		int numBits2 = (int)java.lang.Math.ceil(java.lang.Math.log(maxChapter + 1.0) / java.lang.Math.log(2.0));
		if(numBits2 < 1)
			numBits2 = 1;
		unnamed.BitPackedReader bprChapters = new unnamed.BitPackedReader(collection.items.size() * numBits2, numBits2);
		
		// a) OUTPUT BITMAP FOR VERSES IN THIS TRANSLATION
		int numBits3 = (int)java.lang.Math.ceil(java.lang.Math.log(maxVerse + 1.0) / java.lang.Math.log(2.0));
		if(numBits3 < 1)
			numBits3 = 1;
		unnamed.BitPackedReader bprVerses = new unnamed.BitPackedReader(collection.items.size() * numBits3, numBits3);
		
		// record
		int numBits4 = (int)java.lang.Math.ceil(java.lang.Math.log(maxRecord + 1.0) / java.lang.Math.log(2.0));
		if(numBits4 < 1)
			numBits4 = 1;
    	unnamed.BitPackedReader bprRecord = new unnamed.BitPackedReader(collection.items.size() * numBits4, numBits4);
		
	    
		
		// c) OUTPUT BITMAP FOR BYTE OFFSET POSITIONS
    	//   like record, we add one for largest number we may need
		
    	int numBits5 = (int)java.lang.Math.ceil(java.lang.Math.log(maxOffset + 1.0) / java.lang.Math.log(2.0));
		if(numBits5 < 1)
			numBits5 = 1;
		unnamed.BitPackedReader bprChapterStarts = new unnamed.BitPackedReader(collection.items.size() * numBits5, numBits5);
		
		// write each value with the bit width of its field
		
		for(int rr = 0; rr < collection.items.size(); rr++)
		{
			unnamed.SortableVerseReference br = (unnamed.SortableVerseReference)(collection.getItem(rr));
			
			bprBooks.writeBits(br.book);
			bprChapters.writeBits(br.chapter);
			bprVerses.writeBits(br.verse);
			if(br.primaryIndex < 0)
				br.fillSortKeys();
			bprRecord.writeBits(br.primaryIndex);
			if(br.secondaryIndex < 0)
				br.fillSortKeys();
			bprChapterStarts.writeBits(br.secondaryIndex);			
		}
		
		// books
		numBits = bprBooks.bitCount;
    	int bin = (int)java.lang.Math.ceil(collection.items.size() * numBits / 8.0); 
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, bprBooks.bitCount);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(bprBooks.buffer.toByteArray(), bin);
		totalBytes += bin;
		
		// chapter
		numBits = bprChapters.bitCount;
    	bin = (int)java.lang.Math.ceil(collection.items.size() * numBits / 8.0); 
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, bprChapters.bitCount);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(bprChapters.buffer.toByteArray(), bin);
		totalBytes += bin;
		
		// verse
		numBits = bprVerses.bitCount;
    	bin = (int)java.lang.Math.ceil(collection.items.size() * numBits / 8.0); 
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, bprVerses.bitCount);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(bprVerses.buffer.toByteArray(), bin);
		totalBytes += bin;
		
		// record
		numBits = bprRecord.bitCount;
    	bin = (int)java.lang.Math.ceil(collection.items.size() * numBits / 8.0); 
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, bprRecord.bitCount);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(bprRecord.buffer.toByteArray(), bin);
		totalBytes += bin;
		
		// chapterStarts
		numBits = bprChapterStarts.bitCount;
    	bin = (int)java.lang.Math.ceil(collection.items.size() * numBits / 8.0); 
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, bprChapterStarts.bitCount);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(bprChapterStarts.buffer.toByteArray(), bin);
		totalBytes += bin;


		// Equals the bytes written: 36 header bytes, the Golomb bytes and the five column byte
		// counts.
		return totalBytes;
	}

}
