/*
 * Exposes one product's SQLite database: the title, id, duration, size, verse index and files are
 * each loaded lazily through a Cache backed by TrackMetadataProvider. All instances share one
 * static data model. The model also provides the cover image, the related text product ids, and
 * lists of tracks, authors and narrators. hasBibleFlag decides whether ProductFilter and other
 * callers treat the product as a Bible source.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

public final class ProductModel extends SqliteDataContext implements CompositeHandler
{
	public static final Cache sharedModelHolder;
	
	public final Cache title;
	public final Cache productId;
	public final Cache duration;
	public final Cache fileSize;
	public final Cache bibleVerseCache;
	public final Cache filesCache;

	public ProductModel(DatabaseStore store2) {
		super(store2);
		// Each provider index selects which metadata value its cache loads, and the caches are
		// built once per model.
		this.title = new Cache(new TrackMetadataProvider(this, 0));
		this.productId = new Cache(new TrackMetadataProvider(this, 1));
		this.duration = new Cache(new TrackMetadataProvider(this, 2));
		this.fileSize = new Cache(new TrackMetadataProvider(this, 3));
		this.bibleVerseCache = new Cache(new TrackMetadataProvider(this, 4));
		this.filesCache = new Cache(new TrackMetadataProvider(this, 5));
	}
	
	public static TableRegistry DataModel() {
		return (TableRegistry)sharedModelHolder.get();
	}
	
	/**
	 * Returns this only when hasBibleFlag holds, otherwise null, so callers can chain a null
	 * check.
	 */
	public final ProductModel getSelfIfValid() {
		if (this.hasBibleFlag()) {
			return this;
		}
		return null;
	}
	
	/**
	 * When isBuiltIn is set, a cover file found through the library document takes priority.
	 * Otherwise, or when no file exists, the metadata's CoverImage data URI is decoded. Null is
	 * returned when neither source yields an image.
	 */
	public final BookCover loadCoverImage(boolean isBuiltIn) {
		BookCover cover = null;
		long id = this.GetProductId();
		
		// look for a local file first if requested
		if (isBuiltIn) {
			TypedMap coverCache = BookCover.coverCache;
			otLibrary library = otLibrary.getInstance();
			LibraryProduct doc = library.getDocument(id);
			FileEntry2 file = (doc == null) ? null : BookCover.getCoverFile(doc);
			if (file != null) {
				doc.GetObjectId();
				cover = new BookCover(file);
			}
			if (cover != null) {
				return cover;
			}
		}
		
		// fall back to the cover image stored in the metadata
		MetadataRecord meta = MetadataRecord.findByKey(this, "CoverImage");
		otImage image = otImage.ImageFromDataUri((meta == null) ? null : meta.GetString("Value"));
		if (image!=null) cover = new BookCover(image);
		if (cover==null) return null;
		
		return cover;
	}
	
	/**
	 * Parses the comma-separated TextProductIds metadata value. An entry that fails Long.parseLong
	 * is logged and skipped, so "12,x,34" gives [12, 34]. An empty value gives an empty list.
	 */
	public final LongArrayList getTextProductIds() {
		MetadataRecord rec = MetadataRecord.findByKey(this, "TextProductIds");
		String valStr = rec == null ? null : rec.GetString("Value");
		OtString meta = new OtString(valStr);
		ElementList relationsList = new ElementList();
		
		if (!meta.value.isEmpty()) {
			// explode the comma separated string of id's into an array of Long ints
			String[] aRef = meta.value.split(",");
			for (int i=0; i <aRef.length; i++) {
				try {
					LongValue id = new LongValue(Long.parseLong(aRef[i]));
					relationsList.add(id);
				}
				catch (Exception e) {
					otLogger.Instance().LogException("x00", "ExplodeToInt64 failed", e);
				}
			}
		}

		// copy into an array of long int
		ObjectList2 list = new ObjectList2(Long.class);
		for (LongValue id : (ArrayList<LongValue>) relationsList.items) {
			list.addItem(id.value);
		}
		return new LongArrayList(list);
	}
	
	public final MarkedRecord getTrack(long trackId) {
		Cache tracksFactory = TracksTable.factory;
		return (MarkedRecord) this.GetEntity("Tracks", trackId, new TableDefinitionFactory(21));
	}

	@Override
	public final TableRegistry GetDataModel() {
		return DataModel();
	}

	@Override
	public final int GetExpectedVersion() {
		return 1;
	}
	
	public final long GetProductId()
	{
		return ((Long)this.productId.get()).longValue();
	}

    public final String GetTitle() {
		return (String) this.title.get();
	}
	
	public final ObjectArray getTracks() {
		Cache tracksFactory = TracksTable.factory;
		return this.GetEntities(MarkedRecord.class, Query("Tracks", (String) null, (ObjectArray) null), new TableDefinitionFactory(24));
	}
	
	public final ObjectArray getAuthor() {
		return this.GetEntities(NamedEntity.class, Query("Authors", (String) null, (ObjectArray) null, "Name"), new TableDefinitionFactory(26));
	}
	
	public final ObjectArray GetNarrators() {
		return this.GetEntities(NamedEntity.class, Query("Narrators", (String) null, (ObjectArray) null, "Name"), new TableDefinitionFactory(23));
	}
	
	public final boolean hasBibleFlag() {
		Cache metadataFactory = MetadataRecord.CREATOR;
		// A recursive CTE splits the ResourceTypeFlags value on '|'. For example, "audio|bible"
		// yields the words "audio" and "bible". Recursion stops once no pipe remains, and LIKE
		// then matches the bound argument, which is case-insensitive for ASCII in SQLite.
		String query = String.format("        WITH split(hasPipe, remain, word) AS (           SELECT 1, %3$s, NULL FROM %1$s WHERE %2$s = 'ResourceTypeFlags'           UNION ALL           SELECT instr(remain, '|'), substr(remain, instr(remain, '|') + 1), CASE WHEN instr(remain, '|') THEN substr(remain, 0, instr(remain, '|')) ELSE remain END           FROM split           WHERE hasPipe         )         SELECT word FROM split WHERE word LIKE ?     ", "Metadata", "Key", "Value");
		Object[] args = new Object[] {"bible"};
		ObjectArray queryArgs2 = new ObjectArray(Object.class, args);
		Boolean exists = (Boolean) this.Query(query, queryArgs2, new TableDefinitionFactory(22));
		return exists.booleanValue();
	}

	static {
		// The shared data model holder is created once for all ProductModel instances.
		sharedModelHolder = new Cache(new TableDefinitionFactory(25));
	}
}
