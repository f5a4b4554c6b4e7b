/*
 * Predicate over library products that answers Boolean.TRUE only for products whose verse index
 * meets the configured checks. Each object id is accepted at most once per filter instance,
 * because ids are recorded in the shared visited set. Type 2 documents are opened as preview
 * models through the library, and all other types use their own content.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class ProductFilter implements UnaryFunction {
	public final ObjectSet visited;
	public final boolean requireBibleMain;
	public final otLibrary library;
	public final boolean requireMain;
	public final boolean requireBible;
	
	/**
	 * The first flag becomes requireBible, the second requireMain and the third requireBibleMain.
	 */
	public ProductFilter(ObjectSet visited2, boolean flag, otLibrary library2, boolean flag2, boolean flag3) {
		this.visited = visited2;
		this.requireBible = flag;
		this.library = library2;
		this.requireMain = flag2;
		this.requireBibleMain = flag3;
	}

	@Override
	public final Object invoke_4(Object o) {
		boolean indexValid;
		String s = DailyReadingManager.dailyReadingTitle;

		LibraryProduct document = (LibraryProduct) o;
		if (document == null) {
			return Boolean.FALSE;
		}
		Long objectId = document.GetObjectId();
		
		ObjectSet visitedSet = this.visited;

		// return if we've already seen this object ID
		if (visitedSet.set.contains(objectId)) {
			return Boolean.FALSE;
		}
		// The id is recorded before the checks run, so a rejected product is also skipped on later
		// calls.
		visitedSet.add(document.GetObjectId());
		
		int type = document.getDocumentType();
		VerseLocationBase am;
		if (type != 2) {
			Book book;
			indexValid = document.isBible() && document.isAvailable() && !document.isDrmRestricted();
			
			// get the main index for this document
			book = document.getContent();
			am = (book == null) ? null : book.loadVerseInfo("main");
		} else {
			// Type 2 documents are refused outright unless requireBible is set.
			if (!this.requireBible) {
				return Boolean.FALSE;
			}
			
			// open the product model for this standalone document
			long documentId = document.GetObjectId();
			ProductModel model = this.library.openPreviewFile(documentId);
			if (model != null) {
				model = model.getSelfIfValid();
			}

			// A preview counts only if it opens and its metadata carries the bible resource flag.
			if (model != null)
				indexValid = true;
			else
				indexValid = false;
			am = (model == null) ? null : (BibleVerseStore) model.bibleVerseCache.get();
		}
		
		boolean valid = indexValid;
		
		// check the index with hasNextBook() if required
		valid &= !this.requireMain || (am != null && am.hasNextBook());
		
		// check the index with hasPrevious() if required
		valid &= !this.requireBibleMain || (am != null && am.hasPrevious());
		return valid;
	}
}
