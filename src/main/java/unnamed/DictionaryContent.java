package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otRelatedContent.items.IRCBookContent;

/**
 * A piece of content from a Dictionary related content item.
 */
public class DictionaryContent extends ChapterReaderRecord implements IRCBookContent {
	/**
	 * This factory is shared by every instance, because the field is static.
	 */
	public static final Cache DATA_MODEL = new Cache(new SqlRowFactory(17));
	public final Cache htmlFragment = new Cache(new ActionDispatcher(this, 13));
	
	/**
	 * Create an instance of this class.
	 * @param id The object ID of this item.
	 * @param context The source of this reference.
	 */
	public DictionaryContent(long id, ChapterReader context) {
		super(id, context);
	}
	
	/* (non-Javadoc)
	 * @see core.otRelatedContent.items.IRCBookContent#GetDocument()
	 */
	 @Override
	 public final RelatedContentItem GetDocument() {
		 long productId = ProductIdReader.getProductId(this.context);
		 otLibrary library = otLibrary.getInstance();
		 return library.getDocument(productId);
	}

	@Override
	public final String GetHtmlFragment() {
		return (String)this.htmlFragment.get();
	}

	@Override
	public final ContentLocation GetLocation() {
		long spineItemId = GetInt64("spine_item_id");
		// A spine item id of -1 means this entry has no location.
		if (spineItemId == -1L)
			return null;
		long offset = GetInt64("spine_item_offset");
		long productId = ProductIdReader.getProductId(this.context);
		// The stored spine item id starts at one, while the location expects it to start at zero:
		// stored 5 becomes 4.
		otEPubLocation location = new otEPubLocation(productId, spineItemId - 1L, offset);
		// The anchor selects the element whose data-dict-loc-id equals this record's object id,
		// for example [data-dict-loc-id='12'].
		location.setAnchor(OtString.format("[data-dict-loc-id='%1$d']", GetObjectId()));
		return location;
	}

	@Override
	public final String GetSubtitle() { return null; }

	@Override
	public final String GetTableName() { return "dict_locations"; }

	@Override
	public final String GetTitle() { return null; }
}
