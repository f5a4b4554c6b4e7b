/*
 * Builds one of several book-related objects on demand for the owning Book, choosing the branch by
 * the kind fixed at construction. Each branch pulls what it needs from the Book (its source,
 * manager, metadata or parent book) and returns a new object, or null where a store cannot be
 * opened or found. Branches that wrap the manager reject a null manager, bind to it and set its
 * preferred track. Kinds other than 0 to 9 take the default branch.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public final class DeferredObjectFactory implements ValueSupplier {
	public final int kind;
	public final Book owner;

	public DeferredObjectFactory(Book owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object invoke_2() {
		Book parent = this.owner;
		switch (kind) {
			case 0:
				EpubDatabaseMigrator opener = (EpubDatabaseMigrator) EpubDatabaseMigrator.getInstance();
				SourceBackedSettings storageBacked = parent.source;
				DatabaseStore database = opener.getMigratedDatabase(storageBacked);
				SqliteDataContext contentDatabase = new ContentDatabase(storageBacked, opener, database);
				// When Open(1) fails, the context is closed before null is returned, so no
				// half-opened database is handed out.
				if (contentDatabase.Open(1)) {
					return (Object) contentDatabase;
				} else {
					contentDatabase.Close();
					otLogger.Instance().LogError("Could not open book context");
					return null;
				}
			case 1:
				ChapterReader contentManager2 = parent.getManager();
				LexemeDao contentManager = new LexemeDao();
				if (contentManager2 == null)
					throw new otArgumentNullException("manager");

				contentManager.database = contentManager2;
				contentManager2.setPreferredTrack(384);
				return contentManager;
			case 2:
				BookMetadata book = parent.getBook();
				// No metadata yields 0L rather than null.
				return book != null ? book.getBuildTimeStamp() : 0L;
			case 3:
				try {
					String str = EpubParser.readOpfPath(parent.source);
					// A source holding an entry named after the OPF path plus .sqlite, say
					// content.opf.sqlite, gets a SQLite-backed store. Otherwise, and after any
					// otException, the parsed package is returned, which may be null.
					if (parent.source.hasEntry(String.format("%1$s.sqlite", str))) {
						return (Object) new ManifestItemStore(parent.getManager(), parent.source);
					} else {
						return (Object) EpubParser.getPackageOrNull(parent.source);
					}
				} catch (otException e) {
					otLogger.Instance().LogException(String.format("Failed to get sql content for ePub %1$s", ((FileEntry) parent.source.source).getPath()), e);
					return (Object) EpubParser.getPackageOrNull(parent.source);
				}
			case 4:
				FileEntry2 productDb = BookSetManager.getInstance().getComponentDatabaseFile(parent.parentBook, false);
				if (productDb != null) {
					BookComponentStore bookComponentStore = new BookComponentStore(productDb);
					// The store is registered for book_set_component_changed and given a
					// product-id cache that reads from itself before it is opened; no component
					// database file gives null.
					otNotificationCenter.Instance().RegisterObjectForNotification(bookComponentStore, "book_set_component_changed");
					bookComponentStore.productIdSlot = new Cache(new IdReader(bookComponentStore));
					bookComponentStore.Open(1);
					return (Object) bookComponentStore;
				} else
					return null;
			case 5:
				ChapterReader contentManager3 = parent.getManager();
				return (Object) new ManifestItemStore(contentManager3, null);
			case 6:
				ChapterReader contentManager4 = parent.getManager();
				AnchorRepository anchorRepository = new AnchorRepository();
				if (contentManager4 == null)
					throw new otArgumentNullException("manager");

				anchorRepository.database = contentManager4;
				contentManager4.setPreferredTrack(2);
				return anchorRepository;
			case 7:
				ChapterReader repository = parent.getManager();
				BlockRepository blockRepository = new BlockRepository();
				if (repository == null)
					throw new otArgumentNullException("manager");

				blockRepository.database = repository;
				repository.setPreferredTrack(5);
				RowMapper blockLoader = new RowMapper(blockRepository, 4);
				blockRepository.blockCache = new Cache(blockLoader);
				return blockRepository;
			case 8:
				return parent.loadVerseInfo("main");
			case 9:
				ChapterReader reader = parent.getManager();
				return (Object) new WordLookupQuery(reader);
			default:
				ChapterReader databaseAccessor = parent.getManager();
				// A manager that is a BookComponentStore gets a table-of-contents mapper over it;
				// any other manager gets a plain mapper built from a query on the word column of
				// dict_words.
				BookComponentStore bookComponentStore2 = ComparableObject.asType(databaseAccessor, BookComponentStore.class);
				ObjectMapper objectMapper;
				if (bookComponentStore2 != null) {
					objectMapper = new TableOfContentsEntry(bookComponentStore2, false);
					((TableOfContentsEntry) objectMapper).tocSource = bookComponentStore2;
				} else {
					WordLookupQuery wordLookupQuery = new WordLookupQuery(databaseAccessor);
					LazyValue dictionaryHolder = DictionaryWord.holder;
					objectMapper = new ObjectMapper(databaseAccessor, (Boolean) ((SqliteDataContext) wordLookupQuery.manager).Query("word", "dict_words", SqliteDataContext.Any));
				}
				return objectMapper;
		}
	}
}
