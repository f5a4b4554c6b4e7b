/*
 * Lists the user's tags for a section, where each tag row becomes either the catalogued entity it
 * points at or a plain user-tag item. The items live in a LazyValue set up by the constructor, and
 * LoadData returns that value whatever limit is passed. The ranges constructor's supplier receives
 * this section, while the terms constructor's supplier does not.
 */
package core.otRelatedContent.results;

import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCUserTag;

import unnamed.AnnotationManager;
import unnamed.ReaderHandle;
import unnamed.StringResources;
import unnamed.UserTagsTable;
import unnamed.ObjectArray;
import unnamed.LibraryDispatcher;
import unnamed.OtString;
import unnamed.DispatchAdapter;
import unnamed.CancelToken;
import unnamed.LazyValue;

public class RCTagsSection extends RCSection {

	private LazyValue mItems;

	private ReaderHandle mProvider;
	private ObjectArray mTerms;

	private static ObjectArray createEmptyItems() {
		return new ObjectArray(IRCItem.class, 0);
	}

	// Maps each tag row to its entity when it names one, otherwise to a user tag item
	private ObjectArray loadTagItemsFor() {
		final Class<IRCItem> type = IRCItem.class;

		final ReaderHandle provider = this.mProvider;
		final ObjectArray verseRanges = this.GetVerseRanges();

		// Rows come from the provider, which must be an AnnotationManager, filtered by this
		// section's verse ranges. The output keeps the rows' count and order.
		final ObjectArray tableRows = ((AnnotationManager)provider).findTagsByRanges(verseRanges);
		final int length = tableRows.length;

		final ObjectArray objects = new ObjectArray(type, length);

		for (int i = 0; i < length; ++i) {
			final UserTagsTable table = (UserTagsTable)tableRows.elements[i];
			final OtString entityIdentifier = table.getStringAtColumnNamed("entity_identifier");

			RCEntity entity = null;

			// The entity lookup is skipped when the identifier is missing, is empty or matches the
			// text NULL, which leaves entity null.
			do {
				if (entityIdentifier == null) break;

				final String identifier = entityIdentifier.value;
				if (identifier.length() == 0) break;

				if (entityIdentifier.equalsWithCase("NULL", false)) break;

				final RCEntityDatabase entityDatabase = RCEntityDatabase.Instance();
				entity = entityDatabase.GetEntity(identifier);

			} while (false);

			Object object;

			// A row whose identifier is not found in the entity database also falls back to a user
			// tag.
			if (entity != null) {
				object = entity;
			} else {
				object = new RCUserTag(table);
			}

			objects.setElement((long)i, object);
		}

		return objects;
	}

	@Override
	public ObjectArray LoadData(int limit, CancelToken cancelToken) {
		return (ObjectArray)mItems.get();
	}

	public RCTagsSection(String... terms) {
		this(AnnotationManager.getInstance(), terms);
	}

	public RCTagsSection(ReaderHandle provider, String... terms) {
		super(StringResources.localizer.getStringResource("annotations_tags"), null);

		if (provider == null)
			throw new otArgumentNullException("provider");

		mProvider = provider;
		mTerms = new ObjectArray(String.class, terms);
		// This constructor sets mTerms and passes no verse ranges, so the base class stores an
		// empty range list.
		mItems = new LazyValue(new LibraryDispatcher(9));
	}

	public RCTagsSection(ObjectArray verseRanges) {
		this(AnnotationManager.getInstance(), verseRanges);
	}

	public RCTagsSection(ReaderHandle provider, ObjectArray verseRanges) {
		super(StringResources.localizer.getStringResource("annotations_tags"), verseRanges);

		if (provider == null)
			throw new otArgumentNullException("provider");

		mProvider = provider;
		mItems = new LazyValue(new DispatchAdapter(this, 27));
	}

	public static ObjectArray emptyItems() {
		return createEmptyItems();
	}

	public static ObjectArray loadTagItems(RCTagsSection section) {
		return section.loadTagItemsFor();
	}
}
