/*
 * Represents a bookmark on one word of a book, stored as a position in the book's block
 * repository, with an optional enclosing verse location. ensureLoaded checks the stored position
 * against the repository once, and isResolved and getWordLocation call it first. getWordLocation
 * then parses the block content to find the word and caches the result. Ordering, equality and
 * hashing combine position, resolvedPosition, fallbackPosition and verseLocation.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public final class WordBookmark extends Location2 implements Comparable
{

	/**
	 * The record position whose content this location instance references.
	 */
	public long position = -1;

	/**
	 * The containing verse-location that encloses the word targeted by this instance.
	 */
	public otVerseLocation verseLocation = null;

	/**
	 * Seeds the out value of searchWordOffset, and is replaced together with fallbackPosition when
	 * that search moves the position.
	 */
	public long originalPosition = -1;

	/**
	 * Used for ordering and equality when the location is not resolved.
	 */
	public long fallbackPosition = -1;

	/**
	 * A non-negative value marks this location as resolved.
	 */
	public long resolvedPosition = -1;

	public otEPubWordLocation wordLocation = null;
	
	public boolean done = false;
	
	/**
	 * Serializes ensureLoaded.
	 */
	public final Object lock = new Object();

	public WordBookmark( long documentId ) {
		super( documentId );
	}

	
	public boolean loaded = false;
	/**
	 * Resolves the stored position against the book's block repository, once.
	 */
	public final void ensureLoaded()
	{
		// Checked once without the lock as a fast path, then loaded is checked again inside the
		// lock.
		if( this.done || this.loaded )
			return;

		synchronized( this.lock ) {
			if( this.loaded )
				return;

			Book docInfo = otLibrary.getInstance().getDocumentInfo( this.productId );
			BlockRepository blockRepo = docInfo == null ? null : docInfo.getDocumentIndex();
			// Without a document or repository the method returns without setting loaded, so a
			// later call tries again.
			if( blockRepo == null )
				return;
			LongValue outNewPosition = new LongValue( this.originalPosition );
			// When the returned position differs, the bookmark moves to it, takes the out value as
			// its original and fallback position, and clears the resolved position.
			long rem = blockRepo.searchWordOffset( this.position, outNewPosition );

			if( rem != this.position )
			{
				this.resolvedPosition = -1;
				this.position = rem;
				this.fallbackPosition = this.originalPosition = outNewPosition.value;
			}

			this.loaded = true;
		}
	}

	public final boolean isResolved()
	{
		this.ensureLoaded();
		return this.resolvedPosition >= 0;
	}

	@Override
	public final PositionedLocation asPositioned()
	{
		return null;
	}

	@Override
	public final otVerseLocation getVerseLocation() 
	{
      	// Returns otVerseLocation.copy of the stored verse rather than the field itself.
      	return otVerseLocation.copy(this.verseLocation);
	}
	
	@Override
	public final void setVerseLocation( otVerseLocation verseLocation )
	{
		this.verseLocation = null;
		this.verseLocation = otVerseLocation.copy(verseLocation);
	}

	/**
	 * Finds the word location for this bookmark on first use and caches it.
	 */
	@Override
	public final otEPubWordLocation getWordLocation()
	{
		this.ensureLoaded();
		
		if( this.wordLocation == null )
		{
			otEPubWordLocation returnValue = null;
			EPubWordLocator wordLoc = new EPubWordLocator();
			wordLoc.bookmark = this;

			Book docInfo = otLibrary.getInstance().getDocumentInfo( this.productId );
			if( docInfo != null )
			{
				BlockRepository blockRepo = docInfo.getDocumentIndex();
				if( blockRepo != null )
				{
					long seekPosition;

					// A resolved bookmark seeks from the id of its verse's start word, using -1
					// when the verse or word is missing; otherwise it seeks from the stored
					// position.
					if (wordLoc.bookmark.isResolved()) {
						wordLoc.seekingVerse = true;
						otVerseLocation p = wordLoc.bookmark.getVerseLocation();
						if (p != null) {
							otEPubWordLocation q = p.getStartWordLocation();
							if (q != null)
								seekPosition = q.getObjectId();
							else seekPosition = -1;
						} else {
							seekPosition = -1;
						}
					} else {
						this.ensureLoaded();
						seekPosition = this.position;
					}

					DatabaseRecord recordId;
					// If no block is found, wordLocation stays null and the next call searches
					// again.
					recordId = blockRepo.getBlock( seekPosition );
					if( recordId != null )
					{
						otEPubWordLocation startLocation = otEPubWordLocation.create(this.productId, recordId.GetObjectId(), 0);
						BaseXmlParser parser = BaseXmlParser.create(docInfo);
						ContentWordRangeHandler wrangeHandler = new ContentWordRangeHandler(startLocation, null);
						// Running the handler over the block fills wordLoc.wordLocation, which
						// becomes the cached result.
						wrangeHandler.start(parser, wordLoc);
						returnValue = wordLoc.wordLocation;
					}
				}
			}
			wordLocation = returnValue;
		}

		return otEPubWordLocation.copy(wordLocation);
	}

	@Override
	public final int compareTo(Object o) {		
		return compareToRecord((WordBookmark)o);
	}
	
	/**
	 * Orders first by position, then by verse and resolved position when both are resolved, by
	 * fallback position when neither is, else the unresolved one first. A null argument sorts
	 * after this one.
	 */
	public final int compareToRecord (WordBookmark o) {
		if (this == o)
			return 0;
		
		if (o != null) {
			long pos2 = o.position;
			long pos1 = this.position;
			
			// The long difference is cast to int, e.g. positions 10 and 3 give 7.
			if (pos2 != pos1)
				return (int) (pos1-pos2);
			
			long pos3 = o.resolvedPosition;
			if (pos3>=0) {
				long pos4 = this.resolvedPosition;
				
				if (pos4>=0) {
					otVerseLocation rp1 = this.verseLocation;
					if (rp1 != null) {
						otVerseLocation rp2 = o.verseLocation;
						if (rp2 != null) {
							int result = rp1.compareLocation(rp2);
							if (result != 0)
								return result;
							
							return (int) (this.resolvedPosition - o.resolvedPosition);
						}
					}
				
					// When both are resolved but only one has a verse, this one sorts first.
					if (rp1 == null && o.verseLocation==null) {
						if (pos4==pos3)
							return 0;
						if (this.fallbackPosition>o.fallbackPosition)
							return 1;
						
						return -1;
					} else {
						return -1;
					}
				}
			}
			
			// Neither resolved: equal fallbacks give 0, a larger fallback here gives 1, and
			// otherwise the method falls through to -1.
			if (pos3<0&&this.resolvedPosition<0) {
				long fb2 = o.fallbackPosition;
				long fb1 = this.fallbackPosition;
				
				if (fb2==fb1)
					return 0;
				if (fb1>fb2)
					return 1;
				
			}
			// This one resolved and the other not gives 1; the reverse gives -1.
			if (this.resolvedPosition>=0)
				return 1;
		}
		
		return -1;
	}
	
	@Override
	public final boolean isWordBased() {
		// Throws NullPointerException on every call.
		throw new NullPointerException();
	}

	@Override
	public final void setWordLocation(otEPubWordLocation value) {
		// Throws NullPointerException on every call.
		throw new NullPointerException();
	}

	@Override
	public final long CompareToObject(SearchableItem obj) {
		// If asType gives null, compareToRecord returns -1.
		return compareToRecord(ComparableObject.asType(obj, WordBookmark.class));
	}

	/**
	 * Mixes the document id, verse and position with 397 as the multiplier, the fields that
	 * IsEqual compares in every case.
	 */
	@Override
	public final long GetHash() {
	    // For example, productId 2, no verse and position 5 give 2*397 = 794, then 794*397 =
	    // 315218, then 315218 ^ 5 = 315223.
	    long hash = (this.productId * 397);
	    if( this.verseLocation != null )
	        hash = hash ^ this.verseLocation.GetHash();

	    hash = hash * 397;
	    hash = hash ^ this.position;

	    return hash;
	}

	@Override
	public final boolean IsEqual(ComparableObject other) {
		if( this == other )
	        return true;

	    WordBookmark otherBookmark = ComparableObject.asType( other, WordBookmark.class );

	    if( otherBookmark == null )
	        return false;

	    if( this.productId != otherBookmark.productId )
	        return false;

	    if( this.verseLocation == null && otherBookmark.verseLocation != null )
	        return false;

	    if( this.verseLocation != null && otherBookmark.verseLocation == null )
	        return false;

	    if( this.verseLocation != null && otherBookmark.verseLocation != null && !this.verseLocation.IsEqual(otherBookmark.verseLocation) )
	        return false;

	    if( this.position != otherBookmark.position )
	        return false;

	    // Resolved positions are compared only when both are resolved; otherwise the fallback
	    // positions decide.
	    if( this.resolvedPosition >= 0 && otherBookmark.resolvedPosition >= 0 )
	        return this.resolvedPosition == otherBookmark.resolvedPosition;

	    return this.fallbackPosition == otherBookmark.fallbackPosition;
	}
}
