/*
 * Wraps a book package, read from either a folder or a single database store, behind one
 * SourceBackedSettings source, and exposes its content, metadata and derived indexes. create picks
 * the source, wires lazy factories for the manager and content, and then calls init, which
 * registers for low-memory notifications and sets up the remaining lazy references. Most lookups
 * go through getContent and getBook, so they return null, zero or a fallback when the content
 * package cannot be read. The lock guards the dictionary, main page and styles caches, and a
 * LowMemory notification empties the first two through clearCaches.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.image.otImage;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public final class Book extends ComparableObject implements ReadableRecord {
    public SourceBackedSettings source;
    /**
     * Monitor for the dictionary, mainPage and cachedStyles caches. create assigns it, so a Book
     * made with the bare constructor needs it set before any synchronized method runs.
     */
    public Object lock;
    public otImage coverImage;
    public DictionaryLoader dictionary;
    public LazyValue revisionRef;
    public LazyValue sizeRef;
    public LazyValue verseInfoRef;
    public LazyValue lexiconRef;
    /**
     * When non-null, findPage returns null, and openComponentFile and resolveFileName reach files
     * through component products in the library instead of this book's own source.
     */
    public ProductComponents parentBook;
    public LazyValue bookStructureRef;
    public LazyValue annotationsRef;
    public LazyValue contentRef;
    public LazyValue managerRef;
    public LazyValue documentIndexRef;
    /**
     * Cached result of getMainPage, kept only once a page is found and dropped by clearCaches.
     */
    public BibleSearchQuery mainPage;
    /**
     * Concatenated stylesheet text built once by getStyles; init resets it to null.
     */
    public String cachedStyles;

    /**
     * Leaves every field null; lock, source, managerRef and contentRef must be set and init called
     * before the book is used, as create does.
     */
    public Book() {
    }

    /**
     * Returns null when the item is neither a StorageFolder nor a DatabaseStore, so callers must
     * check the result before use.
     */
    public static Book create(FileEntry item) {
        SourceBackedSettings fileSource;
        StorageFolder dataStore = ComparableObject.asType(item, StorageFolder.class);
        if (dataStore != null) {
            // A folder item becomes an archive-backed source; only when that check fails is the
            // item tried as a database store.
            fileSource = new ArchiveFileProvider(dataStore);
        } else {
            DatabaseStore store = ComparableObject.asType(item, DatabaseStore.class);
            if (store != null) {
                EpubResourceLoader loader = new EpubResourceLoader(store);
                // The loader gets its lock and file and is registered with HandlerRegistry before
                // its resource cache is assigned below.
                loader.lock = new Object();
                loader.epubFile = store;
                HandlerRegistry.getInstance().register(loader);
                StorageFolder catalog = (StorageFolder) EpubResourceLoader.lazyCache.get();
                String name = store.GetName();
                // The loader's resource cache is the store's own folder in the shared epub cache.
                loader.resourceCache = ((FileDirectory) catalog).getOrCreateDirectory(3, name);
                fileSource = loader;
            } else {
                fileSource = null;
            }
        }

        // An item that is neither kind leaves fileSource null, and no Book is built.
        if (fileSource == null) {
            return null;
        } else {
            Book book = new Book();
            book.lock = new Object();
            book.source = fileSource;
            // managerRef and contentRef are created only here and not in init, so calling init
            // again keeps an already loaded manager and content.
            book.managerRef = new LazyValue(new DeferredObjectFactory(book, 0));
            book.contentRef = new LazyValue(new DeferredObjectFactory(book, 3));
            // init runs last because the lazy factories it creates take this book, which now has
            // its source and lock.
            book.init();
            return book;
        }
    }

    /**
     * Drops the dictionary and main page under the lock, so the next getDictionary or getMainPage
     * reloads them; cachedStyles and the lazy references stay as they are.
     */
    public final void clearCaches() {
        synchronized (this.lock) {
            this.dictionary = null;
            this.mainPage = null;
        }
    }

    /**
     * Resets the caches and recreates every lazy reference except manager and content, which
     * discards any lexicon, index, verse, structure, annotation, revision or size value loaded
     * before. It also registers this book for LowMemory notifications, which arrive in
     * HandleNotification.
     */
    public final void init() {
        this.cachedStyles = null;
        this.coverImage = null;
        otNotificationCenter.Instance().Register(this, "LowMemory");
        this.mainPage = null;
        this.dictionary = null;
        this.lexiconRef = new LazyValue(new DeferredObjectFactory(this, 6));
        this.documentIndexRef = new LazyValue(new DeferredObjectFactory(this, 7));
        this.verseInfoRef = new LazyValue(new DeferredObjectFactory(this, 8));
        this.bookStructureRef = new LazyValue(new DeferredObjectFactory(this, 9));
        this.annotationsRef = new LazyValue(new DeferredObjectFactory(this, 10));
        this.revisionRef = new LazyValue(new DeferredObjectFactory(this, 1));
        this.sizeRef = new LazyValue(new DeferredObjectFactory(this, 2));
    }

    /**
     * Looks for a content item whose href ends with search_<name>.otsi and opens it as a
     * BibleSearchQuery; for pageName "main" the file name is search_main.otsi. A book with a
     * parent, or with unreadable content, gets null. When the content is a ManifestItemStore, a
     * SQL suffix match over the manifest table is tried first and the first row whose file opens
     * wins; if that finds nothing, a regex search over all items follows.
     */
    public final BibleSearchQuery findPage(OtString pageName) {
        boolean hasParent = this.parentBook != null;
        BibleSearchQuery page = null;
        if (!hasParent) {
            Publication content = this.getContent();
            if (content != null) {
                String fileName = String.format("search_%1$s.otsi", pageName.value);
                ManifestItemStore indexed = ComparableObject.asType(content, ManifestItemStore.class);
                if (indexed != null) {
                    // The pattern is '%' followed by the file name, as in href LIKE
                    // '%search_main.otsi', so any href ending with that name matches.
                    Object[] formatArgs = {"manifest_items", String.format("%1$s LIKE '%%%2$s'", "href", fileName)};
                    LazyValue defaultLoader = ManifestItem.FACTORY;
                    String query = String.format("SELECT rowid FROM %1$s WHERE %2$s", formatArgs);
                    ObjectList2 rows = new ObjectList2(MediaDescriptor.class);
                    // The task is the query callback that collects each matching rowid into rows,
                    // which the loop below walks in order.
                    DispatchingTask task = new DispatchingTask(indexed, rows, 18);
                    ((SqliteDataContext) indexed.context).Query(query, (PairConsumer) task);
                    page = null;
                    for (MediaDescriptor row : (ArrayList<MediaDescriptor>) rows.items) {
                        String path = content.resolveItemPath(row);
                        DatabaseStore store;
                        // A row whose path cannot be resolved counts as a miss, and the loop goes
                        // on to the next row.
                        if (path == null) {
                            store = null;
                        } else {
                            store = this.source.getDocument(path);
                        }
                        if (store == null) {
                            page = null;
                        } else {
                            long productId = this.GetProductId();
                            this.getDrmKey();
                            page = new BibleSearchQuery(store, productId);
                        }
                        if (page != null) {
                            break;
                        }
                    }
                }
                if (page == null) {
                    // The pattern is anchored at the end and has the (?i) flag, so the item name
                    // only has to end with the file name, ignoring case.
                    ObjectArray matches = content.findItemsMatching(String.format("(?i)%1$s$", fileName));
                    if (matches != null) {
                        // Later matches take precedence over earlier ones.
                        for (int index = matches.length - 1; page == null && index >= 0; index--) {
                            String path = content.resolveItemPath((MediaDescriptor) matches.elements[index]);
                            DatabaseStore store = this.source.getDocument(path);
                            if (store != null) {
                                long productId = this.GetProductId();
                                this.getDrmKey();
                                page = new BibleSearchQuery(store, productId);
                            }
                        }
                    }
                }
                return page;
            }
        }
        return null;
    }

    /**
     * The abbreviated title from the metadata, or null when the content or its metadata is
     * missing.
     */
    public final OtString getSearchKey() {
        BookMetadata metadata = this.getBook();
        if (metadata != null) {
            String abbreviation = metadata.getAbbrTitle();
            return new OtString(abbreviation);
        } else {
            return null;
        }
    }

    /**
     * Yields 0 without metadata; getDrmKey treats any value that is not positive as having no DRM
     * product.
     */
    public final long GetProductId() {
        BookMetadata metadata = this.getBook();
        return metadata != null ? metadata.GetProductId() : 0L;
    }

    public final AnchorRepository getLexiconIndex() {
        return (AnchorRepository) this.lexiconRef.get();
    }

    @Override
    public final void HandleNotification(ComparableObject sender, String name, ComparableObject data) {
        // The reference test is a fast path, and StringUtils.equals also catches an equal string
        // held in a different object. The notification reaches the superclass whether or not it
        // was LowMemory.
        if (name == "LowMemory" || StringUtils.equals(name, "LowMemory")) {
            this.clearCaches();
        }

        super.HandleNotification(sender, name, data);
    }

    public final boolean HasVerseData() {
        VerseRepository verseInfo = this.getVerseInfo();
        // The verse repository's lazy cachedValue is unboxed here, so it must yield a non-null
        // Boolean whenever a repository exists.
        return verseInfo != null && (Boolean) verseInfo.cachedValue.get();
    }

    public final BlockRepository getDocumentIndex() {
        return (BlockRepository) this.documentIndexRef.get();
    }

    public final ChapterReader getManager() {
        return (ChapterReader) this.managerRef.get();
    }

    public final long getRevision() {
        return (Long) this.sizeRef.get();
    }

    /**
     * Falls back to the shared ChapterIndex when the book has no verse info. A book whose resource
     * types include bible gets annotations, and one that includes commentary gets verses. It
     * throws otArgumentNullException for a null manager, and it sets the manager's preferred track
     * to 16 as a side effect.
     */
    public final BookRelatedContentSource createBibleOptions() {
        VerseLocationBase bibleInfo = this.getVerseInfo();
        if (bibleInfo == null) {
            bibleInfo = ChapterIndex.getInstance();
        }

        ChapterReader manager = this.getManager();
        boolean isBible = this.hasCategory("bible");
        boolean isCommentary = this.hasCategory("commentary");
        BookRelatedContentSource options = new BookRelatedContentSource();
        if (manager == null) {
            throw new otArgumentNullException("manager");
        }
        if (bibleInfo == null) {
            throw new otArgumentNullException("bibleInfo");
        }
        options.database = manager;
        options.locator = bibleInfo;
        options.includeAnnotations = isBible;
        options.includeVerses = isCommentary;
        manager.setPreferredTrack(16);
        return options;
    }

    /**
     * With a positive product id, the key comes from the DRM manager for that id; otherwise a
     * fixed 16-byte key is built locally, so books without a product id still get a key.
     * GetProductId is evaluated twice, and each call reads the metadata through getContent.
     */
    public final ByteStore2 getDrmKey() {
        if (this.GetProductId() > 0L) {
            return DRMManager.getInstance().loadContent(this.GetProductId());
        }
        byte[] keyBytes = new byte[16];
        for (int index = 0; index < 16; index++) {
            keyBytes[index] = (byte) index;
        }
        return new ByteStore2(keyBytes, 16);
    }

    /**
     * A first locked read returns a cached dictionary. Otherwise the content is searched outside
     * the lock for items ending in dictionary.otd, ignoring case, and the matches are then tried
     * under the lock from last to first until one loads. The result is null when there is no
     * content, no match, or no match that loads.
     */
    public final DictionaryLoader getDictionary() {
        synchronized (this.lock) {
            DictionaryLoader current = this.dictionary;
            if (current != null) {
                return current;
            }
        }

        Publication content = this.getContent();
        if (content != null) {
            ObjectArray matches = content.findItemsMatching("(?i)dictionary.otd$");
            if (matches != null) {
                DictionaryLoader current;
                synchronized (this.lock) {
                    current = this.dictionary;
                    // Another thread may have loaded the dictionary between the two locked
                    // sections; in that case its result is returned at the end without another
                    // search.
                    if (current == null) {
                        // Each pass rereads the field, so the loop ends as soon as a load succeeds
                        // or the index drops below zero.
                        int index = matches.length - 1;
                        while (true) {
                            DictionaryLoader loaded = this.dictionary;
                            if (loaded != null || index < 0) {
                                return loaded;
                            }
                            String path = content.resolveItemPath((MediaDescriptor) matches.elements[index]);
                            DatabaseStore store = this.source.getDocument(path);
                            if (store != null) {
                                this.GetProductId();
                                this.dictionary = DictionaryLoader.load(store, this.getDrmKey());
                            }
                            index--;
                        }
                    }
                }
                return current;
            }
        }
        return null;
    }

    /**
     * The metadata's default dictionary id, or 0 without metadata; findAnchor tries it first.
     */
    public final long getPrimaryProductId() {
        BookMetadata metadata = this.getBook();
        return metadata != null ? metadata.getDefaultDictionaryId() : 0L;
    }

    public final WordLookupQuery getBookStructure() {
        return (WordLookupQuery) this.bookStructureRef.get();
    }

    /**
     * Builds and caches the text of the stylesheet items the filter selects. The whole build runs
     * under the lock, so concurrent callers wait instead of building twice. With no content it
     * returns the still-null cache, so a later call tries again.
     */
    public final String getStyles() {
        String styles;
        synchronized (this.lock) {
            styles = this.cachedStyles;
            if (styles == null) {
                MutableText combined = new MutableText();
                Publication content = this.getContent();
                if (content == null) {
                    return this.cachedStyles;
                }
                ObjectSet filter = new ObjectSet(new String[0]);
                ObjectList2 items = content.findItemsByFilter(new ActionDispatcher(filter, 2));
                if (items != null) {
                    for (MediaDescriptor item : (ArrayList<MediaDescriptor>) items.items) {
                        String label = item.getLabel();
                        SeekableFile file = this.openComponentFile(item);
                        String text;
                        if (file != null) {
                            MutableText fileText = new MutableText();
                            byte[] buffer = new byte[4096];
                            while (true) {
                                // Each file is read in 4096-byte chunks until Read returns zero or
                                // less, and then closed.
                                int read = file.Read(buffer, 4096);
                                if (read <= 0) {
                                    break;
                                }
                                fileText.appendOTString(new ByteStore2(buffer, read, false).ToOTString());
                            }
                            file.Close();
                            text = fileText.buffer.toString();
                        } else {
                            // An item whose file cannot be opened adds no text of its own but
                            // still gets the trailing separator.
                            text = null;
                        }

                        // The default stylesheet goes first so later sheets can override it.
                        if (RegexMatcher.matches(label, "(\\/)?default\\.css")) {
                            // The separator is inserted first and the text in front of it, so the
                            // default sheet ends up at the very start followed by a blank line.
                            // cachedString is cleared after each direct buffer edit so the
                            // MutableText does not keep a stale string.
                            combined.buffer.insert(0, "\n\n");
                            combined.cachedString = null;
                            if (text != null) {
                                combined.buffer.insert(0, text);
                                combined.cachedString = null;
                            }
                        } else {
                            combined.appendString(text);
                        }

                        combined.appendString("\n\n");
                    }
                }
                // The result is cached even when empty, so it is not rebuilt until init resets it.
                return this.cachedStyles = combined.buffer.toString();
            }
        }
        return styles;
    }

    /**
     * Resolves key in a lexicon product: the primary product id when it is non-zero, otherwise
     * getDefaultProductId. It fetches that product from the library, takes its Book and that
     * book's lexicon index, and looks the key up with a first argument of 0. message is
     * overwritten on every call, with empty text on success or a reason when the lexicon or the
     * anchor is missing.
     */
    public final ReadingLocation findAnchor(OtString key, MutableText message) {
        MutableText error = new MutableText();
        long lexiconId = this.getPrimaryProductId();
        long resolvedId = lexiconId == 0L ? this.getDefaultProductId() : lexiconId;

        LibraryProduct product = otLibrary.getInstance().getDocument(resolvedId);
        ReadingLocation location = null;
        if (product != null) {
            Book lexiconBook = product.getContent();
            AnchorRepository lexiconIndex;
            if (lexiconBook == null) {
                lexiconIndex = null;
            } else {
                lexiconIndex = lexiconBook.getLexiconIndex();
            }

            AnchorRecord record;
            if (lexiconIndex == null) {
                record = null;
            } else {
                record = lexiconIndex.findAnchor(0L, key.value);
            }

            if (record != null) {
                location = record.GetLocation();
            }

            if (location == null) {
                error.appendString("Could not find anchor in lexicon.");
            }
        } else {
            error.appendString("Could not find lexicon, try downloading it again from your library.");
        }

        message.assign(error);
        return location;
    }

    /**
     * The content's owner is the book metadata; null when the content cannot be read, which is why
     * the metadata accessors fall back to null or zero.
     */
    public final BookMetadata getBook() {
        Publication content = this.getContent();
        if (content == null) {
            return null;
        }
        return content.owner;
    }

    /**
     * The first call builds the content through the factory set in create; later calls reuse that
     * value.
     */
    public final Publication getContent() {
        return (Publication) this.contentRef.get();
    }

    /**
     * A book is valid when its content package can be read.
     */
    public final boolean isValid() {
        return this.getContent() != null;
    }

    public final SourceBackedSettings getSource() {
        return this.source;
    }

    /**
     * Caches findPage("main") under the lock. A null result is stored as null, so every call
     * searches again until a page is found.
     */
    public final BibleSearchQuery getMainPage() {
        BibleSearchQuery page;
        synchronized (this.lock) {
            page = this.mainPage;
            if (page == null) {
                return this.mainPage = this.findPage(new OtString("main"));
            }
        }
        return page;
    }

    /**
     * Walks from spine item 0 up through its parents, collecting each title as a map key so
     * duplicate titles collapse. The names come back in the order TypedMap.keys yields them, and
     * an empty list is returned when there is no content.
     */
    public final ObjectArray listFileNames() {
        ObjectList2 names = new ObjectList2(String.class);
        Publication content = this.getContent();
        if (content == null) {
            return names.toTypedList();
        } else {
            TypedMap titles = new TypedMap(Long.class);

            for (TreeNode item = content.getSpineItem(0L); item != null; item = item.getParent()) {
                titles.put(item.getTitle(), 0L);
            }

            ArrayIterable keys = titles.keys();
            int index = 0;

            while (true) {
                Object[] items = keys.items;
                if (index >= items.length) {
                    return names.toTypedList();
                }
                names.addItem((String) items[index]);
                ++index;
            }
        }
    }

    /**
     * The Strongs dictionary id, or the default dictionary id when that is 0; 0 without metadata.
     */
    public final long getDefaultProductId() {
        BookMetadata metadata = this.getBook();
        if (metadata != null) {
            long dictionaryId = metadata.getStrongsDictionaryId();
            if (dictionaryId == 0L) {
                dictionaryId = metadata.getDefaultDictionaryId();
            }

            return dictionaryId;
        } else {
            return 0L;
        }
    }

    /**
     * The metadata title, or null when the content or its metadata is missing.
     */
    public final OtString getBookTitle() {
        BookMetadata metadata = this.getBook();
        if (metadata != null) {
            String title = metadata.GetTitle();
            return new OtString(title);
        } else {
            return null;
        }
    }

    public final ObjectMapper getAnnotations() {
        return (ObjectMapper) this.annotationsRef.get();
    }

    /**
     * ORs one bit for each recognised category name, accepting singular and plural forms; unknown
     * names add nothing. For example, the categories Bible and Study Bibles give 1 | 512 = 513.
     * Without metadata or categories it returns 8, the same bit an eBook category sets.
     */
    public final int getFeatureFlags() {
        BookMetadata metadata = this.getBook();
        IndexedSequence categories;
        if (metadata != null) {
            categories = metadata.getCategory();
        } else {
            categories = null;
        }

        if (categories != null) {
            int flags = 0;

            for (int index = 0; index < categories.Length(); ++index) {
                String name = (String) categories.get(index);
                OtString category = new OtString(name);
                int flag;
                if (category.equalsWithCase("Bible", false) || category.equalsWithCase("Bibles", false)) {
                    flag = 1;
                } else if (category.equalsWithCase("Commentary", false) || category.equalsWithCase("Commentaries", false)) {
                    flag = 2;
                } else if (category.equalsWithCase("Dictionary", false) || category.equalsWithCase("Dictionaries", false)) {
                    flag = 4;
                } else if (category.equalsWithCase("eBook", false) || category.equalsWithCase("eBooks", false) || category.equalsWithCase("Christian eBooks", false)) {
                    flag = 8;
                } else if (category.equalsWithCase("Cross Reference", false) || category.equalsWithCase("Cross References", false)) {
                    flag = 16;
                } else if (category.equalsWithCase("Devotional", false) || category.equalsWithCase("Devotionals", false)) {
                    flag = 32;
                } else if (category.equalsWithCase("Publisher Note", false) || category.equalsWithCase("Publisher Notes", false)) {
                    flag = 64;
                } else if (category.equalsWithCase("Map", false) || category.equalsWithCase("Maps", false) || category.equalsWithCase("Bible Maps", false)) {
                    flag = 128;
                } else if (category.equalsWithCase("Time Line", false) || category.equalsWithCase("Time Lines", false)) {
                    flag = 256;
                } else if (category.equalsWithCase("Hidden File", false)) {
                    flag = 1024;
                } else if (category.equalsWithCase("Original Language", false) || category.equalsWithCase("Original Languages", false)) {
                    flag = 2048;
                } else if (category.equalsWithCase("Study Bible", false) || category.equalsWithCase("Study Bibles", false)) {
                    flag = 512;
                } else if (category.equalsWithCase("Bible Study Tool", false) || category.equalsWithCase("Bible Study Tools", false)) {
                    flag = 4096;
                } else if (category.equalsWithCase("Audio", false)) {
                    flag = 16384;
                } else if (category.equalsWithCase("Video", false) || category.equalsWithCase("Videos", false)) {
                    flag = 32768;
                } else if (category.equalsWithCase("Image", false) || category.equalsWithCase("Images", false)) {
                    flag = 65536;
                } else if (category.equalsWithCase("Sermon", false) || category.equalsWithCase("Sermons", false)) {
                    flag = 131072;
                } else if (category.equalsWithCase("Chart", false) || category.equalsWithCase("Charts", false)) {
                    flag = 8388608;
                } else if (category.equalsWithCase("Outline", false) || category.equalsWithCase("Outlines", false)) {
                    flag = 1048576;
                } else if (category.equalsWithCase("Academic", false)) {
                    flag = 2097152;
                } else if (category.equalsWithCase("Word Study", false) || category.equalsWithCase("Word Studies", false)) {
                    flag = 4194304;
                } else {
                    flag = 0;
                }

                flags |= flag;
            }

            return flags;
        }

        return 8;
    }

    public final VerseRepository getVerseInfo() {
        return (VerseRepository) this.verseInfoRef.get();
    }

    /**
     * Builds a VerseRepository over the manager's table with the given name and returns it only
     * when its lazy cachedValue evaluates to true; otherwise it returns null. The manager must
     * exist, and its preferred track is set to 65 before the lazy values are created.
     */
    public final VerseRepository loadVerseInfo(String table) {
        Object clause = VerseRepository.OLD_TESTAMENT_FILTER;
        ChapterReader manager = this.getManager();
        ComponentTableInfo tableInfo = ComponentTableInfo.findByName((SqliteDataContext) manager, table);
        VerseRepository repository = new VerseRepository();
        repository.dataSource = manager;
        repository.mainComponent = tableInfo;
        manager.setPreferredTrack(65);
        ProviderCall userIdFactory = new ProviderCall(repository, 0);
        repository.documentId = new LazyValue(userIdFactory);
        ProviderCall verseFactory = new ProviderCall(repository, 1);
        if ((Boolean) (repository.cachedValue = new LazyValue(verseFactory)).get()) {
            return repository;
        }
        return null;
    }

    /**
     * For a book with a parent, the entry is read as a record that holds a component product id
     * and row id. The file then comes from that component's Book, by recursing with the manifest
     * header the component's manager returns. For other books, the entry's resolved path is opened
     * from this book's source. The result is null whenever a step finds nothing.
     */
    public final SeekableFile openComponentFile(MediaDescriptor entry) {
        if (this.parentBook != null) {
            DatabaseRecord record = ComparableObject.asType(entry, LazyTimedRecord.class);
            long productId = record.GetInt64("component_product_id");
            Book component = otLibrary.getInstance().getDocumentInfo(productId);
            ChapterReader manager;
            if (component == null) {
                manager = null;
            } else {
                manager = component.getManager();
            }

            ManifestItem header;
            if (manager == null) {
                header = null;
            } else {
                header = manager.getHeader(record.GetInt64("component_rowid"));
            }

            if (header != null) {
                return component.openComponentFile(header);
            }
        } else {
            Publication content = this.getContent();
            if (content != null && entry != null) {
                String path = content.resolveItemPath(entry);
                return this.source.OpenFile(path);
            }
        }

        return null;
    }

    /**
     * With a parent and a record entry, delegates to the component product's Book; otherwise it
     * resolves through this book's content, which must be readable.
     */
    public final String resolveFileName(MediaDescriptor entry) {
        if (this.parentBook != null) {
            DatabaseRecord record = ComparableObject.asType(entry, LazyTimedRecord.class);
            if (record != null) {
                return otLibrary.getInstance().getDocumentInfo(record.GetInt64("component_product_id")).resolveFileName(entry);
            }
        }

        return this.getContent().resolveItemPath(entry);
    }

    /**
     * Searches the metadata's resource types for type, ignoring case, and stops at the first
     * match; false without metadata or with an empty list.
     */
    public final boolean hasCategory(String type) {
        BookMetadata metadata = this.getBook();
        IndexedSequence resourceTypes;
        if (metadata != null) {
            resourceTypes = metadata.getResourceType();
        } else {
            resourceTypes = null;
        }

        if (resourceTypes != null && resourceTypes.Length() != 0) {
            boolean found = false;
            int index = 0;
            String current;
            // The update clause runs after each body, so found is tested before the next element
            // is read.
            for (; !found && index < resourceTypes.Length(); found |= type == current || StringUtils.equalsIgnoreCase(type, current), index++) {
                current = (String) resourceTypes.get(index);
            }
            return found;
        }

        return false;
    }
}
