/*
 * Runs a search over a book or a book collection and turns the hits into titled result sections.
 * GetSections picks the products to search from the library's collection table and calls
 * loadCachedResult for each one. loadCachedResult runs the search once per product id under a lock
 * and reuses the stored resolver afterwards. A single book is split into one section per Bible
 * book in its hits, and a collection gets one section per component that has hits.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;

import java.util.Iterator;

public final class BookSectionsQuery extends ComparableObject implements IRCQuery {
	public TemplateSettings searchSettings;
	public Cache titleCache;
	public long productId;
	public TypedMap resultCache;
	public Object lock;
	public otLibrary library;

	public BookSectionsQuery(long productId, otLibrary library, TemplateSettings searchSettings) {
		this.productId = productId;
		this.library = library;
		this.searchSettings = searchSettings;
		this.lock = new Object();
		this.resultCache = new TypedMap(VerseRangeResolver.class);
		this.titleCache = new Cache(new ActionDispatcher(this, 23));
	}

	/**
	 * Returns null without storing anything when the product has no document or no main page, so
	 * those products are looked up again on the next call. Any search outcome, including null or
	 * one with no sections, is passed to resultCache.put and read back on later calls.
	 */
	public final VerseRangeResolver loadCachedResult(long productId) {
		VerseRangeResolver result;
		synchronized (lock) {
			Object key = Long.valueOf(productId);
			
			if (!resultCache.map.containsKey(key))
			{
				Book book = this.library.getDocumentInfo(productId);
				BibleSearchQuery query = book == null ? null : book.getMainPage();
				if (query == null)
					return null;
				
				else
					result = query.search(this.searchSettings);

				// Retry without the database type when the query text has special characters
				if ((result == null || result.getSectionCount() == 0) &&
					this.searchSettings.getDatabaseType() != 0 &&
					RegexMatcher.matches(this.searchSettings.name, "[^A-Za-z0-9 \"()]"))
				{
					// The retry works on a copy, so the shared searchSettings keep their database
					// type for later products.
					TemplateSettings replacementSettings = new TemplateSettings();
					replacementSettings.copyFrom(this.searchSettings);
					replacementSettings.setDatabaseType(0);
					result = query.search(replacementSettings);
				}
				this.resultCache.put(Long.valueOf(productId), result);
				
			}
			else
				result = (VerseRangeResolver)this.resultCache.getValue(Long.valueOf(productId));
		}
		return result;
	}


	@Override
	public final ObjectArray GetSections(CancelToken cancelToken)
	{
		ObjectList2 result = new ObjectList2(IRCSection.class);

		ProductComponents components = (ProductComponents) library.getCollections().getValue(productId);
		if (components != null) {
			// A collection with exactly three components is searched only through component
			// product 3, which gives at most one section, titled with that product's title.
			if (components.componentCount == 3) {
				LibraryProduct componentProduct = components.getComponentProduct(3);
				VerseRangeResolver verseRangeResult = null;
				if (componentProduct != null) {
					verseRangeResult = loadCachedResult(componentProduct.GetObjectId());
				}
				if (verseRangeResult != null && verseRangeResult.getSectionCount() > 0) {
					PagedSection newSection = new PagedSection(verseRangeResult, componentProduct.GetTitle());
					result.addItem(newSection);
				}
			} else {
				// Cancellation is checked before each component, and sections already added are
				// still returned.
				for (Object part : components.components.items) {
					CollectionComponent item = (CollectionComponent) part;
					if (cancelToken.cancelled.get()) {
						break;
					}
					Book book = library.getDocumentInfo(item.getInt64AtColumnNamed("component_product_id"));
					BibleSearchQuery query = null;
					if (book != null) {
						query = book.getMainPage();
					}
					if (query != null) {
						VerseRangeResolver verseRangeResult = loadCachedResult(item.getInt64AtColumnNamed("component_product_id"));
						if (verseRangeResult != null && verseRangeResult.getSectionCount() > 0) {
							// For a one-component collection the hits are tagged with the
							// collection's own product id through altBookId.
							if (components.componentCount == 1) {
								verseRangeResult.altBookId = productId;
							}
							PagedSection newSection = new PagedSection(verseRangeResult, item.getStringAtColumnNamed("volume_name").value);
							result.addItem(newSection);
						}
					}
				}
			}
		}
		else {
			Book book = library.getDocumentInfo(productId);
			if (book == null) {
				return result.toTypedList();
			} else {
				VerseRangeResolver resultsVerses = loadCachedResult(productId);
				if (resultsVerses == null) {
					return result.toTypedList();
				} else {
					VerseRepository info = book.getVerseInfo();
					VerseOffsetIndex verseOffsets = resultsVerses.offsetIndex;
					ObjectArray sections = resultsVerses.sections;

					// Index of the first section of each book
					ObjectList2 bookStarts = new ObjectList2(Integer.class);
					// Walks the sections in order and records where each run of hits from one book
					// starts. The position counts only non-null, non-empty ranges. Example: ranges
					// in books 1, 1, 2, 2, 2, 5 give starts 0, 2, 5.
					if (sections != null) {
						synchronized (verseOffsets.lock) {
							Iterator iterator = sections.iterator();
							int index = 0;
							int lastBook = 0;
							while (iterator.hasNext()) {
								RangedIntArray range = (RangedIntArray) iterator.next();
								if (range != null && range.Length() != 0) {
									int offset = verseOffsets.findIndex(range.getIntAt(0));
									int bookNumber = verseOffsets.bookIndex.readBitsFrom(offset);
									if (index == 0 || lastBook != bookNumber) {
										bookStarts.addItem(index);
									}
									index++;
									lastBook = bookNumber;
								}
							}
						}
					}
					IntArray list = new IntArray(bookStarts);

					for (int i = 0; i<list.length; i++) {
						if (cancelToken.cancelled.get())
							break;
						int key = list.values[i];
						// Each group runs from its start to one before the next start. For the
						// final group endKey is -1, so last becomes -2. With starts 0, 2, 5 the
						// sections get (0,1), (2,4) and (5,-2).
						int endKey = ((i+1) == list.length) ? -1 :
							list.values[i+1];
						int end = endKey-1;
						// sparse is set, and a title is looked up, only when the book has verse
						// info; otherwise every section keeps an empty title.
						boolean hasVerseInfo = info != null;
						PagedSection section = new PagedSection((String) null, (ObjectArray) null);
						section.resolver = resultsVerses;
						section.offset = key;
						section.last = end;
						section.sparse = hasVerseInfo;
						String label = "";
						section.title = "";
						if (hasVerseInfo) {
							// Label the section with the book of its first hit
							ObjectArray hits = resultsVerses.groupLocations(key, -1, 1, CancelToken.INSTANCE);
							// If there are no hits there is no location.
							ChapterContent firstHit = hits.length > 0 ? (ChapterContent) hits.elements[0] : null;
							WordBookmark hitLocation = firstHit == null ? null : firstHit.getFirstNote();
							otVerseLocation location;
							if (hitLocation == null) {
								location = null;
							} else {
								location = hitLocation.getVerseLocation();
							}
							// When there is no location, or the book number is zero or less, the
							// title stays empty.
							int bookNumber = -1;
							if (location != null) {
								bookNumber = location.book;
							}
							if (bookNumber > 0) {
								label = VerseLocationBase.getBookName(bookNumber);
							}
							section.title = label;
						}
						result.addItem(section);
					}
				}
			}
		}
		return result.toTypedList();
	}

	@Override
	public final String GetSubtitle()
	{
		return null;
	}

	@Override
	public final String GetTitle()
	{
		// The title comes from titleCache, which wraps an ActionDispatcher bound to this query.
		return (String) titleCache.get();
	}
}
