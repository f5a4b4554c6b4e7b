/*
 * Collects words with their occurrence lists, builds a sorted table of every rotation of every
 * word, and writes the lexicon and its inverted index as one compressed stream. Callers add
 * WordAndOccurrences entries, then call expandLexicon, then writeToFile; writeToFile reads
 * expandedLexiconCollection, which stays null until expandLexicon runs. The output holds, in
 * order: the two counts, the occurrence counts, the word ID of each sorted rotation, the
 * front-coded words with each rotation's rotation count, and then the inverted index. The inverted
 * index is each word's start position, the Golomb parameter tables and the Golomb-coded occurrence
 * arrays. writeToFile turns each word's occurrence array into deltas in place.
 */
package core.otEPubBuilder.docBuilder;

public class LexiconAndInvertedIndexBuilder extends unnamed.ComparableObject
{
	private final static char endOfWordMarker = '$';

	private BuildMessageLog buildMessageLog;
	private unnamed.ElementList wordAndOccurrencesCollection = new unnamed.ElementList(10000);
	private unnamed.ElementList expandedLexiconCollection = null;

	
	/**
	 * Words keep insertion order, and a word's index in this list is the lexicon word ID used by
	 * the rotations and by every per-word block that writeToFile writes.
	 */
	public void add(WordAndOccurrences wordAndOcc)
	{
		wordAndOccurrencesCollection.add(wordAndOcc);
	}


	
	/**
	 * Replaces any earlier expansion. For a word of length L it adds L+1 rotations, each made of
	 * the tail from position b, the marker, then the first b characters. For "cat" this gives
	 * "cat$", "at$c", "t$ca" and "$cat", with rotation counts 0 to 3.
	 */
	public void expandLexicon()
	{
		expandedLexiconCollection = null;
		int lexSize = wordAndOccurrencesCollection.items.size();
		
		// capacity estimate for the rotated entries (one per character plus one per word)
		expandedLexiconCollection = new unnamed.ElementList(lexSize * 10);

		
		for(int i = 0; i < wordAndOccurrencesCollection.items.size(); i++)
		{
			WordAndOccurrences word = (WordAndOccurrences)(wordAndOccurrencesCollection.getItem(i));

    		
    		// b runs up to the length inclusive, so the last rotation puts the marker first and
    		// the word whole after it.
    		for(int b = 0; b <= word.getWord().value.length(); b++)
    		{
    			String toSplit = word.getWord().value;
    			unnamed.MutableText rotWord = new unnamed.MutableText(toSplit.length() + 1);
    			rotWord.appendSubstring(b, toSplit.length() - b, toSplit);
    			rotWord.appendChar(LexiconAndInvertedIndexBuilder.endOfWordMarker);
    			rotWord.appendSubstring(0, b, toSplit);


    			RotatedWordInfo rotWordInfo = new RotatedWordInfo();
    			rotWordInfo.setRotatedWord(rotWord);
    			rotWordInfo.setLexiconWordID(i);
    			rotWordInfo.setNumRotations(b);
    			
    			expandedLexiconCollection.add(rotWordInfo);
    		}
		}
		
		// RotatedWordInfo compares by rotated text, and writeToFile writes word IDs and rotation
		// counts in the list order left by this sort.
		expandedLexiconCollection.sortByDefault();
		
	}
	
	public unnamed.ElementList getWordAndOccurrencesCollection()
	{
		return wordAndOccurrencesCollection;
	}

	public void setBuildMessageLog(BuildMessageLog buildMessageLog)
	{
		this.buildMessageLog = buildMessageLog;
	}

	/**
	 * Sections must be read back in exactly this order. Widths and some byte lengths are written
	 * as big-endian 4-byte ints ahead of the data they describe, while other blocks carry no
	 * length and are sized from the header counts.
	 */
	public void writeToFile(unnamed.WritableStream stream)
	{

		byte[] tmpByteBuffer = new byte[4];

		// Header: the number of words, then the number of rotations, which is the sum of every
		// word's length plus one.
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, wordAndOccurrencesCollection.items.size());
		stream.Write(tmpByteBuffer, 4);
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, expandedLexiconCollection.items.size());
		stream.Write(tmpByteBuffer, 4);
		
			
		// occurrence counts: the position of each count's highest set bit is gamma-coded
		//   through the secondary reader, followed by the bits below that highest bit
        unnamed.TokenBuffer bBuffer = new unnamed.TokenBuffer(core.otFoundation.math.otMath.max(1000, wordAndOccurrencesCollection.items.size() * 1 * 32));
        bBuffer.buffer2 = new unnamed.FieldBase();
        
        
    	for(int a = 0; a < wordAndOccurrencesCollection.items.size(); a++)
    	{
			WordAndOccurrences wo = (WordAndOccurrences)(wordAndOccurrencesCollection.getItem(a));
			

	    	int numToEncode = wo.getNumOccurrences();
	    	
	    	// The scan starts at bit 5, 9 or 31, the highest bit a count below 64, a count below
	    	// 1024, or any int can have set.
	    	int n = 5;
	    	if(wo.getNumOccurrences() < 64)
	    		n = 5;
	    	else if(wo.getNumOccurrences() < 1024)
	    		n = 9;
	    	else
	    		n = 31;
	    	// Scans down for the highest set bit: counter keeps the bits below it and n becomes
	    	// its position. A count of 0 sets no bit, so nothing is written for that word.
	    	int counter = -1;
	    	int bitPosToUse = n;
	    	boolean hit = false;
	    	while(bitPosToUse >= 0 && !hit)
	    	{
	    		if((numToEncode & bBuffer.bitMasks[bitPosToUse]) != 0)
	    		{
	    			hit = true;
	    			counter = numToEncode - bBuffer.bitMasks[bitPosToUse];
	    			n = bitPosToUse;
	    		}
	    		bitPosToUse--;
	    	}
	        if(hit)
	        {
				// The secondary reader takes the current bytes and bit position, so the length
				// code starts where the previous word's bits ended.
				unnamed.BitReader bBuffer2 = bBuffer.buffer2;
				bBuffer2.load(bBuffer.buffer, core.otFoundation.math.otMath.ceiling(((double)bBuffer.bitLength) / 8));
				bBuffer2.bitPosition = bBuffer.bitPosition;
				
	    		// The length code stores n+1, the number of significant bits, which is never 0.
	    		int lengthToEncode = n;
	    		lengthToEncode++;
	    			    	    		
	    		// lengthToEncode is at most 32, so the first branch is the one taken and the scan
	    		// starts at bit 5.
	    		int parts = 2;
	    		if(lengthToEncode < 64)
	    		{
	    			parts = 5;
	    		}
	    		else if(lengthToEncode < 1024)
	    		{
	    			parts = 9;
	    		}
	    		else
	    		{
	    			parts = 31;
	    		}
	    		
	    		int bitPosToUse2 = parts;
	    		boolean hit2 = false;
	    		int counter2 = -1;
	    		int n2 = -1;
	    		while(bitPosToUse2 >= 0 && !hit2)
	    		{
	    			if((lengthToEncode & bBuffer2.bitMasks[bitPosToUse2]) != 0)
	    			{
	    				hit2 = true;
	    				counter2 = lengthToEncode - bBuffer2.bitMasks[bitPosToUse2];
	    				n2 = bitPosToUse2;
	    			}
	    			bitPosToUse2--;
	    		}
	        	
	    		
	    		// Count 13 (1101) gives n=3 and counter=5. Length 4 (100) gives n2=2 and
	    		// counter2=0, so the bits written are 11, 0, 00 for the length and then 101.
	    		if(hit2)
	    		{
	    			// Writes n2 one bits and a zero, then the n2 bits of counter2 most significant
	    			// first; the length's top bit is implied by the number of ones.
	    			int rem2 = bBuffer2.bitPosition;
	    			for(int v = 0; v < n2; v++)
	    				bBuffer2.setBit(rem2 + v, true);
	    			rem2 += n2;
	    			bBuffer2.setBit(rem2++, false); 
	    			bBuffer2.bitPosition = rem2;
	    			for(int b = 0; b < n2; b++)
	    			{
	    				if((counter2 & bBuffer2.bitMasks[n2 - b - 1]) != 0)
	    					bBuffer2.setBit(bBuffer2.bitPosition + b, true);
	    				else
	    					bBuffer2.setBit(bBuffer2.bitPosition + b, false);
	    			}
	    			bBuffer2.bitPosition += n2;
	    		}
	    		
	    		// The main buffer continues after the length code, so the count's low bits follow
	    		// it directly.
	    		bBuffer.bitPosition = bBuffer2.bitPosition;
	    		
	    		// bits below the highest set bit of the count
	    		for(int b = 0; b < n; b++)
	    		{
	    			if((counter & bBuffer.bitMasks[n - b - 1]) != 0)
	    				bBuffer.setBit(bBuffer.bitPosition + b, true);
	    			else
	    				bBuffer.setBit(bBuffer.bitPosition + b, false);
	    		}
	    		bBuffer.bitPosition += n;
			}
	        
    	}

    	// Rounds the bit count up to whole bytes; the last byte may be partly padding.
    	int byteLen = core.otFoundation.math.otMath.ceiling(((double)(bBuffer.bitPosition)) / 8);
    	
    	
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, byteLen);
		stream.Write(tmpByteBuffer, 4);
    	
    	
		// Only the first byteLen bytes of the buffer are written, not its unused tail.
		byte[] mainData = new byte[byteLen];
		byte[] dataToCopy = bBuffer.buffer.toByteArray();
		
		for(int u = 0; u < mainData.length; u++)
		{
			mainData[u] = dataToCopy[u];
		}
		stream.Write(mainData, byteLen);

	
		// Width of a lexicon word ID; for example, 5 words need 3 bits for IDs 0 to 4.
		int n =core.otFoundation.math.otMath.logBase2Ceiling( wordAndOccurrencesCollection.items.size());
		
		// WRITE EXPANDED LEXICON
		unnamed.BitPackedReader bprExpandedLex = new unnamed.BitPackedReader(expandedLexiconCollection.items.size() * n, n);
	    	
		// Writes each rotation's word ID in sorted order. Neither the width nor the byte length is
		// written, so a reader derives both from the header counts.
		for(int a = 0; a < expandedLexiconCollection.items.size(); a++)
    	{
			RotatedWordInfo rotWordInfo = (RotatedWordInfo)(expandedLexiconCollection.getItem(a));
			bprExpandedLex.writeBits(rotWordInfo.getLexiconWordID());
    	}
		int byteLen2 = core.otFoundation.math.otMath.ceiling(((double)(bprExpandedLex.bitPosition)) / 8);
		stream.Write(bprExpandedLex.buffer.toByteArray(), byteLen2);
		
		
		
		// D) COMPRESS LEXICON WORDS
		
    	// each word is stored as the length of the prefix shared with the previous word
		//   and the bytes that follow that prefix
		byte[] encWordBytes = null;

    	byte[][] encEncodedWord = new byte[wordAndOccurrencesCollection.items.size()][];
    	
		int[] encNumAdditionalChars = new int[wordAndOccurrencesCollection.items.size()];
		int[] encOffset = new int[wordAndOccurrencesCollection.items.size()];
		
    	int encMaxOffset = 0;
    	int encMaxAdditionalChars = 0;
    	int encPosOutputPos = 0;
    	int encLastWordLen = 0;
    	for(int a = 0; a < wordAndOccurrencesCollection.items.size(); a++)
    	{
    		encPosOutputPos = 0;
			WordAndOccurrences word = (WordAndOccurrences)(wordAndOccurrencesCollection.getItem(a));
			
			String wordStr = word.getWord().value;

    		unnamed.ByteStore unencodedWordBytes = core.otFoundation.text.otEncoding.Utf8().GetBytes(wordStr);
    		encWordBytes = new byte[unencodedWordBytes.Length()];
    		encEncodedWord[a] = encWordBytes;
    		
			unnamed.ComparableObject.arrcpy(encWordBytes, unencodedWordBytes.toByteArray(), unencodedWordBytes.Length());
    		
    		encOffset[a] = 0;
    		if(a > 0)
    		{
    			// Counts leading bytes shared with the previous word, stopping at the end of
    			// either word or at the first difference. For "lamb" followed by "lamp", the
    			// offset is 3 and 1 byte follows.
    			for(int b = 0; b < encWordBytes.length && encPosOutputPos < encLastWordLen; b++)
    			{
    				if(encWordBytes[encPosOutputPos] == encEncodedWord[a - 1][encPosOutputPos])
    					encOffset[a]++;
    				else
    					break;
    				encPosOutputPos++;
    			}
    			// put number of chars after offset
    			encNumAdditionalChars[a] = encEncodedWord[a].length - encOffset[a];
    			if(encOffset[a] > encMaxOffset)
    				encMaxOffset = encOffset[a];
    			if(encNumAdditionalChars[a] > encMaxAdditionalChars)
    				encMaxAdditionalChars = encNumAdditionalChars[a];
    		}
    		else
    		{
    			// The first word has no predecessor, so it is stored whole with offset 0.
    			encOffset[0] = 0;
    			encNumAdditionalChars[0] = encEncodedWord[0].length;
    			encMaxAdditionalChars = encEncodedWord[0].length;
    		}
    		// Kept so the next word's prefix comparison stops at this word's end.
    		encLastWordLen = encEncodedWord[a].length;
    		
    	}
    	// Offsets range from 0 to encMaxOffset, so the width must cover encMaxOffset + 1 values.
    	// Only the width is written ahead of the packed data; the byte length follows from the
    	// word count.
    	n = core.otFoundation.math.otMath.logBase2Ceiling((encMaxOffset + 1));
    	unnamed.BitPackedReader prOffset = new unnamed.BitPackedReader(wordAndOccurrencesCollection.items.size() * n, n);
    	for(int x = 0; x < wordAndOccurrencesCollection.items.size(); x++)
    	{
    		prOffset.writeBits(encOffset[x]);
    	}
		int byteLen3 = core.otFoundation.math.otMath.ceiling(((double)(prOffset.bitPosition)) / 8);
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, n);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(prOffset.buffer.toByteArray(), byteLen3);	
		
		// Same layout for the suffix lengths: a width sized for encMaxAdditionalChars + 1 values,
		// then one packed entry per word.
		n = core.otFoundation.math.otMath.logBase2Ceiling((encMaxAdditionalChars + 1));
    	unnamed.BitPackedReader prNumAdditional = new unnamed.BitPackedReader(wordAndOccurrencesCollection.items.size() * n, n);
    	for(int x = 0; x < wordAndOccurrencesCollection.items.size(); x++)
    	{
    		prNumAdditional.writeBits(encNumAdditionalChars[x]);
    	}
		byteLen3 = core.otFoundation.math.otMath.ceiling(((double)(prNumAdditional.bitPosition)) / 8);
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, n);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(prNumAdditional.buffer.toByteArray(), byteLen3);	
		

		int encMaxNumRotations = -1;
		for(int x = 0; x < expandedLexiconCollection.items.size(); x++)
		{
			RotatedWordInfo rotWordInfo = (RotatedWordInfo)(expandedLexiconCollection.getItem(x));
			if(rotWordInfo.getNumRotations() > encMaxNumRotations)
				encMaxNumRotations = rotWordInfo.getNumRotations();  
		}
		
		
    	// Rotation counts go out in the same sorted order as the word IDs written earlier, so
    	// entry x of both blocks describes the same rotation.
    	n = core.otFoundation.math.otMath.logBase2Ceiling((encMaxNumRotations + 1));
    	unnamed.BitPackedReader prNumRotations = new unnamed.BitPackedReader(expandedLexiconCollection.items.size() * n, n);
    	for(int x = 0; x < expandedLexiconCollection.items.size(); x++)
    	{
			RotatedWordInfo rotWordInfo = (RotatedWordInfo)(expandedLexiconCollection.getItem(x));

    		prNumRotations.writeBits(rotWordInfo.getNumRotations());
    	}
		int byteLen4 = core.otFoundation.math.otMath.ceiling(((double)(prNumRotations.bitPosition)) / 8);
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, n);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(prNumRotations.buffer.toByteArray(), byteLen4);		

		// now copy data
		int num = 0;
		// Offset plus suffix length is each word's full UTF-8 length, so num is the combined byte
		// length of all words.
		for(int x = 0; x < wordAndOccurrencesCollection.items.size(); x++)
		{
			num += encNumAdditionalChars[x] + encOffset[x];
		}
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, num);
		stream.Write(tmpByteBuffer, 4);

		
		// Writes only each word's bytes past its shared prefix, back to back in word order; the
		// suffix lengths written above mark the boundaries.
		for(int u = 0; u < wordAndOccurrencesCollection.items.size(); u++)
		{
			byte[] dataToWrite = new byte[encNumAdditionalChars[u]];
			unnamed.ComparableObject.arrcpy(dataToWrite, 0, encEncodedWord[u], encOffset[u], encNumAdditionalChars[u]);
			stream.Write(dataToWrite, dataToWrite.length);
		}
		

		
		// B) INVERTED INDEX
		
		
		int arrayTotals = 0;
		// The total number of occurrences across all words, used for each word's Golomb parameter
		// and for the capacity of the occurrence buffer.
		for(int x = 0; x < wordAndOccurrencesCollection.items.size(); x++)
		{
			WordAndOccurrences wo = (WordAndOccurrences)(wordAndOccurrencesCollection.getItem(x));
			arrayTotals += wo.getNumOccurrences();
		}
		
		
		// E) WORD OCCURRENCE ARRAYS
		
		int capacity = core.otFoundation.math.otMath.max(arrayTotals * 32, 1000);
		unnamed.GolombBitCoder gbcArrays = new unnamed.GolombBitCoder(capacity);


		int[] encOccurStartPos = new int[wordAndOccurrencesCollection.items.size()];
		int[] occurGolombCoderModulus = new int[wordAndOccurrencesCollection.items.size()];
		boolean[] encWordUseSmallGolombParam = new boolean[wordAndOccurrencesCollection.items.size()];
		int[] encSmallGolombParams = new int[50];
		int highestGolombParam = 1;
		for(int wordNum = 0; wordNum < wordAndOccurrencesCollection.items.size(); wordNum++)
		{
			// The bit position where this word's values begin in the shared occurrence stream,
			// taken before they are coded.
			encOccurStartPos[wordNum] = gbcArrays.bitPosition;
			
			WordAndOccurrences wo = (WordAndOccurrences)(wordAndOccurrencesCollection.getItem(wordNum));
			
			int[] nums = wo.getOccurrences();
			int numNums = wo.getNumOccurrences();
		

			// store the occurrences as deltas, the first one shifted by one
			for(int num1 = numNums - 1; num1 >= 1; num1--)
			{
				nums[num1] -= nums[num1 - 1];
			}
			nums[0]++;

			
			// choose the Golomb parameter from the word's share of all occurrences
			double nd = ((double)wo.getNumOccurrences()) / arrayTotals;
			n = unnamed.GolombBitCoder.computeParameter(nd);
			occurGolombCoderModulus[wordNum] = n;
			gbcArrays.setModulus(n);
			
			
    		// All words with the same count get the same share and so the same parameter. That
    		// parameter is stored once in the table slot for count minus one, and the flag is true
    		// only for words with more than 50 occurrences.
    		if(wo.getNumOccurrences() <= 50)
    		{
    			encSmallGolombParams[wo.getNumOccurrences() - 1] = n;
    			encWordUseSmallGolombParam[wordNum] = false;
    		}
    		else
    		{
    			encWordUseSmallGolombParam[wordNum] = true;
    			if(n > highestGolombParam)
    				highestGolombParam = n;
    		}
    		
			for(int ind = 0; ind < numNums; ind++)
			{
				int num2 = nums[ind];
				gbcArrays.encodeValue(num2);
			}
		}
		
		

		capacity = core.otFoundation.math.otMath.max(wordAndOccurrencesCollection.items.size() * 32, 1000);

		unnamed.GolombBitCoder encArrStarts = new unnamed.GolombBitCoder(capacity);
		// Starts are coded as gaps between consecutive start bit positions, with the first shifted
		// by one, using a parameter taken from words per occurrence.
		n = unnamed.GolombBitCoder.computeParameter(((double)wordAndOccurrencesCollection.items.size()) / arrayTotals);
		
		encArrStarts.setModulus(n);
		encArrStarts.encodeValue(encOccurStartPos[0] + 1);
		for(int a = 1; a < wordAndOccurrencesCollection.items.size(); a++)
		{
			encArrStarts.encodeValue(encOccurStartPos[a] - encOccurStartPos[a - 1]);
		}
		byteLen = core.otFoundation.math.otMath.ceiling(((double)encArrStarts.bitPosition) / 8);
		if(byteLen >= 0)
		{
			unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, n);
			stream.Write(tmpByteBuffer, 4);
			
			unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, byteLen);
			stream.Write(tmpByteBuffer, 4);
			stream.Write(encArrStarts.buffer.toByteArray(), byteLen);
		}
		
		

		// The table size, then 50 parameters indexed by occurrence count minus one; counts that no
		// word has stay 0.
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, 50);
		stream.Write(tmpByteBuffer, 4); 
			    
		for(int u = 0; u < 50; u++)
		{
			unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, encSmallGolombParams[u]);
			stream.Write(tmpByteBuffer, 4);
		}
		

    	// highestGolombParam starts at 1, so the width covers at least the values 0 and 1.
    	int encLengthBits2 = core.otFoundation.math.otMath.logBase2Ceiling((highestGolombParam + 1));
    	unnamed.BitPackedReader prgh = new unnamed.BitPackedReader(wordAndOccurrencesCollection.items.size() * encLengthBits2, encLengthBits2);
    	
    	// parameters of the words with more than 50 occurrences
    	for(int u = 0; u < wordAndOccurrencesCollection.items.size(); u++)
    	{
    		// Only words with more than 50 occurrences get an entry here, in word order; a reader
    		// can tell which words these are from the counts written first.
    		if(encWordUseSmallGolombParam[u] == true)
    			prgh.writeBits(occurGolombCoderModulus[u]);
    	}
    	
		int byteLen5 = core.otFoundation.math.otMath.ceiling(((double)(prgh.bitPosition)) / 8);
		
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, encLengthBits2);
		stream.Write(tmpByteBuffer, 4);
		
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, byteLen5);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(prgh.buffer.toByteArray(), byteLen5);
	
		// The occurrence arrays come last; a word's values start at the bit position recovered
		// from the start gaps.
		byteLen = core.otFoundation.math.otMath.ceiling(((double)(gbcArrays.bitPosition)) / 8);
		
		unnamed.ByteBufferReader.writeBigEndianInt(tmpByteBuffer, 0, byteLen);
		stream.Write(tmpByteBuffer, 4);
		stream.Write(gbcArrays.buffer.toByteArray(), byteLen);
		
	}

}
