/*
 * Builds the related-content sections for one library product from a title string. GetSections
 * first adds a single-verse section when the product is a Bible and the title parses to a verse
 * its repository contains. It then adds a search section for the same title. That search runs over
 * the product's collection component products, or over the product itself when it has no
 * collection entry. The title is read under `lock`, so both sections use one consistent value.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import java.util.ArrayList;

public final class ProductSectionsQuery extends ComparableObject implements IRCQuery {

	public otLibrary library;
	public long productId;
	public String title;
	/**
	 * Guards reads of `title` in GetSections; the object is created in the constructor and never
	 * replaced.
	 */
	public Object lock;

	public ProductSectionsQuery(long productId, otLibrary library, String title) {
		this.productId = productId;
		this.library = library;
		this.title = title;
		this.lock = new Object();
	}

	@Override
	public String GetSubtitle() {
		return "";
	}

	@Override
	public String GetTitle() {
		return this .title;
	}

	@Override
	public ObjectArray GetSections(final CancelToken cancel_token) {
		final Book doc_info = this .library.getDocumentInfo(this .productId);
		// Without document info no section at all is returned, not even the search section.
		if (doc_info == null) {
			return new ObjectArray(IRCSection.class, 0);
		}
		String myTitle;
		// Copying the title once under the lock keeps the verse parse and the search query on the
		// same string.
		synchronized(this .lock) {
			myTitle = this .title;
		}
		final ObjectList2 results_sections = new ObjectList2(IRCSection.class);
		final LibraryProduct product = this .library.getDocument(this .productId);
		if (product != null && product.isBible()) {
			final VerseRepository repository = doc_info.getVerseInfo();
			final otVerseLocation parsed_loc = new otVerseLocation();
			// The parse runs first because it fills `parsed_loc`, which the repository check then
			// tests.
			if (parsed_loc.parseText(new MutableText(myTitle), false) && repository != null && repository.containsLocation(parsed_loc)) {
				final VerseSearchResult vl_item = new VerseSearchResult();
				vl_item.verseLocation = parsed_loc;
				results_sections.addItem(new RCItemsSection(null, new IRCItem[] { vl_item }));
			}
		}
		ManifestLoader source;
		final ProductComponents components = (ProductComponents)this .library.getCollections().getValue(this .productId);
		// A product with a collection entry searches each component product id; otherwise the
		// search list holds only this product's id.
		if (components != null) {
			final ObjectList2 collections_ids = new ObjectList2(Long.class);
			for (final CollectionComponent c : (ArrayList<CollectionComponent>) components.components.items) {
				collections_ids.addItem(c.getInt64AtColumnNamed("component_product_id"));
			}
			source = new ManifestLoader(this.library, collections_ids);
		}
		else {
			source = new ManifestLoader(this.library, new ObjectArray(Long.class, new Long[] { this .productId }, 1, false));
		}
		final SearchResultsSection sccs_section = new SearchResultsSection(null, null);
		sccs_section.query = myTitle;
		sccs_section.source = source;
		// The search section is always added, after the optional verse section.
		results_sections.addItem(sccs_section);
		return results_sections.toTypedList();
	}

}
