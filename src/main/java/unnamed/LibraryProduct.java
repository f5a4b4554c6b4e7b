/*
 * Wraps one row of the library's product table and serves values derived from it: title, authors,
 * content, cover, files, description, location, category and availability. Static factories load
 * or insert the row, and TableModel builds the shared column schema the constructor needs. Most
 * getters compute a value outside any lock, then publish it under titleLock or resourcesLock only
 * if no other thread got there first. OnLibraryChange and clearCaches empty those caches, and
 * associateAuthors and deleteContent send the change notifications that trigger them. Book-set
 * products pass hiding, refreshing and deletion on to their component products.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance registers itself with HandlerRegistry when constructed. Its cached fields are
 * filled lazily and are only ever reset by OnLibraryChange, clearCaches and deleteContent.
 */
public final class LibraryProduct extends ManagedDataObject implements RelatedContentItem, ManagedDataListener, LibraryChangeListener
{
    /**
     * Built once by TableModel() and shared by every instance. GetTableName reads it directly.
     * That works because the constructor's super call goes through TableName() and TableModel(),
     * so the field is set before any instance exists.
     */
    public static TableBuilder tableModelCache;
    /**
     * Guards the title, cover, description, author, component-name, content and audio-file caches,
     * and the first lookup of locationRecord.
     */
    public final Object titleLock = new Object();
    /**
     * Guards only filesCache, so the file list can be read or reset without waiting on the other
     * caches.
     */
    public final Object resourcesLock = new Object();

    /**
     * Sorted display names built by getAuthorNames from authorsCache. It is reset by author change
     * notifications and by clearCaches.
     */
    public ElementList authorNamesCache;
    /**
     * Author objects from loadAuthors in the query's sort_order order. When the product is
     * unavailable, only authors without a pdb_value are kept.
     */
    public ElementList authorsCache;
    public OtString componentNameCache;
    /**
     * The recent-reading record found by getLocation. Once found it is kept; clearCaches does not
     * reset it.
     */
    public RecentTextLocation locationRecord;
    public RecentTextLocation spareRecord;
    public OtString titleCache;
    /**
     * The first entry of getFiles that is a LibraryEntity. getContent uses its local file to open
     * the book.
     */
    public LibraryEntity audioFileCache = null;
    /**
     * Filled by getContent. It is dropped by change type 11 and by deleteContent, but not by
     * clearCaches.
     */
    public Book contentCache = null;
    public OtString descriptionCache = null;
    /**
     * List of ProductFile rows for this product, guarded by resourcesLock rather than titleLock.
     */
    public ElementList filesCache = null;
    public BookCover coverCache = null;

    /**
     * May be null. The factories and getFiles check it, while several other methods dereference it
     * directly.
     */
    public final otLibrary library;

    public static LibraryProduct get(long productId)
    {
        // Uses the shared library instance; a null instance yields null.
        return loadFrom(productId, otLibrary.getInstance());
    }

    /**
     * Only looks up an existing row and never inserts one. It returns null when the library or its
     * data context is missing, or when no row with this id exists in the product table.
     */
    public static LibraryProduct loadFrom(long productId, otLibrary library)
    {
        if (library != null)
        {
            ManagedDataContext dataContext = library.GetManagedDataContext();
            if (dataContext != null)
            {
                if (dataContext.isObjectAvailable(productId, TableName(), false))
                {
                    return new LibraryProduct(productId, library);
                }
            }
        }

        return null;
    }

    public static LibraryProduct createNew(otLibrary library, long productId, boolean notify)
    {
        if (library != null)
        {
            ManagedDataContext dataContext = library.GetManagedDataContext();
            if (dataContext != null)
            {
                // Inserts an empty row keyed by productId. The object is built only after the
                // insert succeeds, so a returned product always has a backing row.
                if (dataContext.insertObjectRow(productId, null, TableName()))
                {
                    LibraryProduct prod = new LibraryProduct(productId, library);
                    if (notify)
                    {
                        // Announces the new id as change type 9. Any instance already holding this
                        // id reacts in OnLibraryChange by dropping its cover and file caches.
                        library.notifyChanged(new long[]{productId}, 9, true);
                    }
                    return prod;
                }

                otTelemetry.LogExceptionMessage("Could not create new managed data, productId=" + productId);
            }
            else
            {
                otTelemetry.LogExceptionMessage("context is null, productId=" + productId);
            }
        }

        return null;
    }

    public static LibraryProduct getOrCreate(otLibrary library, long productId, boolean notify)
    {
        if (library != null)
        {
            // Tries the existing row first, so calling this twice for one id inserts only once.
            LibraryProduct prod = loadFrom(productId, library);
            if (prod != null)
            {
                return prod;
            }
            else
            {
                prod = createNew(library, productId, notify);
                // The system dictionary is never listed in the library
                if (productId == 21698L)
                {
                    // Stored as 0 and saved at once, so isDisplayedInLibrary, and with it
                    // isVisibleInLibrary, returns false for this product from the start.
                    long displayInLibrary = 0;
                    prod.putInt64AtColumnNamed("display_in_library", displayInLibrary);
                    prod.Save();
                }

                return prod;
            }
        }
        else
        {
            return null;
        }
    }

    public LibraryProduct(long productId, otLibrary library)
    {
        // TableName() here also builds the shared table model if needed. With a null library the
        // object gets a null data context, and methods that query the database then return empty
        // or null results.
        super(productId, TableName(),
                library != null ? library.GetManagedDataContext() : null);
        this.library = library;
        this.authorsCache = null;
        this.authorNamesCache = null;
        this.componentNameCache = null;
        this.locationRecord = null;
        this.spareRecord = null;
        this.titleCache = null;
        // Registers this instance with the shared handler registry right after the fields are
        // reset, so it is already set up before any caller can use it.
        HandlerRegistry.getInstance().register(this);
    }

    public static TableBuilder TableModel()
    {
        // Builds the schema on the first call only; later calls return the same builder.
        if (tableModelCache == null)
        {
            tableModelCache = new TableBuilder("documents_as_products", false);
            SqlColumn titleColumn = new SqlColumn();
            titleColumn.columnName = "title";
            titleColumn.sqlType = 1;
            titleColumn.nullable = true;
            titleColumn.primaryKey = false;
            // This null text is the placeholder title. isVisibleInLibrary hides products with
            // store info whose title still equals it.
            OtString placeholderTitle = new OtString("Fetching info...");
            if (titleColumn.nullText != placeholderTitle)
            {
                titleColumn.nullText = placeholderTitle;
            }
            // appendColumn adds the column that was just filled in and hands back the next one to
            // fill. Each block therefore configures the column returned by the previous call, and
            // the last one, local_file_info_set, is added explicitly afterwards.
            SqlColumn abbreviatedTitleColumn = SchemaHelper.appendColumn(tableModelCache, titleColumn);
            abbreviatedTitleColumn.columnName = "abbreviated_title";
            abbreviatedTitleColumn.sqlType = 1;
            abbreviatedTitleColumn.nullable = true;
            abbreviatedTitleColumn.primaryKey = false;
            SqlColumn autoDownloadColumn = SchemaHelper.appendColumn(tableModelCache, abbreviatedTitleColumn);
            autoDownloadColumn.columnName = "can_auto_download";
            autoDownloadColumn.sqlType = 2;
            autoDownloadColumn.nullable = true;
            autoDownloadColumn.primaryKey = false;
            // can_auto_download defaults to 1, while the two "info set" flags below default to 0.
            // hasStoreInfo and the visibility check read those flags as set only once they are
            // written.
            autoDownloadColumn.setLongValue(1L);
            SqlColumn storeInfoColumn = SchemaHelper.appendColumn(tableModelCache, autoDownloadColumn);
            storeInfoColumn.columnName = "store_info_set";
            storeInfoColumn.sqlType = 2;
            storeInfoColumn.nullable = true;
            storeInfoColumn.primaryKey = false;
            storeInfoColumn.setLongValue(0L);
            SqlColumn localFileInfoColumn = SchemaHelper.appendColumn(tableModelCache, storeInfoColumn);
            localFileInfoColumn.columnName = "local_file_info_set";
            localFileInfoColumn.sqlType = 2;
            localFileInfoColumn.nullable = true;
            localFileInfoColumn.primaryKey = false;
            localFileInfoColumn.setLongValue(0L);
            tableModelCache.addColumn(localFileInfoColumn);
            // user_categories feeds the bit tests in getCategoryLabel, and document_type is read
            // through getDocumentType.
            tableModelCache.addLongColumn(2, 2, 0L, "user_categories");
            tableModelCache.addLongColumn(2, 2, 0L, "document_type");
            tableModelCache.addBoolColumn(0, "display_in_library", true);
            tableModelCache.addBoolColumn(0, "user_hidden", false);
            tableModelCache.addColumn(2, 0, "last_opened");
            tableModelCache.addBoolColumn(2, "owns_product", false);
            TableBuilder table = tableModelCache;
            // The two book-set link columns are added while the builder is at level 2, and the
            // level is set back to 1 once they are in.
            table.setLevel(2);
            table.addColumn(2, 0, "book_set_upgrade_id");
            table.addColumn(2, 0, "parent_bookset_id");
            table.setLevel(1);
        }

        return tableModelCache;
    }

    public static OtString TableName()
    {
        // Goes through TableModel so the name is valid even before any instance exists.
        return TableModel().GetTableName();
    }

    @Override
    public final OtString GetTableName()
    {
        // Reads the static cache without building it. This relies on the constructor having
        // already built it.
        return tableModelCache.GetTableName();
    }

    public final boolean HasVerseData()
    {
        // Loads or reuses the cached Book. Products with no openable content report no verse data.
        Book documentManager = this.getContent();
        return documentManager != null && documentManager.HasVerseData();
    }

    @Override
    public final String GetTitle()
    {
        // Fast path: return a cached title without touching the database.
        synchronized (this.titleLock)
        {
            OtString cachedTitle = this.titleCache;
            if (cachedTitle != null)
            {
                return cachedTitle.value;
            }
        }

        OtString titleObj;
        // Reserved product ids show localized built-in titles
        if (this.GetObjectId() == 21698L)
        {
            titleObj = new OtString(StringResources.localizer.getStringResource("library_system_dictionary"));
        }
        else if (this.GetObjectId() == 21699L)
        {
            titleObj = new OtString(StringResources.localizer.getStringResource("library_morphology"));
        }
        else if (this.GetObjectId() != 21047L && (this.GetObjectId() < 21049L || this.GetObjectId() > 21051L))
        {
            if (this.GetObjectId() != 21048L && (this.GetObjectId() < 21052L || this.GetObjectId() > 21054L))
            {
                titleObj = this.getStringAtColumnNamed("title");
            }
            else
            {
                titleObj = new OtString(StringResources.localizer.getStringResource("library_morphology"));
            }
        }
        else
        {
            titleObj = new OtString(StringResources.localizer.getStringResource("library_search_results"));
        }

        // First writer wins: if another thread cached a title meanwhile, its object is returned
        // instead. A null title leaves the cache empty, so it is re-read on the next call.
        synchronized (this.titleLock)
        {
            if (this.titleCache == null)
            {
                this.titleCache = titleObj;
            }
            else
            {
                titleObj = this.titleCache;
            }
        }

        if (titleObj == null)
        {
            return null;
        }

        try
        {
            return titleObj.value;
        }
        catch (NullPointerException ex)
        {
            otTelemetry.LogExceptionMessage("Result string is null. productId=" + this.GetObjectId());
            otException otEx = new otException();
            otTelemetry.LogException(otEx);
            ex.printStackTrace();
            return null;
        }
    }

    public final String getAbbreviatedTitle()
    {
        OtString abbreviatedTitle = this.getStringAtColumnNamed("abbreviated_title");
        // Null when the column holds no value. GetSubtitle shows this for Bibles.
        return abbreviatedTitle != null ? abbreviatedTitle.value : null;
    }

    @Override
    public final String GetSubtitle()
    {
        // isBible loads the book content, so even the subtitle can open the product's file.
        return this.isBible() ? this.getAbbreviatedTitle() : this.formatAuthors();
    }

    public final ElementList getAuthorNames()
    {
        ElementList authorNames = this.authorNamesCache;
        if (authorNames == null)
        {
            // Names derive from loadAuthors, so a null there (no data context) gives a null list,
            // which is not cached.
            ObjectList authors = this.loadAuthors();
            if (authors != null)
            {
                authorNames = new ElementList(authors.items.size());
                int size = authors.items.size();

                for (int i = 0; i < size; ++i)
                {
                    Author author = (Author) authors.getItem(i);
                    if (author != null)
                    {
                        // The DocumentAuthor row id is the same hash of (author id, product id)
                        // that associateAuthor writes. That lets a per-product display name stored
                        // there override the author's general formatted name.
                        long documentAuthorId = HashUtil.hashLong(author.GetObjectId(),
                                this.GetObjectId());
                        ManagedDataObject documentAuthor = null;
                        // A hash of zero or less is treated as "no relationship row" and skips the
                        // existence check.
                        if (documentAuthorId > 0L && otLibrary.getInstance()
                                .GetManagedDataContext().isObjectAvailable(documentAuthorId,
                                        DocumentAuthor.TableName(), false))
                        {
                            documentAuthor = new DocumentAuthor(documentAuthorId);
                        }

                        OtString authorNameObj = null;
                        if (documentAuthor != null)
                        {
                            authorNameObj = documentAuthor.getStringAtColumnNamed("display_name");
                        }

                        if (authorNameObj == null)
                        {
                            authorNameObj = author.formatName();
                        }

                        OtString authorName = new OtString(authorNameObj.value);
                        // Empty names are dropped and repeated names kept once, so two authors
                        // formatted alike appear a single time.
                        if (authorName.value.length() > 0 && !authorNames.containsItem(authorName))
                        {
                            authorNames.add(authorName);
                        }
                    }
                }

                // Sorting here replaces the sort_order ordering that loadAuthors produced, so
                // display order is the list's default order.
                authorNames.sortByDefault();
            }

            // Publishes with first-writer-wins under titleLock, matching the other caches.
            synchronized (this.titleLock)
            {
                if (this.authorNamesCache == null)
                {
                    this.authorNamesCache = authorNames;
                }
                else
                {
                    authorNames = this.authorNamesCache;
                }
            }

            return authorNames;
        }
        else
        {
            return authorNames;
        }
    }

    public final String formatAuthors()
    {
        // Example of the joining rules below: [A] gives "by A"; [A, B] gives "by A and B"; [A, B,
        // C] gives "by A; B; and C". Empty names are skipped but still occupy their index, so they
        // can shift which separator the next name gets.
        ObjectList authorNameList = this.getAuthorNames();
        if (authorNameList != null && authorNameList.items.size() > 0)
        {
            MutableText authorName = new MutableText("by ");

            for (int i = 0; i < authorNameList.items.size(); ++i)
            {
                OtString name = (OtString) authorNameList.getItem(i);
                if (name != null && name.value.length() > 0)
                {
                    // Any name after the first that is not last gets "; ". The last name gets ";
                    // and " when there are more than two names, and " and " when there are exactly
                    // two.
                    if (i > 0 && i < authorNameList.items.size() - 1)
                    {
                        authorName.appendString("; ");
                    }
                    else if (i > 0 && authorNameList.items.size() > 2)
                    {
                        authorName.appendString("; and ");
                    }
                    else if (i > 0)
                    {
                        authorName.appendString(" and ");
                    }

                    authorName.appendOTString(name);
                }
            }

            return authorName.buffer.toString();
        }
        else
        {
            return null;
        }
    }

    public final ObjectList loadAuthors()
    {
        ElementList authors = this.authorsCache;
        // Returns the cached list, or null when nothing is cached and there is no data context.
        if (authors == null && this.mManagedDataContext != null)
        {
            Object[] queryArgs = new Object[9];
            // Each pair lookup supplies the link-table name and the column names joining two
            // tables. They fill the placeholders in order: %1 link table, %2 author table, %3 link
            // column to authors, %4 document-author table, %5 and %6 its author and product
            // columns, %7 link column to products, %8 this id, %9 the sort column.
            SortSpec authorsColumns = ((TableRegistry) otLibrary.dataModelHolder.get())
                    .findPairFor(Author.TableName(), TableName());
            SortSpec sortOrderColumns = ((TableRegistry) otLibrary.dataModelHolder.get())
                    .findPairFor(DocumentAuthor.TableName(), Author.TableName());
            SortSpec documentColumns = ((TableRegistry) otLibrary.dataModelHolder.get())
                    .findPairFor(DocumentAuthor.TableName(), TableName());
            queryArgs[0] = authorsColumns.name;
            queryArgs[1] = Author.TableName().value;
            queryArgs[2] = authorsColumns.primarySortColumn;
            queryArgs[3] = DocumentAuthor.TableName().value;
            queryArgs[4] = sortOrderColumns.primarySortColumn;
            queryArgs[5] = documentColumns.primarySortColumn;
            queryArgs[6] = authorsColumns.secondarySortColumn;
            queryArgs[7] = this.GetObjectId();
            queryArgs[8] = "sort_order";
            // Left joins keep authors that have no DocumentAuthor row. Ordering is by that row's
            // sort_order, then its id, which is how display-seq values stored by associateAuthor
            // take effect.
            OtString authorSql = OtString.format("SELECT authors.id FROM %1$s authorsDocs LEFT JOIN %2$s authors ON authors.id = authorsDocs.%3$s                                                        LEFT JOIN %4$s docAuthors ON docAuthors.%5$s = authorsDocs.%3$s AND docAuthors.%6$s = authorsDocs.%7$s                                                        WHERE authorsDocs.%7$s = %8$d ORDER BY docAuthors.%9$s, docAuthors.id",
                    queryArgs);
            ElementList bestAuthors = new ElementList();
            ElementList authorsWithoutPdb = new ElementList();
            // Read once before the scan. It can itself query files or load content, so it is not
            // repeated per row.
            boolean available = this.isAvailable();
            SqliteRowReader reader = this.mManagedDataContext.database.executeQuery(authorSql);

            try
            {
                while (reader != null && reader.hasRow())
                {
                    long authorId = reader.readLong(0);
                    ManagedDataObject author = new Author(authorId, this.library);
                    OtString authorFirstName = author.getStringAtColumnNamed("first_name");
                    OtString authorLastName = author.getStringAtColumnNamed("last_name");
                    // Any author with a pdb_value goes to bestAuthors only. When the product is
                    // unavailable such authors are therefore absent from the result.
                    if (author.getStringAtColumnNamed("pdb_value") != null)
                    {
                        bestAuthors.add(author);
                        continue;
                    }

                    // For unavailable products, only authors with a non-empty first and last name,
                    // neither equal to the text "null", are kept.
                    if (!available && authorFirstName != null && authorFirstName.value.length() > 0
                            && authorLastName != null && authorLastName.value.length() > 0
                            && !authorFirstName.equalsWithCase("null", false)
                            && !authorLastName.equalsWithCase("null", false))
                    {
                        authorsWithoutPdb.add(author);
                    }
                }
            }
            catch (Throwable e)
            {
                reader.Dispose();
                throw e;
            }

            if (reader != null)
            {
                reader.Dispose();
            }

            // Available products use authors with a pdb_value; unavailable ones use the name-only
            // list built above.
            ElementList result = bestAuthors;
            if (!available)
            {
                result = authorsWithoutPdb;
            }

            synchronized (this.titleLock)
            {
                if (this.authorsCache == null)
                {
                    this.authorsCache = result;
                }
                else
                {
                    result = this.authorsCache;
                }
            }

            return result;
        }
        else
        {
            return authors;
        }
    }

    public final int getBookSetKind()
    {
        long upgradeId = this.getInt64AtColumnNamed("book_set_upgrade_id");
        // A positive upgrade id takes priority over the document type and yields kind 8.
        if (upgradeId > 0L)
        {
            return 8;
        }
        else
        {
            switch (this.getDocumentType())
            {
                case 2:
                case 6:
                case 7:
                case 8:
                    return 0;
                case 3:
                    return 5;
                case 4:
                    return 6;
                case 5:
                    return 7;
                default:
                    // Only products outside the listed document types look at their parent book
                    // set. The kind then comes from this product's role in that set. For example,
                    // parent_bookset_id 500 with a component role of 3 returns 3, while a missing
                    // component or any role outside 1 to 4 returns 0.
                    long parentId = this.getInt64AtColumnNamed("parent_bookset_id");
                    if (parentId > 0L)
                    {
                        long componentProductId = this.GetObjectId();
                        Cache tableInfo = CollectionComponent.TABLE_INFO;
                        CollectionComponent component = CollectionComponent
                                .findOrCreate(otLibrary.getInstance(), parentId, componentProductId);
                        int componentRole = 0;
                        if (component != null)
                        {
                            componentRole = component.getRole();
                        }

                        switch (componentRole)
                        {
                            case 1:
                                return 1;
                            case 2:
                                return 2;
                            case 3:
                                return 3;
                            case 4:
                                return 4;
                            default:
                                return 0;
                        }
                    }
                    else
                    {
                        return 0;
                    }
            }
        }
    }

    public final Book getContent()
    {
        // Document type 4 never has content of its own, and the result is not cached.
        if (this.getDocumentType() == 4)
        {
            return null;
        }
        else
        {
            Book result;
            synchronized (this.titleLock)
            {
                result = this.contentCache;
            }

            if (result == null)
            {
                Book localContent = null;
                // For type 3, a Book is assembled over the book-set entry from the library's
                // collections. That happens only when its component database file can be found;
                // otherwise the result stays null.
                if (this.getDocumentType() == 3)
                {
                    ProductComponents bookSet = (ProductComponents) this.library.getCollections()
                            .getValue(this.GetObjectId());
                    if (bookSet != null)
                    {
                        if (BookSetManager.getInstance().getComponentDatabaseFile(bookSet, false) != null)
                        {
                            localContent = new Book();
                            localContent.lock = new Object();
                            localContent.parentBook = bookSet;
                            // Manager and content objects are created on first use through the two
                            // deferred factories, after init runs.
                            localContent.managerRef = new Cache(new DeferredObjectFactory(localContent, 4));
                            localContent.contentRef = new Cache(new DeferredObjectFactory(localContent, 5));
                            localContent.init();
                        }
                        result = localContent;
                    }
                }
                else
                {
                    // Other types open the local file of the first LibraryEntity file. A missing
                    // file or entity leaves the result null.
                    ProductFile product = this.getAudioFile();
                    if (product != null)
                    {
                        FileEntry fileEntry = product.getLocalFile();
                        if (fileEntry != null)
                        {
                            localContent = Book.create(fileEntry);
                        }
                    }
                    result = localContent;
                }

                // Null results are not cached, so a product whose file appears later is picked up
                // on the next call.
                if (result != null)
                {
                    synchronized (this.titleLock)
                    {
                        if (this.contentCache == null)
                        {
                            this.contentCache = result;
                        }
                        else
                        {
                            result = this.contentCache;
                        }
                    }

                    return result;
                }
            }

            return result;
        }
    }

    public final OtString getDescription()
    {
        OtString copyright = this.descriptionCache;
        // Only available products get a description; otherwise the cached value, usually null, is
        // returned without loading content.
        if (copyright == null && this.isAvailable())
        {
            Book content = this.getContent();
            if (content != null)
            {
                BookMetadata meta = content.getBook();
                if (meta != null)
                {
                    copyright = new OtString(meta.getCopyright());
                }
                else
                {
                    copyright = null;
                }

                if (copyright != null && copyright.value.length() > 0)
                {
                    // The text is converted, then each of the three spellings of a line-break tag
                    // becomes a newline. For example "A<br/>B" becomes "A" and "B" on two lines.
                    OtString html = KeyConverter.convert(copyright, null);
                    MutableText text = new MutableText(html);
                    text.replaceAll2("<br>", "\n", false);
                    text.replaceAll2("<br/>", "\n", false);
                    text.replaceAll2("<br />", "\n", false);
                    copyright = new OtString(text);
                }

                // A null description is not cached, because assigning null to an empty cache
                // leaves it empty.
                synchronized (this.titleLock)
                {
                    if (this.descriptionCache == null)
                    {
                        this.descriptionCache = copyright;
                    }
                    else
                    {
                        copyright = this.descriptionCache;
                    }
                }

                return copyright;
            }
        }

        return copyright;
    }

    public final otImage getCoverImage()
    {
        // A cached cover is returned as its image without any file access.
        synchronized (this.titleLock)
        {
            BookCover existingCover = this.coverCache;
            if (existingCover != null)
            {
                return existingCover.getImage();
            }
        }

        // Order of sources: a dedicated cover file, then an image inside the book, then a generic
        // cover chosen by category label.
        FileEntry2 source = BookCover.getCoverFile(this);
        otImage image = null;
        BookCover cover;
        if (source != null)
        {
            this.GetObjectId();
            cover = new BookCover(source);
        }
        else
        {
            cover = null;
        }

        if (cover == null)
        {
            cover = null;
        }

        if (cover == null)
        {
            Book documentManager = this.getContent();
            otImage defaultImage;
            if (documentManager != null)
            {
                defaultImage = documentManager.coverImage;
                if (defaultImage == null)
                {
                    // Well-known cover file names are tried in this order inside the book's
                    // source. The first one that opens and decodes wins and is stored on the Book,
                    // so later calls reuse it.
                    ObjectList2 defaultCoverImages = new ObjectList2(String.class);
                    defaultCoverImages.addItem("ot_cover_image.jpg");
                    defaultCoverImages.addItem("ot_cover_image.jpeg");
                    defaultCoverImages.addItem("ot_cover_image.png");
                    defaultCoverImages.addItem("cover.jpg");
                    defaultCoverImages.addItem("cover.png");
                    defaultCoverImages.addItem("OEBPS/Images/cover-image.jpg");

                    for (int i = 0; i < defaultCoverImages.items.size(); ++i)
                    {
                        try
                        {
                            String defaultCoverFileName = (String) defaultCoverImages.get(i);
                            SourceBackedSettings contentSource = documentManager.source;
                            SeekableFile coverStream = contentSource == null ? null :
                                    contentSource.OpenFile(defaultCoverFileName);
                            if (coverStream != null)
                            {
                                try
                                {
                                    // The stream is decoded with the book's DRM key and closed on
                                    // both paths.
                                    documentManager.coverImage = otImage.ImageFromEncryption(
                                            coverStream, documentManager.getDrmKey());
                                }
                                catch (Throwable e)
                                {
                                    coverStream.Dispose();
                                    throw e;
                                }
                            }

                            if (coverStream != null)
                            {
                                coverStream.Dispose();
                            }
                        }
                        catch (otException defaultCoverEx)
                        {
                        }

                        if (documentManager.coverImage != null)
                        {
                            break;
                        }
                    }

                    // Fall back to the cover entry of the publication manifest
                    if (documentManager.coverImage == null)
                    {
                        Publication publication = documentManager.getContent();
                        MediaDescriptor coverItem;
                        if (publication != null)
                        {
                            coverItem = publication.getItem("cover-image");
                        }
                        else
                        {
                            coverItem = null;
                        }

                        String mediaType;
                        if (coverItem == null)
                        {
                            mediaType = null;
                        }
                        else
                        {
                            mediaType = coverItem.GetMediaType();
                        }

                        // The "cover" manifest item is used when "cover-image" is missing, has no
                        // media type, or has a media type not matching "^image". For example, a
                        // cover-image item typed "application/xhtml+xml" falls through to "cover".
                        if (publication != null && (coverItem == null || mediaType == null
                                || !RegexMatcher.matches(mediaType, "^image")))
                        {
                            coverItem = publication.getItem("cover");
                        }

                        if (coverItem != null)
                        {
                            try
                            {
                                SeekableFile coverStream = documentManager.openComponentFile(coverItem);
                                if (coverStream != null)
                                {
                                    try
                                    {
                                        documentManager.coverImage = otImage
                                                .ImageFromEncryption(coverStream,
                                                        documentManager.getDrmKey());
                                    }
                                    catch (Throwable e)
                                    {
                                        coverStream.Dispose();
                                        throw e;
                                    }
                                }

                                if (coverStream != null)
                                {
                                    coverStream.Dispose();
                                }
                            }
                            catch (otException ex)
                            {
                                Object[] messageArgs = new Object[1];
                                otLogger logger = otLogger.Instance();
                                messageArgs[0] = ex.GetErrorMessage();
                                // A failure here is logged and leaves the Book without a cover
                                // image, so the category default below is used.
                                logger.LogError(String.format("%1$s", messageArgs));
                            }
                        }
                    }

                    defaultImage = documentManager.coverImage;
                }
            }
            else
            {
                defaultImage = null;
            }

            if (defaultImage != null)
            {
                this.GetObjectId();
                cover = new BookCover(defaultImage);
            }
        }

        if (cover == null)
        {
            long productId = this.GetObjectId();
            // The category label picks a generic cover. Unavailable products get the "missing"
            // label.
            cover = BookCover.getCover(this.getCategoryLabel(), productId);
        }

        synchronized (this.titleLock)
        {
            // Keeps an existing cover if another thread cached one first, and returns that cover's
            // image. When no source produced a cover, null is returned and nothing is cached.
            if (this.coverCache == null && cover != null)
            {
                this.coverCache = cover;
            }

            BookCover existingCover = this.coverCache;
            if (existingCover != null)
            {
                image = existingCover.getImage();
            }
        }

        return image;
    }

    public final boolean isDrmRestricted()
    {
        // Asks the shared DRM manager about this product id.
        return DRMManager.getInstance().isUnlicensed(this.GetObjectId());
    }

    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs args)
    {
        final int changeType = args.changeType;
        // Change types 1 and 3 clear every cache whatever ids they carry. All other types act only
        // when this product's id is in the event.
        if (changeType != 1 && changeType != 3)
        {
            Long id = this.GetObjectId();
            if (args.productIds.set.contains(id))
            {
                // Types 9, 11 and 21, and also 14 and 15 through the switch below, clear the cover
                // and file caches. Type 11 also drops content and audio file; the others clear the
                // loaded Book's own caches. For example, type 14 skips the 24 and 28/31 tests,
                // breaks out of the switch, and reaches that clearing path.
                if (changeType != 9 && changeType != 11 && changeType != 21)
                {
                    // Type 24 affects only the cover.
                    if (changeType == 24)
                    {
                        synchronized (this.titleLock)
                        {
                            this.coverCache = null;
                        }

                        return;
                    }

                    // Types 28 and 31 drop all cached values, the same as types 1 and 3.
                    if (changeType == 28 || changeType == 31)
                    {
                        this.clearCaches();
                        return;
                    }

                    switch (changeType)
                    {
                        case 14:
                        case 15:
                            break;
                        // Types 16 and 17 are sent when authors are associated or deassociated, so
                        // only the author lists are rebuilt.
                        case 16:
                        case 17:
                            synchronized (this.titleLock)
                            {
                                this.authorNamesCache = null;
                                this.authorsCache = null;
                            }

                            return;
                        default:
                            return;
                    }
                }

                synchronized (this.titleLock)
                {
                    this.coverCache = null;
                }

                synchronized (this.resourcesLock)
                {
                    this.filesCache = null;
                }

                // Type 11 is sent by deleteContent after removing files, so the Book and audio
                // file must be opened again.
                if (changeType == 11)
                {
                    this.contentCache = null;
                    this.audioFileCache = null;
                    return;
                }

                Book content = this.contentCache;
                if (content != null)
                {
                    content.clearCaches();
                    return;
                }
            }

            return;
        }

        this.clearCaches();
    }

    public final void clearCaches()
    {
        // Content, audio file and location record are not reset here. Their caches survive a full
        // clear and are dropped only by change type 11 or deleteContent.
        synchronized (this.titleLock)
        {
            this.titleCache = null;
            this.coverCache = null;
            this.descriptionCache = null;
            this.authorNamesCache = null;
            this.authorsCache = null;
            this.componentNameCache = null;
        }

        synchronized (this.resourcesLock)
        {
            this.filesCache = null;
        }
    }

    public final LibraryEntity getAudioFile()
    {
        LibraryEntity result;
        synchronized (this.titleLock)
        {
            result = this.audioFileCache;
        }

        if (result == null)
        {
            // getFiles never returns null, so an empty list simply leaves the result null. A null
            // result is not cached and is looked up again next time.
            ObjectList files = this.getFiles();
            if (files.items.size() > 0)
            {
                for (int i = 0; i < files.items.size(); ++i)
                {
                    // The first LibraryEntity in file-list order wins.
                    ProductFile file = (ProductFile) files.getItem(i);
                    if (file instanceof LibraryEntity)
                    {
                        result = (LibraryEntity) file;
                        break;
                    }
                }
            }

            synchronized (this.titleLock)
            {
                if (this.audioFileCache == null)
                {
                    this.audioFileCache = result;
                }
                else
                {
                    result = this.audioFileCache;
                }
            }

            return result;
        }
        else
        {
            return result;
        }
    }

    public final int getDocumentType()
    {
        // The stored 64-bit value is narrowed to int.
        return (int) this.getInt64AtColumnNamed("document_type");
    }

    public final ProductFile findFile(int fileType)
    {
        ObjectList files = this.getFiles();
        // Linear scan that returns the first file whose file_type matches, or null. getFiles never
        // adds null entries.
        for (int i = 0; i < files.items.size(); ++i)
        {
            ProductFile file = (ProductFile) files.getItem(i);
            if ((int) file.getInt64AtColumnNamed("file_type") == fileType)
            {
                return file;
            }
        }

        return null;
    }

    public final ObjectList getFiles()
    {
        synchronized (this.resourcesLock)
        {
            // Returns the cached list, even when it is empty.
            ElementList cachedFiles = this.filesCache;
            if (cachedFiles != null)
            {
                return cachedFiles;
            }
        }

        ElementList files = new ElementList();
        // Without a library or data context an empty list is returned and not cached.
        if (this.library != null && this.mManagedDataContext != null)
        {
            SelectQuery query = new SelectQuery();
            query.setTableName(ProductFile.TableName());
            String restriction = String.format("%1$s = ?", "product_id");
            // Selects ProductFile ids whose product_id equals this id, bound as a parameter.
            query.whereClause = new WhereClause(restriction, ItemList.fromId(this.GetObjectId()));
            this.mManagedDataContext.beginTransaction();
            for (LongValue fileId : (ArrayList<LongValue>) this.mManagedDataContext.queryIuids(query, false).items)
            {
                // Each id is resolved through the library; ids it cannot resolve are left out.
                ProductFile file = this.library.getFileById(fileId.value);
                if (file != null)
                {
                    files.add(file);
                }
            }
            this.mManagedDataContext.endTransaction();

            synchronized (this.resourcesLock)
            {
                // Unlike the other caches this simply overwrites, so a concurrent reader may keep
                // an older list until the next call.
                this.filesCache = files;
            }

            return files;
        }
        else
        {
            return files;
        }
    }

    public final ReadingLocation getLocation()
    {
        // The record is looked up only while none is held, so a failed lookup is retried on each
        // call.
        if (this.locationRecord == null)
        {
            synchronized (this.titleLock)
            {
                this.locationRecord = RecentTextLocation.findForObject(this);
            }
        }

        ManagedDataObject record = this.locationRecord;
        otEPubWordLocation textLocation = null;
        // A record for another product is ignored and null is returned.
        if (record != null && record.getInt64AtColumnNamed("product_id") == this.GetObjectId())
        {
            int book = (int) this.locationRecord.getInt64AtColumnNamed("book");
            int chapter = (int) this.locationRecord.getInt64AtColumnNamed("chapter");
            int verse = (int) this.locationRecord.getInt64AtColumnNamed("verse");
            long blockId = this.locationRecord.getInt64AtColumnNamed("block_id");
            long wordId = this.locationRecord.getInt64AtColumnNamed("word_id");
            // A positive block id gives a word position inside the text.
            if (blockId > 0L)
            {
                textLocation = otEPubWordLocation
                        .create(this.GetObjectId(), blockId, wordId);
            }

            // A positive book number yields a verse location that carries the word position when
            // there is one. Otherwise only the word position is returned. For example book 0,
            // block 12, word 3 returns just the word location, and book 0 with block 0 returns
            // null.
            if (book > 0)
            {
                otVerseLocation loc = new otVerseLocation(this.GetObjectId(), book, chapter, 0L, verse);
                if (textLocation != null)
                {
                    loc.setWordLocation(textLocation);
                }
                return loc;
            }

            return textLocation;
        }
        else
        {
            return null;
        }
    }

    public final OtString getComponentName()
    {
        OtString result;
        synchronized (this.titleLock)
        {
            result = this.componentNameCache;
        }

        if (result == null)
        {
            // The library must be non-null here. The lookup runs inside a data-context
            // transaction.
            this.library.GetManagedDataContext().beginTransaction();
            ObjectList publisherIds = this.library
                    .GetAssociatedObjectIds(this,
                            PublisherRecord.TableModel().GetTableName(), 0);
            if (publisherIds != null && publisherIds.items.size() > 0)
            {
                // Only the first associated publisher is used, and its "name" column becomes the
                // result.
                LongValue publisherId = (LongValue) publisherIds.getItem(0L);
                ManagedDataObject publisher = new PublisherRecord(publisherId.value,
                        this.library);
                result = new OtString(publisher.getStringAtColumnNamed("name"));
            }
            else
            {
                // An empty string is cached when there is no publisher, so the lookup is not
                // repeated.
                result = new OtString("");
            }

            this.library.GetManagedDataContext().endTransaction();
            synchronized (this.titleLock)
            {
                if (this.componentNameCache == null)
                {
                    this.componentNameCache = result;
                }
                else
                {
                    result = this.componentNameCache;
                }
            }

            return result;
        }
        else
        {
            return result;
        }
    }

    public final OtString getCategoryLabel()
    {
        if (!this.isAvailable())
        {
            // Unavailable products always get "missing", whatever their category bits.
            return new OtString("missing");
        }
        else
        {
            long categories = this.getInt64AtColumnNamed("user_categories");
            OtString categoryLabel;
            if (categories != 0L)
            {
                // Bits are tested in a fixed priority. For example, categories 5 (bits 1 and 4)
                // gives "dictionary", because that test comes before the bible test. Zero, or bits
                // matching no test, fall through to "ebook".
                if ((2L & categories) != 0L || (512L & categories) != 0L ||
                        (4096L & categories) != 0L)
                {
                    categoryLabel = new OtString("commentary");
                }
                else if ((4L & categories) != 0L)
                {
                    categoryLabel = new OtString("dictionary");
                }
                else if ((2048L & categories) != 0L)
                {
                    categoryLabel = new OtString("original language");
                }
                else if ((1L & categories) != 0L)
                {
                    categoryLabel = new OtString("bible");
                }
                else if ((32L & categories) != 0L || (8192L & categories) != 0L)
                {
                    categoryLabel = new OtString("devotional");
                }
                else if ((16L & categories) != 0L || (64L & categories) != 0L)
                {
                    categoryLabel = new OtString("cross ref");
                }
                else if ((65536L & categories) != 0L)
                {
                    categoryLabel = new OtString("image");
                }
                else if ((128L & categories) != 0L)
                {
                    categoryLabel = new OtString("map");
                }
                else if ((32768L & categories) != 0L)
                {
                    categoryLabel = new OtString("video");
                }
                else
                {
                    categoryLabel = null;
                }
            }
            else
            {
                categoryLabel = null;
            }

            return categoryLabel == null ? new OtString("ebook") : categoryLabel;
        }
    }

    public final long getBuildTimestamp()
    {
        long result = 0L;
        Book content = this.getContent();
        if (content != null)
        {
            try
            {
                // The book's revision is the timestamp. A failure is logged and gives 0.
                result = content.getRevision();
            }
            catch (otException ex)
            {
                otLogger.Instance().LogError("Failed to get Build timestamp");
                result = 0L;
            }
        }

        // Document type 7 replaces that value with the video metadata's build_timestamp when the
        // video file opens.
        if (this.getDocumentType() == 7)
        {
            long productId = this.GetObjectId();
            CollectionsDao videoFile = this.library.openVideoFile(productId);
            if (videoFile != null)
            {
                result = VideoMetadataRecord.getMetadataLong(videoFile, "build_timestamp");
            }
        }

        return result;
    }

    public final long getBuildDate()
    {
        int documentType = this.getDocumentType();
        // For type 1 the date comes from the first LibraryEntity's local file.
        if (documentType == 1)
        {
            ProductFile firstEntity = this.getAudioFile();
            ComparableObject packageOwner = null;
            FileEntry databaseFile;
            if (firstEntity == null)
            {
                databaseFile = null;
            }
            else
            {
                databaseFile = firstEntity.getLocalFile();
            }

            if (databaseFile != null)
            {
                StorageFolder likeDirectory = databaseFile.getParentFolder();
                // A pending "<id>.update" file beside the database suppresses the date. For
                // example, product 42 looks for "42.update" and returns 0 if it exists.
                String updateFileName = String
                        .format("%1$d.update", Long.valueOf(this.GetObjectId()));
                if (((FileDirectory) likeDirectory).getFile(updateFileName) == null)
                {
                    // A database-backed file is parsed for its package metadata, and when no
                    // package is found 0 is returned without trying the content revision. Other
                    // file kinds fall back to the Book's revision.
                    DatabaseStore database = ComparableObject.asType(databaseFile, DatabaseStore.class);
                    if (database != null)
                    {
                        Publication publication = EpubParser.getPackageOrNull(new ZipMemoryFile(database));
                        if (publication != null)
                        {
                            packageOwner = publication.owner;
                        }

                        if (packageOwner != null)
                        {
                            return ((BookMetadata) packageOwner).getBuildTimeStamp();
                        }
                    }
                    else
                    {
                        Book content = this.getContent();
                        if (content != null)
                        {
                            return content.getRevision();
                        }
                    }
                }
            }
        }
        else
        {
            otLibrary library = this.library;
            if (documentType == 2)
            {
                ProductModel previewModel = ComparableObject
                        .asType(library.openPreviewFile(this.GetObjectId()), ProductModel.class);
                if (previewModel != null)
                {
                    // Type 2 reads "BuildDate" from the preview file's metadata.
                    return MetadataRecord.getValue(previewModel, "BuildDate");
                }
            }
            else if (documentType == 7)
            {
                CollectionsDao videoFile = library.openVideoFile(this.GetObjectId());
                if (videoFile != null)
                {
                    return VideoMetadataRecord.getMetadataLong(videoFile, "build_timestamp");
                }
            }
        }

        // Any other type, or any missing file along the way, gives 0.
        return 0L;
    }

    public final boolean isAvailable()
    {
        int documentType = this.getDocumentType();
        BookComponentStore bookSetContent = null;
        LibraryProduct mainComponent = null;
        if (documentType == 3)
        {
            Book documentManager = this.getContent();
            if (documentManager != null)
            {
                bookSetContent = ComparableObject.asType(documentManager.getManager(), BookComponentStore.class);
            }

            // Type 3 is available once its component store reports at least one component.
            if (bookSetContent != null && bookSetContent.countComponents() >= 1)
            {
                return true;
            }
        }
        else
        {
            if (this.getDocumentType() == 8)
            {
                return true;
            }

            if (this.getDocumentType() == 4)
            {
                otLibrary library = otLibrary.getInstance();
                // The query lists component products of this collection that own a file of type 5.
                // Placeholders map to the component table, product table, the two link columns,
                // this collection id, the file table, its product and type columns, and the type
                // value.
                Object[] queryArgs = new Object[9];
                long collectionId = this.GetObjectId();
                OtString componentTable = CollectionComponent.TableName();
                OtString productTable = TableName();
                Long boxedCollectionId = collectionId;
                OtString fileTable = ProductFile.TableName();
                Integer fileType = 5;
                queryArgs[0] = componentTable.value;
                queryArgs[1] = productTable.value;
                queryArgs[2] = "component_product_id";
                queryArgs[3] = "collection_product_id";
                queryArgs[4] = boxedCollectionId;
                queryArgs[5] = fileTable.value;
                queryArgs[6] = "product_id";
                queryArgs[7] = "file_type";
                queryArgs[8] = fileType;
                String query = String.format("SELECT %2$s.id FROM %1$s INNER JOIN %2$s ON %1$s.%3$s = %2$s.id                                     WHERE %4$s = %5$d AND EXISTS                                     (SELECT id FROM %6$s WHERE %7$s = %1$s.%3$s AND %8$s = %9$d)",
                        queryArgs);
                SqliteRowReader reader = library.GetManagedDataContext().database.rawQueryString(query);
                int freeCount = 0;
                try
                {
                    while (reader != null && reader.hasRow())
                    {
                        // Each listed component counts only if its license says it can be opened.
                        // At least one such component makes the collection available.
                        LibraryProduct component = library.getDocument(reader.readLong(0));
                        if (component != null && component.getLicense().canOpen())
                        {
                            ++freeCount;
                        }
                    }
                }
                catch (Throwable e)
                {
                    reader.Dispose();
                    throw e;
                }

                if (reader != null)
                {
                    reader.Dispose();
                }

                return freeCount > 0;
            }

            if (this.getDocumentType() == 5)
            {
                long collectionId = this.GetObjectId();
                ProductComponents components = this.library.getCollection(collectionId);
                LibraryProduct child;
                if (components == null)
                {
                    child = null;
                }
                else
                {
                    // Type 5 needs both its role-4 and its role-3 components present and
                    // available. The check recurses into each.
                    child = components.getComponentProduct(4);
                }

                if (components != null)
                {
                    mainComponent = components.getComponentProduct(3);
                }

                if (child != null && child.isAvailable() && mainComponent != null &&
                        mainComponent.isAvailable())
                {
                    return true;
                }
            }
            else if (this.getAudioFile() != null || this.findFile(6) != null ||
                    this.findFile(7) != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Records whether the product's local file info is set; a product marked unavailable stays in
     * the library only through its store info.
     */
    public final void setAvailable(boolean available)
    {
        this.putInt64AtColumnNamed("local_file_info_set", available ? 1L : 0L);
        // Saved immediately, unlike setDocumentType and setTitle, which only put the value.
        this.Save();
    }

    public final boolean hasDrmViolation()
    {
        Book documentManager = this.getContent();
        if (documentManager == null)
        {
            return false;
        }
        else
        {
            BookMetadata bookMetaData;

            try
            {
                // A metadata failure is logged and counts as no violation.
                bookMetaData = documentManager.getBook();
            }
            catch (otException ex)
            {
                otLogger.Instance().LogError("Failed to get DRM Violation Action");
                bookMetaData = null;
            }

            // Only a positive violation action counts; missing metadata gives 0.
            return (bookMetaData != null ? bookMetaData.getDrmViolationAction() : 0) > 0;
        }
    }

    public final boolean ownsProduct()
    {
        return this.getInt64AtColumnNamed("owns_product") != 0L;
    }

    public final boolean hasStoreInfo()
    {
        // Only a positive value counts here, while ownsProduct treats any nonzero value as true.
        return this.getInt64AtColumnNamed("store_info_set") > 0L;
    }

    public final boolean isVisibleInLibrary()
    {
        String title = this.GetTitle();
        // A product with store info whose title still equals the placeholder, compared ignoring
        // case, is hidden until real info arrives.
        if (this.hasStoreInfo() && title != null && (
                "Fetching info..." == title || StringUtils
                        .equalsIgnoreCase("Fetching info...", title)))
        {
            return false;
        }
        else
        {
            // Otherwise it must be marked for display, have store info or local file info, and not
            // be hidden by the user. For example display 1, store 0, local 1, hidden 0 is visible.
            return this.isDisplayedInLibrary() && (this.hasStoreInfo() || this
                    .getInt64AtColumnNamed("local_file_info_set") != 0L) &&
                    !this.isUserHidden();
        }
    }

    public final boolean isUserHidden()
    {
        return this.getInt64AtColumnNamed("user_hidden") != 0L;
    }

    public final boolean isFavorite()
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        long productId = this.GetObjectId();
        // Membership in the update manager's id set is read under that manager's lock.
        synchronized (updateManager.lock)
        {
            ObjectSet favorites = updateManager.settings;
            Long boxedId = productId;
            return favorites.contains(boxedId);
        }
    }

    public final boolean isDisplayedInLibrary()
    {
        return this.getInt64AtColumnNamed("display_in_library") != 0L;
    }

    public final DrmItemState getLicense()
    {
        // A new license state is built on every call.
        return new DrmItemState(this, this.library);
    }

    public final void associateAuthors(IndexedSequence authors)
    {
        if (authors != null)
        {
            // Every currently associated author is detached first. Each successful detach sends
            // change type 17, which makes OnLibraryChange drop the author caches.
            Iterator iterator = this.loadAuthors().items.iterator();

            while (iterator.hasNext())
            {
                ManagedDataObject existingAuthor = (Author) iterator.next();
                if (existingAuthor != null)
                {
                    ManagedDataContext dataContext = this.mManagedDataContext;
                    if (dataContext != null)
                    {
                        otLibrary library = this.library;
                        if (library == null)
                        {
                            continue;
                        }

                        dataContext.beginTransaction();
                        boolean deassociated = library
                                .DeassociateManagedDataObjects(this, existingAuthor);
                        this.mManagedDataContext.endTransaction();
                        if (deassociated)
                        {
                            library.notifyChanged(new long[]{this.GetObjectId(),
                                        existingAuthor.GetObjectId()}, 17, true);
                        }
                    }
                }
            }

            for (StringPair authorNodeInfo : (Iterable<StringPair>) authors)
            {
                OtString name = authorNodeInfo.second;
                // Pairs carry the display name in second. Empty names and "--" are skipped.
                if (name != null && name.value.length() > 0 && !name.equalsWithCase("--", true))
                {
                    TableBuilder authorTable = Author.tableModel;
                    otLibrary sharedLibrary = otLibrary.getInstance();
                    Author author;
                    // Look up an author whose stored name matches in any of the usual orders
                    if (sharedLibrary != null)
                    {
                        // Matches the stored pdb_value, or trimmed name columns as "first last",
                        // "last, first" or "last, first.". The doubled percent signs leave a
                        // literal %s for SQLite's printf, and the same name is bound to all four
                        // placeholders.
                        OtString authorQuery = OtString.format("SELECT id FROM %1$s WHERE %2$s = ? OR printf('%%s %%s', trim(%3$s), trim(%4$s)) = ? OR printf('%%s, %%s', trim(%4$s), trim(%3$s)) = ? OR printf('%%s, %%s.', trim(%4$s), trim(%3$s)) = ?",
                                Author.TableName().value, "pdb_value", "first_name", "last_name");
                        ItemList queryParams = new ItemList();
                        queryParams.addItem(name);
                        queryParams.addItem(name);
                        queryParams.addItem(name);
                        queryParams.addItem(name);
                        SqliteRowReader reader = sharedLibrary.GetManagedDataContext().database
                                .rawQueryWithArgs(authorQuery, queryParams);
                        if (reader != null)
                        {
                            try
                            {
                                // Only the first matching row is used.
                                if (reader.hasValidRow())
                                {
                                    long authorId = reader.readLong(0);
                                    author = new Author(authorId, sharedLibrary);
                                }
                                else
                                {
                                    author = null;
                                }
                            }
                            catch (Throwable e)
                            {
                                reader.Dispose();
                                throw e;
                            }
                        }
                        else
                        {
                            author = null;
                        }

                        if (reader != null)
                        {
                            reader.Dispose();
                        }
                    }
                    else
                    {
                        author = null;
                    }

                    if (author == null)
                    {
                        // "Surname, Given" form. For example "Smith, John" is looked up as
                        // pdb_value "John Smith", then by name (John, Smith), then with the
                        // surname's trailing dot toggled: "Smith." here, or "Smith" if it had a
                        // dot.
                        ObjectList commaNames = name.splitByString(", ");
                        if (commaNames.items.size() == 2)
                        {
                            Object[] formatArgs = new Object[2];
                            MutableText giveNames = new MutableText((OtString) commaNames.getItem(1L));
                            MutableText surnames = new MutableText((OtString) commaNames.getItem(0L));
                            giveNames.trimWhitespace();
                            surnames.trimWhitespace();
                            formatArgs[0] = giveNames.buffer.toString();
                            formatArgs[1] = surnames.buffer.toString();
                            author = Author
                                    .findByPdbValue(sharedLibrary, OtString.format("%1$s %2$s", formatArgs));
                            if (author == null)
                            {
                                author = Author.findByName(sharedLibrary, new OtString(giveNames),
                                        new OtString(surnames));
                            }

                            if (author == null && surnames.endsWithIgnoreCase(".", false))
                            {
                                MutableText surnamesNoDot = new MutableText(surnames);
                                surnamesNoDot.trimTrailing(".");
                                author = Author.findByName(sharedLibrary, new OtString(giveNames),
                                        new OtString(surnamesNoDot));
                            }

                            if (author == null && !surnames.endsWithIgnoreCase(".", false))
                            {
                                MutableText surnamesPlusDot = new MutableText(surnames);
                                surnamesPlusDot.appendString(".");
                                author = Author.findByName(sharedLibrary, new OtString(giveNames),
                                        new OtString(surnamesPlusDot));
                            }
                        }
                    }

                    if (author == null)
                    {
                        // Space-separated form. For "John Q. Smith" the tries are pdb "Q., John",
                        // name (John, Q.), then, for exactly three tokens, "Smith, John Q.",
                        // "Smith, John Q..", "Q. Smith, John", and finally "Smith, John Q" because
                        // the middle token ends with a dot.
                        ObjectList spaceNames = name.splitByChars(" ");
                        MutableText giveNames;
                        if (spaceNames.items.size() >= 2)
                        {
                            Object[] formatArgs = new Object[2];
                            giveNames = new MutableText((OtString) spaceNames.getItem(0L));
                            MutableText surnames = new MutableText((OtString) spaceNames.getItem(1L));
                            giveNames.trimWhitespace();
                            surnames.trimWhitespace();
                            formatArgs[0] = surnames.buffer.toString();
                            formatArgs[1] = giveNames.buffer.toString();
                            author = Author
                                    .findByPdbValue(sharedLibrary, OtString.format("%1$s, %2$s", formatArgs));
                            if (author == null)
                            {
                                author = Author.findByName(sharedLibrary, new OtString(giveNames),
                                        new OtString(surnames));
                            }
                        }
                        else
                        {
                            giveNames = null;
                        }

                        if (author == null && spaceNames.items.size() == 3)
                        {
                            MutableText middleNames = new MutableText(
                                    (OtString) spaceNames.getItem(1L));
                            StringBuilder middleBuffer = middleNames.buffer;
                            MutableText surnames = new MutableText(
                                    (OtString) spaceNames.getItem(2L));
                            StringBuilder surnameBuffer = surnames.buffer;
                            middleNames.trimWhitespace();
                            surnames.trimWhitespace();
                            if (author == null)
                            {
                                author = Author.findByPdbValue(sharedLibrary,
                                        OtString.format("%1$s, %2$s %3$s", surnameBuffer.toString(),
                                                giveNames.buffer.toString(), middleBuffer.toString()));
                            }

                            if (author == null)
                            {
                                author = Author.findByPdbValue(sharedLibrary,
                                        OtString.format("%1$s, %2$s %3$s.", surnameBuffer.toString(),
                                                giveNames.buffer.toString(), middleBuffer.toString()));
                            }

                            if (author == null)
                            {
                                author = Author.findByPdbValue(sharedLibrary,
                                        OtString.format("%1$s %2$s, %3$s", middleBuffer.toString(),
                                                surnameBuffer.toString(), giveNames.buffer.toString()));
                            }

                            if (author == null && middleNames.endsWithIgnoreCase(".", false))
                            {
                                Object[] formatArgs = new Object[3];
                                MutableText middleNamesNoDot = new MutableText(middleNames);
                                middleNamesNoDot.trimTrailing(".");
                                formatArgs[0] = surnameBuffer.toString();
                                formatArgs[1] = giveNames.buffer.toString();
                                formatArgs[2] = middleNamesNoDot.buffer.toString();
                                author = Author.findByPdbValue(sharedLibrary,
                                        OtString.format("%1$s, %2$s %3$s", formatArgs));
                            }
                        }
                    }

                    // When no lookup matched, a new author row is created with the raw name as
                    // pdb_value and announced as change type 25. If creation fails the name is
                    // skipped.
                    if (author == null)
                    {
                        otLibrary currentLibrary = otLibrary.getInstance();
                        if (currentLibrary != null)
                        {
                            ManagedDataContext dataContext = currentLibrary.GetManagedDataContext();
                            if (dataContext != null)
                            {
                                SettingsMap values = new SettingsMap();
                                values.put("pdb_value", name);
                                long newAuthorId = dataContext.createObject(Author.TableName(), values);
                                if (newAuthorId > 0L)
                                {
                                    author = new Author(newAuthorId, currentLibrary);
                                    currentLibrary.notifyChanged(new long[]{newAuthorId}, 25, true);
                                }
                                else
                                {
                                    author = null;
                                }
                            }
                            else
                            {
                                author = null;
                            }
                        }
                        else
                        {
                            author = null;
                        }
                    }

                    if (author == null)
                    {
                        continue;
                    }

                    OtString authorPdbValue = author.getStringAtColumnNamed("pdb_value");
                    // An author found by its name columns gets the incoming name as pdb_value, so
                    // the first SQL lookup matches it directly next time.
                    if (authorPdbValue == null || authorPdbValue.value.length() == 0)
                    {
                        author.putStringAtColumnNamed("pdb_value", name);
                        author.Save();
                    }

                    // Notification is on, so a product with store info announces change type 16
                    // afterwards.
                    this.associateAuthor(author, authorNodeInfo, true);
                }
            }
        }
    }

    public final void associateAuthor(Author author, StringPair authorNodeInfo, boolean notify)
    {
        ManagedDataContext dataContext = this.mManagedDataContext;
        if (dataContext != null)
        {
            otLibrary library = this.library;
            if (library != null)
            {
                // Association, relationship row creation and its field updates all happen inside
                // one transaction.
                dataContext.beginTransaction();
                boolean associated = library.AssociateManagedDataObjects(this, author);
                // Only a successful association with node info gets a DocumentAuthor relationship.
                if (associated && authorNodeInfo != null)
                {
                    // Same hash of (author id, product id) that getAuthorNames uses to find
                    // per-product display names.
                    long documentAuthorId = HashUtil.hashLong(author.GetObjectId(), this.GetObjectId());
                    LongValue displaySeq = null;
                    ManagedDataObject relationship = null;
                    if (documentAuthorId > 0L)
                    {
                        boolean exists = otLibrary.getInstance().GetManagedDataContext()
                                .isObjectAvailable(documentAuthorId, DocumentAuthor.TableName(), false);
                        boolean newRel = false;
                        if (!exists)
                        {
                            newRel = otLibrary.getInstance().GetManagedDataContext()
                                    .insertObjectRow(documentAuthorId, null,
                                            DocumentAuthor.TableName());
                            if (!newRel)
                            {
                                otLogger.Instance().LogWarning(String
                                        .format("Failed to create document author for author %1$d product %2$d with ID %3$d",
                                                Long.valueOf(author.GetObjectId()), Long.valueOf(this.GetObjectId()),
                                                Long.valueOf(documentAuthorId)));
                            }
                        }

                        if (exists || newRel)
                        {
                            relationship = new DocumentAuthor(documentAuthorId);
                            // Links to the author and to this product are made only when the row
                            // is newly inserted.
                            if (newRel)
                            {
                                otLibrary.getInstance().GetManagedDataContext()
                                        .associateObjects(relationship, author);
                                otLibrary.getInstance().GetManagedDataContext()
                                        .associateObjects(relationship, this);
                            }
                        }
                    }

                    if (relationship != null)
                    {
                        OtString role = authorNodeInfo.getString("role");
                        if (role != null)
                        {
                            relationship.putStringAtColumnNamed("role_code", role);
                        }

                        OtString fileAs = authorNodeInfo.getString("file-as");
                        if (fileAs != null)
                        {
                            relationship.putStringAtColumnNamed("file_as", fileAs);
                        }

                        OtString displaySeqObj = authorNodeInfo.getString("display-seq");
                        if (displaySeqObj != null)
                        {
                            // display-seq becomes sort_order, which orders loadAuthors' query. For
                            // example "2" sorts after "1". A null value leaves the column
                            // unchanged.
                            displaySeq = displaySeqObj.toLongObject();
                        }

                        if (displaySeq != null)
                        {
                            relationship.putInt64AtColumnNamed("sort_order", displaySeq.value);
                        }

                        // The pair's name becomes the per-product display name read by
                        // getAuthorNames.
                        relationship.putStringAtColumnNamed("display_name", authorNodeInfo.second);
                        relationship.Save();
                    }
                }

                this.mManagedDataContext.endTransaction();
                // Change type 16 is sent only when asked, when the association succeeded, and when
                // the product has store info.
                if (notify && associated && this.hasStoreInfo())
                {
                    library.notifyChanged(new long[]{this.GetObjectId()}, 16, true);
                }
            }
        }
    }

    public final void setDocumentType(int docType)
    {
        // Not saved here; the caller must call Save.
        this.putInt64AtColumnNamed("document_type", docType);
    }

    public final void setTitle(OtString title, boolean notify)
    {
        synchronized (this.titleLock)
        {
            // The cache is cleared before the write so the next GetTitle re-reads the column.
            this.titleCache = null;
        }

        OtString oldTitle = this.getStringAtColumnNamed("title");
        this.putStringAtColumnNamed("title", title);
        // Change type 30 is sent when exactly one of the old and new titles is null, or when their
        // text differs ignoring case. For example "Genesis" to "GENESIS" sends nothing.
        if (notify && ((title == null) != (oldTitle == null) ||
                title != null && !title.equalsIgnoreCase(oldTitle)))
        {
            otLibrary.getInstance().notifyChanged(new long[]{this.GetObjectId()}, 30, true);
        }
    }

    public final void setUserHidden(boolean value)
    {
        // An unchanged value returns at once. That early return also stops the parent/child
        // recursion below from looping.
        if (value != this.isUserHidden())
        {
            this.putInt64AtColumnNamed("user_hidden", value ? 1L : 0L);
            this.Save();
            int setType = this.getBookSetKind();
            otLibrary library = this.library;
            // Set kinds 5, 6 and 7 pass the new value to every component except role 4. Their
            // collection must exist, since it is used without a null check.
            if (setType == 7 || setType == 5 || setType == 6)
            {
                for (CollectionComponent meta : (ArrayList<CollectionComponent>) library
                        .getCollection(this.GetObjectId()).components.items)
                {
                    if (meta.getRole() == 4)
                    {
                        continue;
                    }

                    long memberId = meta.getInt64AtColumnNamed("component_product_id");
                    LibraryProduct component = otLibrary.getInstance().getDocument(memberId);
                    if (component != null)
                    {
                        component.setUserHidden(value);
                    }
                }
            }

            long parentId = this.getInt64AtColumnNamed("parent_bookset_id");
            // Only unhiding climbs to the parent, and not for set kind 4. For example, unhiding a
            // child unhides its parent, whose own loop then calls back into the child, which
            // returns at once.
            if (parentId != 0L && !value && setType != 4)
            {
                LibraryProduct parentProd = otLibrary.getInstance().getDocument(parentId);
                if (parentProd != null)
                {
                    parentProd.setUserHidden(value);
                }
            }

            // Hiding sends change type 12 and showing sends 13.
            int changeType = value ? 12 : 13;
            library.notifyChanged(new long[]{this.GetObjectId()}, changeType, true);
        }
    }

    public final boolean isBible()
    {
        Book documentManager = this.getContent();
        // Loads content, so products without an openable book are never Bibles.
        return documentManager != null && documentManager.hasCategory("bible");
    }

    public final boolean isBookSetType()
    {
        int documentType = this.getDocumentType();
        return documentType == 3 || documentType == 4;
    }

    @Override
    public final boolean CanCompare(SearchableItem object, String property)
    {
        // Only other products are comparable, and only on the title (no property or "TITLE").
        return object instanceof LibraryProduct && (property == null || property == "TITLE");
    }

    @Override
    public final long CompareToObject(SearchableItem object)
    {
        return this.CompareToObject(object, null);
    }

    @Override
    public final long CompareToObject(SearchableItem object, String property)
    {
        if (object == null)
        {
            // A null operand throws instead of ordering first or last.
            throw new otIncomparableException(LibraryProduct.class.getName(), null, null, property);
        }

        if (!this.CanCompare(object, property) || !object.CanCompare(this, property))
        {
            ComparableObject otherTypeObject = ComparableObject.asType(object, ComparableObject.class);
            throw new otIncomparableException(LibraryProduct.class.getName(),
                    otherTypeObject.getClass().getName(), null, property);
        }

        LibraryProduct other = ComparableObject.asType(object, LibraryProduct.class);
        if (other != null && (property == null || property == "TITLE"))
        {
            String myTitle = this.GetTitle();
            OtString title = new OtString(myTitle);
            String otherTitle = other.GetTitle();
            // Titles are compared through OtString's comparison. A null title is wrapped as it
            // stands.
            return title.CompareToObject(new OtString(otherTitle), null);
        }

        // Reached only when the cast yields no product.
        return -1L;
    }

    public final void refreshComponents()
    {
        // Local content is removed only if the product is currently available, then the product is
        // hidden. Hiding already reaches components for set kinds 5 to 7.
        if (this.isAvailable())
        {
            this.deleteContent();
        }

        this.setUserHidden(true);
        boolean isPublicBookSet = this.isBookSetType();
        boolean isBookStoreBookSet = this.getDocumentType() == 5;
        if (isPublicBookSet || isBookStoreBookSet)
        {
            ProductComponents bookSetComponents = (ProductComponents) this.library.getCollections()
                    .getValue(this.GetObjectId());
            if (bookSetComponents != null)
            {
                // Types 3 and 4 refresh every listed component. Type 5 refreshes only its role-3
                // main component.
                if (isPublicBookSet)
                {
                    for (CollectionComponent link : (ArrayList<CollectionComponent>) bookSetComponents.components.items)
                    {
                        long productId = link.getInt64AtColumnNamed("component_product_id");
                        LibraryProduct doc = otLibrary.getInstance().getDocument(productId);
                        if (doc != null)
                        {
                            doc.refreshComponents();
                        }
                    }
                }
                else if (isBookStoreBookSet)
                {
                    LibraryProduct mainComponent = bookSetComponents.getComponentProduct(3);
                    if (mainComponent != null)
                    {
                        mainComponent.refreshComponents();
                    }
                }
            }
        }
    }

    public final void deleteContent()
    {
        otLibrary library = this.library;
        if (library != null && this.mManagedDataContext != null)
        {
            // Change type 32 goes out before anything is removed, and the product's cached blocks
            // are dropped.
            library.notifyChanged(new long[]{this.GetObjectId()}, 32, true);
            BlockCache.getInstance().clearProduct(this.GetObjectId());
            int documentType = this.getDocumentType();
            if (documentType == 3)
            {
                // A type 3 product queues a removal task for its book set on the manager's queue
                // instead of removing it inline.
                BookSetManager setManager = BookSetManager.getInstance();
                long taskId = this.GetObjectId();
                ActionTask removeTask = new ActionTask(new CallbackTask(setManager, taskId, 3));
                setManager.taskQueue.submit(removeTask);
            }

            // Caches are cleared before the files are walked, so getFiles below reads the current
            // rows from the database.
            this.clearCaches();
            if (documentType == 1)
            {
                Book oDocumentManager = this.getContent();
                SourceBackedSettings pSource;
                if (oDocumentManager == null)
                {
                    pSource = null;
                }
                else
                {
                    pSource = oDocumentManager.source;
                }

                FileEntry pCacheFile;
                if (pSource == null)
                {
                    pCacheFile = null;
                }
                else
                {
                    pCacheFile = ((EpubDatabaseMigrator) EpubDatabaseMigrator.getInstance())
                            .getMigratedDatabase(pSource);
                }

                if (pCacheFile != null)
                {
                    pCacheFile.exists();
                }
            }

            // All file rows are processed in one transaction. Each association ends with
            // applyDeleteRules, even when it has no local file.
            this.mManagedDataContext.beginTransaction();
            for (ProductFile fileAssociation : (ArrayList<ProductFile>) this.getFiles().items)
            {
                if (fileAssociation == null)
                {
                    continue;
                }

                FileEntry localFile = fileAssociation.getLocalFile();
                if (localFile != null)
                {
                    StorageFolder parentFolder = localFile.getParentFolder();
                    if ((int) fileAssociation.getInt64AtColumnNamed("file_type") == 5)
                    {
                        FileEntry mainDatabase = (DatabaseStore) ComparableObject
                                .asType(localFile, DatabaseStore.class);
                        FileDirectory folder;
                        if (mainDatabase == null)
                        {
                            folder = null;
                        }
                        else
                        {
                            StorageFolder migratedDatabasesFolder = (StorageFolder) EpubResourceLoader.lazyCache.get();
                            String migratedFolderName = mainDatabase.GetName();
                            folder = ((FileDirectory) migratedDatabasesFolder).getSubdirectory(migratedFolderName);
                        }

                        if (folder != null)
                        {
                            folder.exists();
                        }
                    }

                    // The cache name derives from the local file name. For example "Foo_otPub"
                    // becomes "Foo.otpub.mod", and "Bar.db" becomes "Bar.db.mod".
                    MutableText epubCacheName = new MutableText(localFile.GetName());
                    if (epubCacheName.endsWithIgnoreCase("_otPub", false))
                    {
                        epubCacheName.replaceAll2("_otPub", ".otpub", false);
                    }

                    epubCacheName.appendString(".mod");
                    String cacheName = epubCacheName.buffer.toString();
                    DatabaseStore migratedDb = ((FileDirectory) parentFolder).getFile(cacheName);
                    if (migratedDb != null)
                    {
                        ((FileEntry2) migratedDb).exists();
                    }

                    localFile.exists();
                }

                this.mManagedDataContext.applyDeleteRules(fileAssociation);
            }

            this.mManagedDataContext.endTransaction();
            // Change type 11 makes every listener, this one included, drop its cover, file,
            // content and audio caches.
            library.notifyChanged(new long[]{this.GetObjectId()}, 11, true);
        }

        // Cleared even when there was no library or data context, so content is reopened next
        // time.
        this.contentCache = null;
        this.audioFileCache = null;
        boolean isPublicBookSet = this.isBookSetType();
        boolean isBookStoreBookSet = this.getDocumentType() == 5;
        if (isPublicBookSet || isBookStoreBookSet)
        {
            ProductComponents bookSetComponents = library.getCollection(this.GetObjectId());
            if (bookSetComponents != null)
            {
                // Types 3 and 4 delete content for the extra components, unlike refreshComponents,
                // which walks the main component list. Type 5 deletes its role-3 main component.
                if (isPublicBookSet)
                {
                    for (CollectionComponent link : (ArrayList<CollectionComponent>) bookSetComponents.extraComponents.items)
                    {
                        long productId = link.getInt64AtColumnNamed("component_product_id");
                        LibraryProduct component = otLibrary.getInstance().getDocument(productId);
                        if (component != null)
                        {
                            component.deleteContent();
                        }
                    }
                }
                else if (isBookStoreBookSet)
                {
                    LibraryProduct mainComponent = bookSetComponents.getComponentProduct(3);
                    if (mainComponent != null)
                    {
                        mainComponent.deleteContent();
                    }
                }
            }
        }
    }
}
