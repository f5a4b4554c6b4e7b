package unnamed;

import core.otFoundation.exception.otArgumentNullException;

// Publication reading manifest and spine items from database tables,
// falling back to another source when the tables give no result
public final class ManifestItemStore extends Publication
{
	// MEMBER VARIABLES
	//----------------------------------------------------------------------------------------

	public final ChapterReader context;
	public final LazyValue fallback;

	public final SourceBackedSettings manifest;

	// ctor

	public ManifestItemStore(ChapterReader context, SourceBackedSettings manifest)
	{
		// Base fields start null; basePath is set below only when a manifest is given.
		super(null, null, null, null);

		if (context == null) {
			throw new otArgumentNullException("context");
		}

		this.context = context;
		this.manifest = manifest;

		// Must precede any query through context.
		this.context.setPreferredTrack(1);

		if (manifest != null) {
			this.basePath = EpubParser.readOpfPath(this.manifest);
		}

		// fallback source, created on first use
		this.fallback = new LazyValue(new DbFunctionAdapter(this, 2));

		// metadata looked up by key
		BookMetadata metadata = new BookMetadata(0);
		metadata.lock = new Object();
		metadata.database = context;
		metadata.parentRef = this.fallback;
		metadata.properties = new TypedMap(Listener.class);
		// Metadata rows are looked up by a single key column.
		metadata.bookId = String.format("%1$s = ?", "key");
		this.owner = metadata;
	}

	// OBJECT PROPERTIES

	@Override
	public final TypedMap getResources() {
		// Resources come only from the fallback; null if it cannot be built.
		Publication src = (Publication) this.fallback.get();
		if (src == null) {
			return null;
		}
		return src.getResources();
	}

	// manifest items from table 'manifest_items'

	@Override
	public final TypedMap getItems()
	{
		SqliteDataContext source = (SqliteDataContext) this.context;
		String selectColumns = String.format("rowid, %1$s", "identifier");
		LazyValue factory = ManifestItem.FACTORY;

		// An empty table result, not null, triggers the fallback.
		TypedMap items = (TypedMap) source.Query(selectColumns, "manifest_items", new DbFunctionAdapter(this, 3));

		if (items.map.size() > 0) {
			return items;
		}

		// fall back to old manifest mapping

		Publication fallback = (Publication) this.fallback.get();
		if (fallback == null) {
			return null;
		}

		return fallback.getItems();
	}

	// OBJECT METHODS

	// manifest item with the given identifier

	@Override
	public final MediaDescriptor getItem(String uid)
	{
		SqliteDataContext source = (SqliteDataContext) this.context;

		MediaDescriptor entity;

		String whereClause = String.format("%1$s = ?", "identifier");
		LazyValue factory = ManifestItem.FACTORY;
		Object[] identifierArgs = { uid };
		EmptyObjectList column = new EmptyObjectList(Object.class, identifierArgs);

		// Looks up a single row by identifier; a missing row falls back to the fallback source.
		entity = (MediaDescriptor) source.GetEntity("manifest_items", whereClause, column, new DbFunctionAdapter(this, 0));
		if (entity != null) {
			return entity;
		}

		// fall back to old manifest mapping

		Publication fallback = (Publication) this.fallback.get();
		if (fallback == null) {
			return null;
		}

		return fallback.getItem(uid);
	}

	// spine items from table 'spine_items'

	@Override
	public final ObjectArray getSpine()
	{
		SqliteDataContext source = (SqliteDataContext) this.context;
		LazyValue spineRootFactory = SpineItem.ROOT_FACTORY;

		ObjectArray spine = (ObjectArray) source.Query("rowid", "spine_items", new DbFunctionAdapter(this, 4));
		if (spine.length > 0) {
			return spine;
		}

		// fall back to old manifest mapping

		Publication fallback = (Publication) this.fallback.get();
		if (fallback == null) {
			return null;
		}

		return fallback.getSpine();
	}

	// spine item at the given index

	@Override
	public final TreeNode getSpineItem(long itemIndex)
	{
		SqliteDataContext source = (SqliteDataContext) this.context;

		TreeNode entity;
		LazyValue spineRootFactory = SpineItem.ROOT_FACTORY;

		// row ids start at 1
		long rowId = itemIndex + 1;
		entity = (TreeNode) source.GetEntity("spine_items", rowId, new DbFunctionAdapter(this, 1));
		if (entity != null) {
			return entity;
		}

		// fall back to old manifest mapping

		Publication fallback = (Publication) this.fallback.get();
		if (fallback == null) {
			return null;
		}

		return fallback.getSpineItem(itemIndex);
	}

	@Override
	public final int getSpineCount()
	{
		SqliteDataContext source = (SqliteDataContext) this.context;
		LazyValue spineRootFactory = SpineItem.ROOT_FACTORY;

		// The count comes from the table only, with no fallback, so it can be 0 while getSpine
		// returns fallback items.
		return (Integer) source.Query("count(rowid)", "spine_items", new TableFactory(19));
	}

	// FILTERING METHODS ======================================================

	// manifest items that pass the filter

	@Override
	public final ObjectList2 findItemsByFilter(ActionDispatcher filter)
	{
		SqliteDataContext source = (SqliteDataContext) this.context;
		String selectColumns = String.format("rowid, %1$s, %2$s, %3$s", "identifier", "href", "media_type");
		LazyValue factory = ManifestItem.FACTORY;

		// The filter is applied per row by the query callback; no fallback is tried.
		return (ObjectList2) source.Query(selectColumns, "manifest_items", (BiFunction2) new DispatchingTask(this, filter, 19));
	}
}
