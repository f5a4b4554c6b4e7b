/*
 * Holds one rotation of a lexicon word together with that word's lexicon ID and its rotation
 * count, and orders rotations by their rotated text so that a list of them can be sorted.
 */
package core.otEPubBuilder.docBuilder;

import core.otFoundation.util.otIncomparableException;

public class RotatedWordInfo extends unnamed.ComparableObject
{
	private unnamed.MutableText rotatedWord = null;
	private int numRotations;
	private int lexiconWordID;

	@Override
	public long CompareToObject(unnamed.SearchableItem otherObj)
		{
			return CompareToObject(otherObj, null); 
		}

	/**
	 * A null argument throws. Any object that is not a RotatedWordInfo is reported as smaller (-1)
	 * instead of raising an error.
	 */
	@Override
	public long CompareToObject(unnamed.SearchableItem otherObj, java.lang.String ixName)
	{

		if(otherObj == null)
		{
			throw new otIncomparableException(this.getClass().getName(), null, null, ixName);
		}

		RotatedWordInfo other = unnamed.ComparableObject.asType(otherObj, RotatedWordInfo.class); 
		if(other != null)
		{
			// String.compareTo orders by UTF-16 code unit, so the marker '$' sorts before letters
			// and digits: "$cat" comes before "at$c".
			return rotatedWord.buffer.toString().compareTo(((other).getRotatedWord()).buffer.toString());
		}
		else
		{
			return -1;
		}
	}

	@Override
	public boolean CanCompare(unnamed.SearchableItem otherObj, java.lang.String ixName)
	{
		// Only the default ordering is supported, so any named index is refused.
		return (otherObj instanceof RotatedWordInfo && ixName == null);
	}

	public int getLexiconWordID()
	{
		return lexiconWordID;
	}

	public int getNumRotations()
	{
		return numRotations;
	}

	public unnamed.MutableText getRotatedWord()
	{
		return rotatedWord;
	}	
	
	public void setLexiconWordID(int value)
	{
		lexiconWordID = value;
	}

	public void setNumRotations(int value)
	{
		numRotations = value;
	}

	public void setRotatedWord(unnamed.MutableText value)
	{
		if(rotatedWord != value)
		{
			rotatedWord = value;
		}
	}
}
