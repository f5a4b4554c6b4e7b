/*
 * Turns one row of the assignment_locations table into a reading location. Book, chapter, verse,
 * product id and anchor are read from the database only when first needed and kept in fields, with
 * -1 or null meaning not loaded yet. GetLocation builds a verse location from the three numbers
 * when all are positive, and otherwise resolves the stored anchor text through the document's
 * lexicon index.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

public final class VerseAssignment extends ComparableObject
{
	/**
	 * Only the database and row id are fixed here; the rest is filled on demand.
	 */
	public VerseAssignment(long i, TemplateDatabaseSchema db)
	{
		database = db;
		rowId = i;
		productId = -1L;
		book = -1L;
		chapter = -1L;
		verse = -1L;
		anchor = null;
	}
	
	public final long getBook() 
	{
		// Since -1 marks not loaded, a negative value read from the column is fetched again on the
		// next call.
		if(book < 0L) {
			book = database.database.GetInt64ForColumn(rowId, "assignment_locations", "book");
		}
		return book;
	}
	
	public final long getChapter() 
	{
		if(chapter < 0L) {
			chapter = database.database.GetInt64ForColumn(rowId, "assignment_locations", "chapter");
		}
		return chapter;
	}
	
	public final long getVerse() 
	{
		if(verse < 0L) {
			verse = database.database.GetInt64ForColumn(rowId, "assignment_locations", "verse");
		}
		return verse;
	}
	
	public final ReadingLocation GetLocation()
	{
		int i = (int)getBook();
		int j = (int)getChapter();
		int k = (int)getVerse();
		// Zero or a negative value in any of the three sends the lookup down the anchor path.
		if(i <= 0 || j <= 0 || k <= 0)
		{
			// No complete verse reference stored, so resolve the stored anchor instead
			ReadingLocation l = null;
			// A null result is looked up again on the next call.
			if(anchor == null && database.hasAnchorColumn) {
				anchor = database.lookupStringColumn("anchor", rowId, "assignment_locations");
			}
			OtString anchorText = anchor;
			if(anchorText != null)
			{
				String s = anchorText.value;
				if(s.length() > 0)
				{
					otLibrary library = otLibrary.getInstance();
					if(productId < 0L) {
						productId = database.database.GetInt64ForColumn(rowId, "assignment_locations", "product_id");
					}
					Book document = library.getDocumentInfo(productId);
					if(document != null)
					{
						int hashIndex = anchorText.indexOfAny(0, "#");
						long fileOffset = 0L;
						// Text before the '#' names a content file; its spine content length plus
						// one becomes the offset given to findAnchor. An anchor starting with '#'
						// has hashIndex 0 and keeps offset 0.
						if(hashIndex > 0)
						{
							Publication fileInfo = document.getContent();
							String resolvedHref = null;
							if(fileInfo != null) {
								resolvedHref = fileInfo.resolveHref(s);
							}
							TreeNode res = null;
							if(fileInfo != null) {
								res = fileInfo.getSpineContent(resolvedHref);
							}
							if(res != null) {
								fileOffset = res.getLength() + 1L;
							}
						}
						// Keeps the part from '#' onward, e.g. ch2.html#v5 becomes #v5; the
						// substring below drops the leading character, so findAnchor receives v5.
						if(hashIndex >= 0) {
							anchorText = anchorText.substring(hashIndex, s.length());
						}
						AnchorRepository txt = document.getLexiconIndex();
						AnchorRecord anchorEntry = null;
						if(txt != null) {
							anchorEntry = txt.findAnchor(fileOffset, anchorText.substring(1, anchorText.value.length()).value);
						}
						if(anchorEntry != null) {
							l = anchorEntry.GetLocation();
						}
						if(l != null) {
							l = l.getWordLocation();
						}
						// The trimmed anchor is attached only when the stored text contained a
						// '#'.
						if(l != null && hashIndex >= 0) {
							l.setAnchor(anchorText);
						}
					}
				}
			}
			return l;
		} else
		{
			return new otVerseLocation(i, j, k);
		}
	}
	
	public final TemplateDatabaseSchema database;
	public final long rowId;
	public long productId;
	public long book;
	public long chapter;
	public long verse;
	public OtString anchor;
}
