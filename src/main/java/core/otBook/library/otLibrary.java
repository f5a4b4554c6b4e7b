/*
 * Keeps the app's local library catalogue: a managed SQLite data set of products, their files,
 * manual sort entries and collections, reached through one lazily created singleton. Files found
 * on disk flow through FileFound and importDocument into product and file rows. fetchLibrary hands
 * account-side refreshes to a background task whose cancel token lives in fetchState. Derived
 * views (title-sorted list, filtered list, book sets, collections, component ids, per-id products)
 * are built lazily and cached in fields guarded by mLock. Changes are reported through
 * notifyChanged, which first invalidates matching caches via handleLibraryChange, then informs
 * registered listeners and posts LibraryChangedEvent; notifications registered in the constructor
 * arrive in HandleNotification and feed the same path.
 */
package core.otBook.library;

import android.os.Build;

import core.otBook.library.drm.DRMManager;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.datasource.otIDataSourceIterator;
import core.otFoundation.datasource.otIDataSourceIteratorListener;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.tasks.otTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import unnamed.AccountDataStoreManager;
import unnamed.AccountSubscriptionSync;
import unnamed.ActionDispatcher;
import unnamed.ActionTask;
import unnamed.ApiClient;
import unnamed.AppLifecycleObserver;
import unnamed.AppNavigator;
import unnamed.AppServices;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.BookProduct;
import unnamed.BookSetManager;
import unnamed.BookSetStartupTask;
import unnamed.BuildInfo;
import unnamed.ByteArrayBuffer;
import unnamed.ByteStore;
import unnamed.ByteStore2;
import unnamed.CachedTableObject;
import unnamed.CalendarDate;
import unnamed.Callback;
import unnamed.CancelToken;
import unnamed.LibraryCategory;
import unnamed.CodeIdTable;
import unnamed.CollectionComponent;
import unnamed.CollectionsDao;
import unnamed.ComparableObject;
import unnamed.ContentMarker;
import unnamed.ContextAsyncTask;
import unnamed.DailyReadingManager;
import unnamed.DataSourceProvider;
import unnamed.StorageFolder;
import unnamed.DatabaseAccessor;
import unnamed.DatabaseStore;
import unnamed.DelegatingCallback;
import unnamed.DispatchingTask;
import unnamed.DisposableHandle2;
import unnamed.DocumentReader;
import unnamed.DoubleValue;
import unnamed.DocumentDownloadItem;
import unnamed.DownloadManager2;
import unnamed.ElementList;
import unnamed.EmptyWrapper;
import unnamed.EpubDatabaseMigrator;
import unnamed.EpubParser;
import unnamed.ExpiryComparator;
import unnamed.FeatureFlags;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileEntry2;
import unnamed.FormatUtils;
import unnamed.HandlerRegistry;
import unnamed.HashUtil;
import unnamed.HistoryEvent;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.ItemState;
import unnamed.JsonArrayList;
import unnamed.JsonBody;
import unnamed.JsonObjectWrapper;
import unnamed.LazyValue;
import unnamed.LibraryChangeListener;
import unnamed.LibraryChangeListener2;
import unnamed.LibraryChangedEventArgs;
import unnamed.LibraryEntity;
import unnamed.LibraryProduct;
import unnamed.LibraryRecord;
import unnamed.LibraryUpdateTask;
import unnamed.LongValue;
import unnamed.ManagedDataContext;
import unnamed.ManagedDataObject;
import unnamed.ManagedDataSet;
import unnamed.ManifestLoader;
import unnamed.MediaDescriptor;
import unnamed.MessagesTableBase;
import unnamed.MetaDataRecord;
import unnamed.MetadataRecord;
import unnamed.VideoMetadataRecord;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectFactory2;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.PlaybackPosition;
import unnamed.ProductComponents;
import unnamed.ProductFile;
import unnamed.ProductModel;
import unnamed.PropertyBag;
import unnamed.Publication;
import unnamed.RandomIdentity;
import unnamed.ReadingLocation;
import unnamed.RecentTextLocation;
import unnamed.RegexMatcher;
import unnamed.ResumeSuspendListener;
import unnamed.SeekableTarget;
import unnamed.SelectQuery;
import unnamed.SettingsManager;
import unnamed.SettingsMap;
import unnamed.ShapePathAndStringHelpers;
import unnamed.SortComparator;
import unnamed.SortSpec;
import unnamed.SourceBackedSettings;
import unnamed.SqliteDatabase;
import unnamed.PooledSqliteDatabase;
import unnamed.SqliteRowReader;
import unnamed.StoreInfoSyncer;
import unnamed.StringUtil;
import unnamed.SubscriptionInfo;
import unnamed.SubscriptionRecord;
import unnamed.SyncDataStore;
import unnamed.TableRegistry;
import unnamed.TypedMap;
import unnamed.UnaryFunction;
import unnamed.UpdateManager;
import unnamed.VerseLocationBase;
import unnamed.WebTextViewProvider;
import unnamed.WhereClause;
import unnamed.ZipMemoryFile;

/**
 * The same object serves as data set, file-scan listener, account listener and lifecycle listener,
 * so its cached fields are touched from several callback paths; every cache read or write below
 * goes through mLock.
 */
public class otLibrary
  extends ManagedDataSet
  implements otIDataSourceIteratorListener, ContentMarker, SeekableTarget, ResumeSuspendListener
{
  /**
   * Rolling record of fetchLibrary calls, each a String map with timestamp, source and force.
   * fetchLibrary keeps it at 100 entries or fewer, and sendDiagnostics sends it and empties it.
   */
  public static final ObjectList2 syncRequestLog = new ObjectList2(TypedMap.class);
  /**
   * Guards syncRequestLog inside fetchLibrary; sendDiagnostics is reached from there while this
   * lock is held.
   */
  public static final Object syncRequestLogLock = new Object();
  /**
   * Set once by getInstance under instanceLock and then handed out to every caller.
   */
  public static otLibrary instance = null;
  public static final Object instanceLock = new Object();
  /**
   * Table registry built on first use and shared by every otLibrary through GetDataModel.
   */
  public static final LazyValue dataModelHolder = new LazyValue(new ObjectFactory2(5));
  /**
   * Products in case-insensitive title order, built by getSortedDocuments and patched in place by
   * handleLibraryChange for change types 9, 10 and 28.
   */
  public ElementList titleSortedDocuments;
  /**
   * Non-empty categories in title order from getBookSets; set to null to force a rebuild.
   */
  public ObjectArray bookSetCache;
  /**
   * Result of getFilteredDocuments(0), the only filtered view that is cached.
   */
  public ElementList cachedDocuments;
  /**
   * component_product_id values of every collection component; stays unset while
   * FeatureFlags.enabled is false.
   */
  public ObjectSet componentProductIds;
  /**
   * Collections keyed by collection product id, built by getCollections.
   */
  public TypedMap collectionsById;
  /**
   * Newest reading location synced from another device, held until SyncManagerFinishedSync posts
   * it and clears it.
   */
  public RecentTextLocation lastReadLocation;
  /**
   * Set by performUpgradePreDataManager when the component table has no role column; fetchLibrary
   * then forces one fetch and clears it.
   */
  public boolean forceFirstLibraryFetch;
  /**
   * Product id to loaded LibraryProduct. getDocument fills it, FileFound and change type 10 drop
   * single entries, and clearCaches empties it; every access is under mLock.
   */
  public final TypedMap documentCache = new TypedMap(LibraryProduct.class);
  /**
   * Shared with each LibraryUpdateTask: tokenLock protects the current cancel token, and fileLock
   * protects deletion of account_state.json.
   */
  public final AccountSubscriptionSync fetchState;

  public otLibrary()
  {
    // Passes the data set name and the title of the backing database to the managed data set base.
    super("managed_bookshelf", "Library");
    AccountSubscriptionSync fetcher = new AccountSubscriptionSync();
    // Two separate locks, so cancelling a running fetch never waits on the account-state file
    // deletion, and the reverse.
    fetcher.fileLock = new Object();
    fetcher.tokenLock = new Object();
    fetcher.library = this;
    fetcher.currentToken = null;
    fetchState = fetcher;
    // Every name registered here has a branch in HandleNotification; a name added here without a
    // branch there would be received and ignored.
    otNotificationCenter.Instance().Register(this, "ManagedDataUpdatedOnOtherThread", "SyncDidFinishOnOtherThread", "DocumentDownloadFinished", "FileDownloadFailed", "ProductDownloadFinished", "ProductsRegistered", "SyncManagerFinishedSync", "LowMemory", "SettingsChangeEvent", "LibraryUpdatesAvailable");
  }

  // Product id of the most recently used Bible whose history entry has an acceptable location.
  public static long getLastOpenedProductId()
  {
    AppNavigator navigator = AppNavigator.getInstance();
    // Restricts history events to engine types 1 or 2; the same clause text is reused in the
    // per-product query so both queries see the same events.
    OtString engineCondition = OtString.format("%1$s IN (%2$d, %3$d)", "source_engine_type", 1, 2);
    String engineClause = engineCondition.value;
    // One row per product, ordered by that product's newest event timestamp, so products are tried
    // from most to least recently used.
    OtString query = OtString.format("SELECT %1$s FROM %2$s WHERE %3$s GROUP BY %4$s ORDER BY max(%5$s) DESC", "productId", HistoryEvent.TableName().value, engineClause, "productId", "timestamp");
    ManagedDataContext context = navigator.GetManagedDataContext();
    ManagedDataObject result = null;
    DatabaseAccessor db;
    // Without a context or database the method falls through and returns 0.
    if (context == null) {
      db = null;
    } else {
      db = context.database;
    }
    if (db != null)
    {
      SqliteRowReader productRows = db.querySingleByRef(query);
      if (productRows != null)
      {
        HistoryEvent found = null;
        try
        {
          // Stops as soon as one event has been accepted; products that are missing or are not
          // Bibles are skipped without looking at their events.
          while (productRows.hasRow() && found == null)
          {
            long productId = productRows.readLong(0);
            LibraryProduct document = getInstance().getDocument(productId);
            if (document != null && document.isBible())
            {
              // This product's events newest first, so the first acceptable one is the latest
              // usable location.
              SqliteRowReader eventRows = db.querySingleByRef(OtString.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s ORDER BY %5$s DESC",
                  HistoryEvent.TableName().value, "productId", productId, engineClause, "timestamp"));
              try
              {
                while (eventRows != null && eventRows.hasRow())
                {
                  // The event lookup can return null, which the location checks below treat as
                  // unusable.
                  found = navigator.getEventById(eventRows.readLong(0));
                  ReadingLocation readingLocation;
                  if (found == null) {
                    readingLocation = null;
                  } else {
                    readingLocation = found.GetLocation();
                  }
                  otVerseLocation location;
                  if (readingLocation == null) {
                    location = null;
                  } else {
                    location = readingLocation.getVerseLocation();
                  }
                  // An event is kept only when it has a non-empty verse location and that
                  // location's book name is non-empty and not blank. Otherwise `found` is reset and
                  // scanning continues.
                  if (location != null && !location.isEmpty())
                  {
                    MutableText bookName = new MutableText(VerseLocationBase.getBookName(location.book));
                    boolean accepted = bookName.buffer.length() > 0 && !StringUtil.isBlank(bookName);
                    if (accepted) {
                      // Leaves found set, which also ends the outer loop through its found == null
                      // test.
                      break;
                    }
                  }
                  // Clears the rejected event so that, if no later event of this product passes,
                  // the next product in the outer loop is tried.
                  found = null;
                }
              }
              finally
              {
                // Readers are disposed in finally blocks so an exception during reading does not
                // leave them open.
                if (eventRows != null) {
                  eventRows.Dispose();
                }
              }
            }
          }
        }
        finally
        {
          productRows.Dispose();
        }
        result = found;
      }
    }
    if (result == null) {
      return 0L;
    }
    // The id is read from the accepted event's own row. Example: product 7 was used last but none
    // of its events has a book name, product 3 has one that does, so 3 is returned.
    return result.getInt64AtColumnNamed("productId");
  }

  public static otLibrary Instance()
  {
    return getInstance();
  }

  public static otLibrary getInstance()
  {
    synchronized (instanceLock)
    {
      if (instance != null) {
        return instance;
      }
      // The instance comes from the dependency graph; it is stored before initialisation so later
      // steps that reach getInstance on this thread see the same object.
      instance = IoC.Graph().Library();
      instance.InitContextManager(false, false);
      // create=false only looks up the integrity flag; a missing record counts as 0.
      ManagedDataObject checkRecord = MetaDataRecord.findOrCreateByTitle(instance, "syncable_library_integrity_check_complete", false);
      // The check passes when the flag was already set or the context validates its references.
      // When neither holds, no flag is written and sync is not registered, so the check runs again
      // the next time instance is null.
      if ((checkRecord != null ? checkRecord.getInt64AtColumnNamed("meta_data_value") : 0L) != 0L
          || instance.GetManagedDataContext() != null && instance.GetManagedDataContext().validateReferences())
      {
        // Created this time if needed, so later startups skip validateReferences.
        ManagedDataObject doneRecord = MetaDataRecord.findOrCreateByTitle(instance, "syncable_library_integrity_check_complete", true);
        if (doneRecord != null)
        {
          doneRecord.putInt64AtColumnNamed("meta_data_value", 1L);
          doneRecord.Save();
        }
        // Sync registration depends both on the passed check and on setting 1310 being true.
        if (SettingsManager.getInstance().readBool(1310, false)) {
          instance.RegisterAsSyncable(90000);
        }
      }
      // Registered last, once the data set is initialised, so account and lifecycle callbacks such
      // as OnResume reach a ready instance.
      MelvoVioAccountManager.getInstance().addListener(instance);
      AppLifecycleObserver.getInstance().addListener(instance);
      return instance;
    }
  }

  /**
   * Finds or creates the file row of document that matches the file's name and fileType, then
   * stores buildTimestamp on it. When no row matches and none can be created, nothing is written.
   */
  public static void updateFileRecord(FileEntry file, LibraryProduct document, int fileType, long buildTimestamp)
  {
    ObjectList files = document.getFiles();
    ManagedDataObject record = null;
    // Match needs the same product id, a url equal to the file name, and the same file type; e.g.
    // a package and an audio file with the same name yield two rows, since fileType differs.
    for (int i = 0; i < files.items.size(); i++)
    {
      record = (ProductFile) files.getItem(i);
      if (record != null)
      {
        OtString url = record.getStringAtColumnNamed("url");
        if (record.getInt64AtColumnNamed("product_id") == document.GetObjectId() && url != null
            && url.equalsWithCase(file.GetName(), true)
            && (int) record.getInt64AtColumnNamed("file_type") == fileType) {
          break;
        }
        // Reset on every non-matching row so that record is null after the loop unless the loop
        // broke on a match.
        record = null;
      }
    }
    if (record == null)
    {
      otLibrary library = getInstance();
      ManagedDataContext context = library.GetManagedDataContext();
      ManagedDataObject created = null;
      if (context != null)
      {
        long fileId = context.createObject(ProductFile.TableName(), null);
        // A non-positive id means createObject failed; created stays null and the method returns
        // without saving.
        if (fileId > 0L) {
          created = new ProductFile(fileId, library);
        }
      }
      if (created == null) {
        return;
      }
      created.putInt64AtColumnNamed("product_id", document.GetObjectId());
      created.putStringAtColumnNamed("url", new OtString(file.GetName()));
      created.putInt64AtColumnNamed("file_type", fileType);
      created.Save();
      record = created;
    }
    // Runs for found and new rows alike, so re-importing an existing file only refreshes its build
    // timestamp.
    record.putInt64AtColumnNamed("build_timestamp", buildTimestamp);
    record.Save();
  }

  /**
   * Ensures the document has a manual sort entry, creating one at the end of the order if needed.
   * The change-19 notice is sent whenever an entry exists afterwards, including when it was
   * already there, and leaves caches untouched.
   */
  public final void addToManualOrder(LibraryProduct document)
  {
    mManagedDataContext.beginTransaction();
    MessagesTableBase entry = getSortEntry(document.GetObjectId(), true);
    mManagedDataContext.endTransaction();
    if (entry != null)
    {
      synchronized (mLock)
      {
        notifyChanged(new long[] { document.GetObjectId() }, 19, false);
      }
    }
  }

  /**
   * Imports a found content file into the library and returns its stored product, or null when it
   * is skipped or cannot be read. source selects behaviour: 0 removes a cached derived database
   * and always refreshes metadata, 1 reports change 27 instead of 23, and 2 marks the product as
   * owned.
   */
  public final LibraryProduct importDocument(FileEntry file, int source)
  {
    OtString name = new OtString(file.GetName());
    otLogger.Instance().LogInfo(String.format("%1$s", file.GetName()));
    FileEntry importFile = file;
    // Only files that are database stores are examined as .otpub packages; any other file is
    // imported as given.
    DatabaseStore store = ComparableObject.asType(file, DatabaseStore.class);
    DatabaseStore templateFile = null;
    if (store != null && name.endsWithText(".otpub", false))
    {
      // Reads the package metadata straight from the zip, before anything is copied or written.
      ComparableObject metadata = EpubParser.parseOpf(new ZipMemoryFile(store)).owner;
      if (metadata != null)
      {
        long revision = ((BookMetadata) metadata).getBuildTimeStamp();
        Book installed = getDocumentInfo(((BookMetadata) metadata).GetProductId());
        long installedRevision = installed == null ? 0L : installed.getRevision();
        BookMetadata installedMetadata;
        if (installed == null) {
          installedMetadata = null;
        } else {
          installedMetadata = installed.getBook();
        }
        boolean forceUpdate = installedMetadata != null && installedMetadata.isForceAutoUpdate();
        // An older package is dropped: installed revision 20, incoming 15 and no force-auto-update
        // gives importFile null and a null result. Equal revisions are imported.
        if (installedRevision > revision && !forceUpdate)
        {
          importFile = null;
        }
        else
        {
          StorageFolder contentFolder = AppServices.getSettings();
          StorageFolder parentFolder = store.getParentFolder();
          if (parentFolder != null)
          {
            FileDirectory parentDirectory = (FileDirectory) parentFolder;
            String path = parentDirectory.dir.getPath();
            FileDirectory contentDirectory = (FileDirectory) contentFolder;
            // Paths are compared by reference and by value; the package is moved only when it sits
            // outside the target folder.
            if (path != contentDirectory.dir.getPath() && !StringUtils.equals(parentDirectory.dir.getPath(), contentDirectory.dir.getPath()))
            {
              store.attachWithFlag(contentFolder, store.GetName(), false);
              // From here on the copy inside the target folder is what gets imported and recorded.
              importFile = contentDirectory.getFile(store.GetName());
            }
          }
        }
      }
    }
    if (importFile != null)
    {
      Book book = Book.create(importFile);
      // For source 0, the migrator's cached database named after the package file plus .sqlite is
      // deleted if present.
      if (source == 0)
      {
        SourceBackedSettings bookSource = book.source;
        if (bookSource != null)
        {
          EpubDatabaseMigrator migrator = (EpubDatabaseMigrator) EpubDatabaseMigrator.getInstance();
          String databaseName = String.format("%1$s.sqlite", ((FileEntry) bookSource.source).GetName());
          FileEntry2 cachedDatabase = (FileEntry2) migrator.fileStore.getFile(databaseName);
          if (cachedDatabase != null) {
            cachedDatabase.file.delete();
          }
        }
      }
      long productId = book.GetProductId();
      // A package without a product id is not imported and null is returned.
      if (productId != 0L)
      {
        OtString title = book.getBookTitle();
        long buildTimestamp = book.getRevision();
        // Every path out of this transaction ends it before returning or throwing.
        mManagedDataContext.beginTransaction();
        LibraryProduct document = getDocument(productId);
        // Metadata is rewritten for source 0, for new documents, and for existing ones that are
        // unavailable or whose primary file has a different build timestamp; otherwise only type,
        // ownership and visibility are saved.
        boolean updateInfo = source == 0;
        if (document != null)
        {
          ManagedDataObject primaryFile = document.getAudioFile();
          if (!document.isAvailable() || primaryFile != null && primaryFile.getInt64AtColumnNamed("build_timestamp") != buildTimestamp) {
            updateInfo = true;
          }
          // Importing a file always makes an existing document visible again.
          document.setUserHidden(false);
        }
        else
        {
          long newProductId = book.GetProductId();
          // The transaction is ended before throwing; FileFound catches this otException and logs
          // it.
          if (newProductId <= 0L) {
            mManagedDataContext.endTransaction();
            throw new otException("ePub has a bad Product Id!");
          }
          document = LibraryProduct.createNew(this, newProductId, true);
          // When creation fails the failure goes to telemetry and the method ends up returning
          // null, since the document branch below is skipped.
          if (document == null)
          {
            mManagedDataContext.endTransaction();
            String fileName = importFile.GetName();
            String nameText = fileName == null ? "name is null" : fileName;
            otTelemetry.LogException(new otException(String.format(Locale.getDefault(), "doc is null, productId=%d, %s", Long.valueOf(newProductId), nameText)));
          }
          updateInfo = true;
        }
        if (document != null)
        {
          // Packages are stored as document type 1; source 2 also sets owns_product.
          document.setDocumentType(1);
          if (source == 2) {
            document.putInt64AtColumnNamed("owns_product", 1L);
          }
          document.Save();
          boolean abbreviationChanged;
          if (updateInfo)
          {
            document.setTitle(title, true);
            OtString abbreviatedTitle = book.getSearchKey();
            if (abbreviatedTitle != null)
            {
              document.putStringAtColumnNamed("abbreviated_title", abbreviatedTitle);
              abbreviationChanged = true;
            }
            else
            {
              abbreviationChanged = false;
            }
            // user_categories is overwritten with the package's feature flags, replacing any
            // earlier value.
            document.putInt64AtColumnNamed("user_categories", book.getFeatureFlags());
            BookMetadata metadata = book.getBook();
            document.associateAuthors(metadata != null ? metadata.getCreators() : null);
            // Records the imported package as file type 5, the type getFileById wraps as
            // LibraryEntity.
            updateFileRecord(importFile, document, 5, book.getRevision());
            document.clearCaches();
            // The content and audio-file caches are cleared under titleLock so readers of those
            // fields do not see a half-reset document.
            synchronized (document.titleLock)
            {
              document.contentCache = null;
              document.audioFileCache = null;
            }
            document.putInt64AtColumnNamed("local_file_info_set", 1L);
            document.Save();
          }
          else
          {
            abbreviationChanged = false;
          }
          // The transaction ends before notifications and before the stored file is reopened, so
          // those steps read committed rows.
          mManagedDataContext.endTransaction();
          if (abbreviationChanged) {
            // Change 21 is sent only when an abbreviated title was written.
            notifyChanged(new long[] { document.GetObjectId() }, 21, true);
          }
          // Re-read through getDocument so the returned object is the shared cached instance.
          LibraryProduct stored = getDocument(document.GetObjectId());
          ProductFile storedFile = stored.getAudioFile();
          Book storedBook;
          FileEntry storedEntry;
          if (storedFile != null && (storedEntry = storedFile.getLocalFile()) != null) {
            storedBook = Book.create(storedEntry);
          } else {
            storedBook = null;
          }
          if (storedBook != null)
          {
            Publication content = storedBook.getContent();
            if (content != null)
            {
              TypedMap items = content.getItems();
              // Takes the first manifest item whose name matches readingTemplate_*.sqlite ignoring
              // case; e.g. READINGTEMPLATE_a.sqlite matches, readingTemplate_a.sqlite-wal does not
              // because of the trailing anchor.
              for (String itemName : (Iterable<String>) items)
              {
                if (!RegexMatcher.matches(itemName, "^(?i)readingTemplate_.*?\\.sqlite$")) {
                  continue;
                }
                String itemPath = content.resolveItemPath((MediaDescriptor) items.getValue(itemName));
                // Only the first matching item is used; the loop stops here.
                templateFile = storedBook.source.getDocument(itemPath);
                break;
              }
            }
          }
          else
          {
            // Reached when the stored product's file cannot be opened as a book; the import still
            // returns stored.
            EventLogger.logExceptionWithMessage(String.format(Locale.getDefault(),
                "productId=%d, doc.GetProductId()=%d", Long.valueOf(productId), Long.valueOf(stored.GetObjectId())));
            EventLogger.logException(new otException("Null ePub file"));
          }
          if (templateFile != null) {
            // Installed after the database transaction has ended.
            DailyReadingManager.getInstance().installTemplateFile(templateFile, false);
          }
          if (updateInfo)
          {
            // The change notice is limited to imports that rewrote metadata.
            int changeType = source == 1 ? 27 : 23;
            notifyChanged(new long[] { productId }, changeType, true);
          }
          return stored;
        }
      }
    }
    return null;
  }

  /**
   * Linear search over the cached collections; when a product belongs to several, the first one in
   * the map's key order is returned, and null when none contains it.
   */
  public final ProductComponents findCollection(long productId)
  {
    TypedMap collections = getCollections();
    Iterator iterator = collections.keys().iterator();
    while (iterator.hasNext())
    {
      Long key = (Long) iterator.next();
      ProductComponents collection = (ProductComponents) collections.getValue(key);
      if (collection.containsComponent(productId)) {
        return collection;
      }
    }
    return null;
  }

  /**
   * Drops every cached view, including loaded products; each getter rebuilds its own view lazily
   * on next use.
   */
  public final void clearCaches()
  {
    synchronized (mLock)
    {
      bookSetCache = null;
      documentCache.Clear();
      collectionsById = null;
      cachedDocuments = null;
      componentProductIds = null;
      titleSortedDocuments = null;
    }
  }

  @Override
  public final void FileFound(FileEntry file, int source)
  {
    // Dispatches on the file name: packages (.otpub or _otPub), manifests, .hcAudio audio and
    // .otvideo video. Other names are ignored.
    OtString name = new OtString(file.GetName());
    long productId = 0L;
    try
    {
      if (name.endsWithText(".otpub", false) || name.endsWithText("_otPub", false))
      {
        // The hidden-document check needs a product id, which only the .otpub form yields from its
        // name.
        if (name.endsWithText(".otpub", false))
        {
          // e.g. 12345.otpub becomes 12345 before parseLeadingLong reads the id.
          MutableText baseName = new MutableText(name);
          baseName.replaceAll2(".otpub", "", false);
          LibraryProduct existing = getDocument(FormatUtils.parseLeadingLong(baseName.toString()));
          // A document the user hid is not re-imported during a scan unless source is 0.
          if (existing != null && (existing.isUserHidden() && source != 0)) {
            return;
          }
        }
        LibraryProduct document = importDocument(file, source);
        if (document == null)
        {
          // PID is logged as 0 because no product id is known when the import fails.
          otLogger.Instance().LogError(String.format("Failed to create otDocument for FileFound otPub item '%1$s', PID %2$d",
              file.getPath(), 0L));
          return;
        }
        productId = document.GetObjectId();
        ProductFile primaryFile = document.getAudioFile();
        DatabaseStore updateFile = null;
        FileEntry localFile;
        if (primaryFile == null) {
          localFile = null;
        } else {
          localFile = primaryFile.getLocalFile();
        }
        StorageFolder folder;
        if (localFile == null) {
          folder = null;
        } else {
          folder = localFile.getParentFolder();
        }
        if (folder != null) {
          // Removes a pending update marker next to the stored primary file, e.g. 12345.update for
          // product 12345.
          updateFile = ((FileDirectory) folder).getFile(String.format("%1$d.update", productId));
        }
        if (updateFile != null) {
          ((FileEntry2) updateFile).file.delete();
        }
      }
      else if (name.equalsWithCase("manifest.xml", true) || name.equalsWithCase("manifest.json", true))
      {
        // Manifests are moved into the customer folder computed for -1 and applied with
        // updateManifest(-1), both under the DRM manager's lock so no other manifest update
        // interleaves.
        DRMManager manager = DRMManager.getInstance();
        DatabaseStore manifest = ComparableObject.asType(file, DatabaseStore.class);
        synchronized (manager.lock)
        {
          StorageFolder bookData = AppServices.getBookData();
          String customerFolder = ManifestLoader.customerFolderName(-1L);
          manifest.attachWithFlag(((FileDirectory) bookData).getOrCreateDirectory(3, customerFolder), manifest.GetName(), false);
          manager.updateManifest(-1L);
        }
      }
      else if (name.endsWithText(".hcAudio", false))
      {
        StorageFolder contentFolder = AppServices.getSettings();
        DatabaseStore store = ComparableObject.asType(file, DatabaseStore.class);
        // Moves the audio file into the target folder and then works on the moved copy.
        store.attachWithFlag(contentFolder, store.GetName(), true);
        DatabaseStore audioStore = ((FileDirectory) contentFolder).getFile(store.GetName());
        if (audioStore != null)
        {
          ProductModel audio = new ProductModel(audioStore);
          try
          {
            // Opened with mode 1 and always disposed in the finally block below.
            audio.Open(1);
            productId = audio.GetProductId();
            LibraryProduct document = getDocument(productId);
            if (document == null) {
              document = LibraryProduct.createNew(this, productId, true);
            }
            if (document != null)
            {
              document.setDocumentType(2);
              document.Save();
              // Audio is recorded as file type 6 with its BuildDate metadata as build timestamp.
              updateFileRecord(audioStore, document, 6, MetadataRecord.getValue(audio, "BuildDate"));
            }
            else
            {
              otLogger.Instance().LogError(String.format("Failed to create otDocument for FileFound audio item '%1$s', PID %2$d",
                  file.getPath(), productId));
            }
          }
          finally
          {
            audio.Dispose();
          }
          // Changes 21 and 23 are sent even when no document could be created, using the id read
          // from the file.
          notifyChanged(new long[] { productId }, 21, true);
          notifyChanged(new long[] { productId }, 23, true);
        }
      }
      else if (name.endsWithText(".otvideo", false))
      {
        StorageFolder contentFolder = AppServices.getSettings();
        DatabaseStore store = ComparableObject.asType(file, DatabaseStore.class);
        store.attachWithFlag(contentFolder, store.GetName(), true);
        DatabaseStore videoStore = ((FileDirectory) contentFolder).getFile(store.GetName());
        if (videoStore != null)
        {
          CollectionsDao video = new CollectionsDao(videoStore);
          try
          {
            video.Open(1);
            // Video files carry product_id and build_timestamp as metadata rows rather than a
            // GetProductId call.
            productId = VideoMetadataRecord.getMetadataLong(video, "product_id");
            LibraryProduct document = getDocument(productId);
            if (document == null) {
              document = LibraryProduct.createNew(this, productId, true);
            }
            if (document != null)
            {
              document.setDocumentType(7);
              document.Save();
              // Video is recorded as file type 7, the type openVideoFile looks for.
              updateFileRecord(videoStore, document, 7, VideoMetadataRecord.getMetadataLong(video, "build_timestamp"));
            }
            else
            {
              otLogger.Instance().LogError(String.format("Failed to create otDocument for FileFound video item '%1$s', PID %2$d",
                  file.getPath(), productId));
            }
          }
          finally
          {
            video.Dispose();
          }
          notifyChanged(new long[] { productId }, 21, true);
          notifyChanged(new long[] { productId }, 23, true);
        }
      }
    }
    catch (otException e)
    {
      otLogger.Instance().LogException("otLibrary::FileFound", e);
      otLogger.Instance().LogInfo(String.format("%1$s", e.GetErrorMessage()));
    }
    // Removes the cached product so the next getDocument reloads the row this scan just wrote.
    if (productId > 0L)
    {
      synchronized (mLock)
      {
        documentCache.remove(productId);
      }
    }
  }

  /**
   * Invalidates or patches the cached views for one changed product; unknown change types leave
   * the caches untouched. notifyLibraryChanged does not pass types 28, 29 or 31 here.
   */
  public final void handleLibraryChange(int changeType, long productId)
  {
    switch (changeType)
    {
    case 1:
    case 3:
      // Types 1 and 3 drop every cache, including loaded products.
      clearCaches();
      return;
    case 2:
    case 4:
    case 12:
    case 13:
      synchronized (mLock)
      {
        titleSortedDocuments = null;
        cachedDocuments = null;
        // Type 13 additionally starts a download when the document is type 7 or type 2.
        if (changeType == 13)
        {
          LibraryProduct document = getDocument(productId);
          if (document != null && (document.getDocumentType() == 7 || document.getDocumentType() == 2)) {
            DownloadManager2.getInstance().downloadProduct(productId, false);
          }
        }
      }
      return;
    case 5:
      synchronized (mLock)
      {
        bookSetCache = null;
      }
      return;
    // Types 9, 10 and 28 drop the filtered list and component ids; 28 also drops book sets and
    // collections.
    case 9:
    case 10:
    case 28:
      synchronized (mLock)
      {
        cachedDocuments = null;
        componentProductIds = null;
        if (changeType == 28)
        {
          bookSetCache = null;
          collectionsById = null;
        }
      }
      // Type 10 removes the product from the cached products and from the title list without a
      // full rebuild; ids of 0 or below only affect the cache map.
      if (changeType == 10)
      {
        synchronized (mLock)
        {
          documentCache.remove(productId);
          if (productId > 0L && titleSortedDocuments != null)
          {
            ElementList remaining = new ElementList();
            Iterator iterator = titleSortedDocuments.items.iterator();
            while (iterator.hasNext())
            {
              LibraryProduct document = (LibraryProduct) iterator.next();
              if (document.GetObjectId() != productId) {
                remaining.add(document);
              }
            }
            titleSortedDocuments = remaining;
          }
        }
        return;
      }
      // Loaded before taking mLock, since getDocument takes that lock itself.
      LibraryProduct added = getDocument(productId);
      synchronized (mLock)
      {
        if (added != null && titleSortedDocuments != null)
        {
          OtString addedTitle = added.getStringAtColumnNamed("title");
          ElementList sorted = new ElementList();
          boolean inserted = false;
          Iterator iterator = titleSortedDocuments.items.iterator();
          while (iterator.hasNext())
          {
            LibraryProduct document = (LibraryProduct) iterator.next();
            // Inserts before the first title comparing equal or greater. Example: [Acts, Genesis,
            // Psalms] with added John gives [Acts, John, Genesis, Psalms]; the added product's old
            // entry is skipped, so a renamed product moves.
            if (!inserted && StringUtil.compareText(document.getStringAtColumnNamed("title").value, addedTitle.value) >= 0)
            {
              sorted.add(added);
              inserted = true;
            }
            if (document.GetObjectId() != added.GetObjectId()) {
              sorted.add(document);
            }
          }
          // Appended when every existing title sorts before it.
          if (!inserted) {
            sorted.add(added);
          }
          titleSortedDocuments = sorted;
        }
        else if (added == null && productId > 0L)
        {
          otLogger.Instance().LogWarning(String.format("Added null document %d to title sorted", Long.valueOf(productId)));
        }
      }
      return;
    case 22:
    case 23:
    case 25:
    case 27:
      // Types 22, 23, 25 and 27 leave the caches as they are.
      synchronized (mLock) {}
      return;
    case 29:
      synchronized (mLock)
      {
        cachedDocuments = null;
      }
      return;
    case 30:
      synchronized (mLock)
      {
        titleSortedDocuments = null;
        cachedDocuments = null;
      }
      return;
    default:
      return;
    }
  }

  @Override
  public final TableRegistry GetDataModel()
  {
    // Every otLibrary returns the same lazily built registry.
    return (TableRegistry) dataModelHolder.get();
  }

  @Override
  public final int GetExpectedVersion()
  {
    return 1;
  }

  /**
   * Products with store info whose title is still the placeholder text Fetching info... have
   * store_info_set reset to 0, inside one transaction.
   */
  public final void resetPendingStoreInfo()
  {
    SelectQuery query = new SelectQuery(LibraryProduct.TableName());
    mManagedDataContext.beginTransaction();
    for (LongValue row : (ArrayList<LongValue>) mManagedDataContext.queryIuids(query, false).items)
    {
      LibraryProduct document = getDocument(row.value);
      String title;
      if (document == null) {
        title = null;
      } else {
        title = document.GetTitle();
      }
      if (title != null && document.hasStoreInfo() && (title == "Fetching info..." || StringUtils.equals(title, "Fetching info...")))
      {
        document.putInt64AtColumnNamed("store_info_set", 0L);
        document.Save();
      }
    }
    mManagedDataContext.endTransaction();
  }

  @Override
  public final void HandleNotification(ComparableObject sender, String name, ComparableObject data)
  {
    // Each branch compares the name by reference first and by value second, so equal strings from
    // any source match.
    if (name == "ManagedDataUpdatedOnOtherThread" || StringUtils.equals(name, "ManagedDataUpdatedOnOtherThread"))
    {
      // Reacts only when the payload names this data set's database, ignoring case, and then
      // reports change 2 for all products (-1).
      if (data instanceof OtString && ComparableObject.asType(data, OtString.class).equalsIgnoreCase(GetDatabaseName())) {
        notifyChanged(new long[] { -1L }, 2, true);
      }
    }
    else if (name == "DocumentDownloadFinished" || StringUtils.equals(name, "DocumentDownloadFinished")
        || name == "ProductDownloadFinished" || StringUtils.equals(name, "ProductDownloadFinished"))
    {
      BookProduct product = ComparableObject.asType(data, BookProduct.class);
      if (product != null)
      {
        // DocumentDownloadFinished marks the primary product's record, ProductDownloadFinished the
        // containing product's.
        ManagedDataObject download = CachedTableObject.open(name != "DocumentDownloadFinished" && !StringUtils.equals(name, "DocumentDownloadFinished")
            ? product.containingProductId : product.primaryProductId, this);
        if (download != null)
        {
          download.putInt64AtColumnNamed("download_done", 1L);
          download.Save();
        }
      }
    }
    else if ((name == "FileDownloadFailed" || StringUtils.equals(name, "FileDownloadFailed")) && data != null)
    {
      DocumentDownloadItem item = ComparableObject.asType(data, DocumentDownloadItem.class);
      if (item != null)
      {
        long productId = item.GetProductId();
        ManagedDataObject document = getDocument(productId);
        if (document != null)
        {
          // A failed file also turns off automatic download for its product, and its download is
          // still marked done.
          document.putInt64AtColumnNamed("can_auto_download", 0L);
          document.Save();
        }
        ManagedDataObject download = CachedTableObject.open(productId, this);
        if (download != null)
        {
          download.putInt64AtColumnNamed("download_done", 1L);
          download.Save();
        }
      }
    }
    else if (name == "SyncDidFinishOnOtherThread" || StringUtils.equals(name, "SyncDidFinishOnOtherThread"))
    {
      TypedMap changesByDataSet = ComparableObject.asType(data, TypedMap.class);
      if (changesByDataSet != null)
      {
        // The payload maps data set names to change lists; only this data set's list is read.
        ObjectList2 changes = (ObjectList2) changesByDataSet.getValue(GetManagedDataSetName().value);
        if (changes != null)
        {
          for (ItemState change : (ArrayList<ItemState>) changes.items)
          {
            PropertyBag target = change.target;
            if (target == null) {
              continue;
            }
            if (!new OtString(target.name).equalsIgnoreCase(RecentTextLocation.TableName())) {
              continue;
            }
            int changeType = change.count;
            // Only RecentTextLocation rows with change codes 101 or 103 are considered.
            if (changeType != 101 && changeType != 103) {
              continue;
            }
            RecentTextLocation location = new RecentTextLocation(target.getId(), this);
            MutableText deviceId = new MutableText(otDevice.getInstance().getDeviceId());
            OtString locationDeviceId = location.getStringAtColumnNamed("device_id");
            // Kept when the location has no device id or this device's id does not contain it;
            // with several matches the last one wins.
            if (locationDeviceId != null ? !deviceId.containsText(locationDeviceId.getText()) : true) {
              lastReadLocation = location;
            }
          }
          // Change 4 is sent once per sync payload for this data set, even when no location
          // matched.
          notifyChanged(new long[] { -1L }, 4, true);
        }
      }
    }
    else if (name == "SyncManagerFinishedSync" || StringUtils.equals(name, "SyncManagerFinishedSync"))
    {
      if (lastReadLocation != null)
      {
        // The stored location is posted at most once per sync and then cleared.
        otNotificationCenter.Instance().PostNotification(this, "LastReadLocationUpdatedOnAnotherDevice", lastReadLocation);
        lastReadLocation = null;
      }
    }
    else if (name == "LowMemory" || StringUtils.equals(name, "LowMemory"))
    {
    }
    else if (name == "SettingsChangeEvent" || StringUtils.equals(name, "SettingsChangeEvent"))
    {
      ObjectList settingIds = ComparableObject.asType(data, ObjectList.class);
      if (settingIds != null)
      {
        for (LongValue settingId : (ArrayList<LongValue>) settingIds.items)
        {
          // Setting 1365 triggers change 29; the loop stops at the first match.
          if (settingId.value == 1365L)
          {
            notifyChanged(new long[] { -1L }, 29, true);
            return;
          }
        }
      }
    }
    else if (name == "ProductsRegistered" || StringUtils.equals(name, "ProductsRegistered"))
    {
      ObjectSet productIds = ComparableObject.asType(data, ObjectSet.class);
      // Any non-empty set of registered products leads to a forced fetch.
      if (productIds != null && productIds.set.size() > 0) {
        fetchLibrary(true, "otLibrary-ProductsRegisteredNotification", null);
      }
    }
    else if (name == "LibraryUpdatesAvailable" || StringUtils.equals(name, "LibraryUpdatesAvailable"))
    {
      UpdateManager updates = UpdateManager.getInstance();
      ObjectArray productIds;
      // The pending ids are copied out under the update manager's lock so the getDocument calls
      // below run without holding it.
      synchronized (updates.lock)
      {
        int size;
        synchronized (updates.lock)
        {
          size = updates.settings.set.size();
        }
        productIds = new ObjectArray(Long.class, size);
        int index = 0;
        for (Long productId : (HashSet<Long>) updates.settings.set)
        {
          productIds.setElement(index, productId);
          index++;
        }
      }
      ObjectList2 videoIds = new ObjectList2(Long.class);
      Iterator iterator = productIds.iterator();
      while (iterator.hasNext())
      {
        Long productId = (Long) iterator.next();
        LibraryProduct document = getDocument(productId);
        // Only type 7 documents among the pending updates are downloaded here.
        if (document != null && document.getDocumentType() == 7) {
          videoIds.addItem(productId);
        }
      }
      if (videoIds.items.size() > 0) {
        DownloadManager2.getInstance().downloadProducts(videoIds, false);
      }
    }
  }

  @Override
  public final void seekTo(long accountId)
  {
    // resetLocalFiles already ends in completeLocalScan, which starts its own fetch; this call
    // then replaces that fetch's cancel token and so cancels it.
    resetLocalFiles("otLibrary-LoginHasChanged");
    fetchLibrary(false, "otLibrary-LoginHasChanged", null);
  }

  public final ObjectSet getComponentProductIds()
  {
    synchronized (mLock)
    {
      ObjectSet cached = componentProductIds;
      if (cached != null) {
        return cached;
      }
    }
    // While FeatureFlags.enabled is false an empty set is returned and nothing is cached, so each
    // call returns a new empty set.
    ObjectSet ids = new ObjectSet(new Long[0]);
    if (FeatureFlags.enabled)
    {
      String query = String.format("select %1$s from %2$s", "component_product_id", CollectionComponent.TableName().value);
      // The query runs outside mLock; only publishing the result takes the lock.
      SqliteRowReader rows = GetManagedDataContext().database.querySingleByName(query);
      try
      {
        while (rows != null && rows.hasRow()) {
          ids.add(rows.readLong(0));
        }
      }
      finally
      {
        if (rows != null) {
          rows.Dispose();
        }
      }
      synchronized (mLock)
      {
        componentProductIds = ids;
      }
      return ids;
    }
    return ids;
  }

  public final ObjectList getSortedDocuments()
  {
    synchronized (mLock)
    {
      ElementList cached = titleSortedDocuments;
      if (cached != null) {
        return cached;
      }
    }
    // Built outside mLock; when two threads build it at once, the last one to finish is stored.
    SelectQuery query = new SelectQuery();
    query.setTableName(LibraryProduct.TableName());
    query.setCustomSql(OtString.format("SELECT rowid FROM %1$s ORDER BY %2$s COLLATE NOCASE", LibraryProduct.TableName().value, "title"), null);
    ElementList documents = new ElementList();
    mManagedDataContext.beginTransaction();
    for (LongValue row : (ArrayList<LongValue>) mManagedDataContext.queryIuids(query, false).items)
    {
      LibraryProduct document = getDocument(row.value);
      // Rows whose product cannot be loaded are left out of the list.
      if (document != null) {
        documents.add(document);
      }
    }
    mManagedDataContext.endTransaction();
    synchronized (mLock)
    {
      titleSortedDocuments = documents;
    }
    return documents;
  }

  /**
   * Returns ids of available products in title order.
   */
  public final ObjectArray getDownloadedProductIds()
  {
    ObjectList sorted = getSortedDocuments();
    ObjectArray documents;
    synchronized (mLock)
    {
      // The cached list is wrapped into an array under mLock, then filtered after the lock is
      // released.
      if (sorted.items.size() == 0) {
        documents = new ObjectArray(LibraryProduct.class, 0);
      } else {
        documents = new ObjectArray(LibraryProduct.class, (LibraryProduct[]) sorted.toArray(), sorted.items.size(), true);
      }
    }
    GetManagedDataContext().beginTransaction();
    ObjectList2 productIds = new ObjectList2(Long.class);
    Iterator iterator = documents.iterator();
    while (iterator.hasNext())
    {
      LibraryProduct document = (LibraryProduct) iterator.next();
      if (document != null && document.isAvailable()) {
        productIds.addItem(document.GetObjectId());
      }
    }
    GetManagedDataContext().endTransaction();
    return productIds.toTypedList();
  }

  public final ObjectList getFilteredDocuments(int sortType)
  {
    // Only sortType 0 is served from and stored into cachedDocuments; other sort types are rebuilt
    // on every call.
    if (sortType == 0)
    {
      synchronized (mLock)
      {
        ElementList cached = cachedDocuments;
        if (cached != null) {
          return cached;
        }
      }
    }
    ElementList documents = filterDocuments(sortType, new ObjectFactory2(4));
    if (sortType == 0)
    {
      synchronized (mLock)
      {
        cachedDocuments = documents;
      }
      return documents;
    }
    return documents;
  }

  /**
   * Returns the first local type-6 file of an audio document (type 2) opened with mode 1, or null.
   * The returned model is not disposed here, so the caller owns it.
   */
  public final ProductModel openPreviewFile(long productId)
  {
    LibraryProduct document = getDocument(productId);
    if (document != null && document.getDocumentType() == 2)
    {
      for (ProductFile file : (ArrayList<ProductFile>) document.getFiles().items)
      {
        if (file == null || (int) file.getInt64AtColumnNamed("file_type") != 6) {
          continue;
        }
        DatabaseStore store = ComparableObject.asType(file.getLocalFile(), DatabaseStore.class);
        if (store == null) {
          continue;
        }
        ProductModel audio = new ProductModel(store);
        audio.Open(1);
        return audio;
      }
    }
    return null;
  }

  public final ProductComponents getProductComponents(long productId)
  {
    return getCollection(productId);
  }

  /**
   * Null when productId is not a collection of type 3, 4 or 5.
   */
  public final ProductComponents getCollection(long productId)
  {
    return (ProductComponents) getCollections().getValue(productId);
  }

  public final TypedMap getCollections()
  {
    synchronized (mLock)
    {
      TypedMap cached = collectionsById;
      if (cached != null) {
        return cached;
      }
    }
    TypedMap collections = new TypedMap(ProductComponents.class);
    SelectQuery query = new SelectQuery(LibraryProduct.TableName());
    WhereClause where = new WhereClause();
    ElementList documentTypes = new ElementList();
    documentTypes.add(new LongValue(3L));
    documentTypes.add(new LongValue(4L));
    documentTypes.add(new LongValue(5L));
    long typeCount = documentTypes.items.size();
    OtString column = new OtString("document_type");
    // A fresh clause has no conditions, so the result is document_type IN ( ? , ? , ? ) with no
    // leading AND.
    if (where.conditionCount > 0) {
      where.sql.appendString(" AND ");
    }
    where.sql.appendOTString(column);
    where.sql.appendString(" IN (");
    for (int i = 0; i < typeCount; i++)
    {
      if (i > 0) {
        where.sql.appendChar(',');
      }
      where.sql.appendString(" ? ");
      where.conditionCount++;
    }
    where.sql.appendString(")");
    ItemList parameters = where.parameters;
    int size = documentTypes.items.size();
    // Binds each list value by its type: long, double, bytes, or else its text; here all three are
    // longs 3, 4 and 5.
    for (int i = 0; i < size; i++)
    {
      ComparableObject value = documentTypes.getItem(i);
      LongValue longValue = ComparableObject.asType(value, LongValue.class);
      ObjectList2 items = parameters.items;
      if (longValue != null)
      {
        items.addItem(longValue);
      }
      else
      {
        DoubleValue doubleValue = ComparableObject.asType(value, DoubleValue.class);
        if (doubleValue != null)
        {
          items.addItem(doubleValue);
        }
        else
        {
          ByteStore2 bytes = ComparableObject.asType(value, ByteStore2.class);
          if (bytes != null) {
            items.addItem(bytes);
          } else if (value != null) {
            items.addItem(value.ToOTString());
          }
        }
      }
    }
    query.whereClause = where;
    ObjectList rows = GetManagedDataContext().queryIuids(query, false);
    // The returned SortSpec's name and two column fields serve as the join table and its two link
    // columns between subscriptions and products in the query below.
    SortSpec mapping = GetMappingTableStringsForTables(SubscriptionRecord.TableName(), LibraryProduct.TableName());
    for (LongValue row : (ArrayList<LongValue>) rows.items)
    {
      LibraryProduct collectionProduct = LibraryProduct.getOrCreate(this, row.value, false);
      if (collectionProduct == null) {
        continue;
      }
      ObjectList2 components = new ObjectList2(CollectionComponent.class);
      ObjectList2 ownedComponents = new ObjectList2(CollectionComponent.class);
      // One row per component in component_order. The third column is 1 when the component product
      // exists locally and either owns_product is 1 or a linked subscription has status 1, 3 or 4.
      String componentQuery = String.format("SELECT %1$s.id, %2$s.rowid,                                        CASE WHEN %2$s.rowid IS NOT NULL AND (%2$s.%4$s = 1 OR EXISTS                                         (SELECT * FROM %8$s LEFT JOIN %9$s ON %9$s.id = %8$s.%10$s WHERE %11$s = %2$s.id AND %9$s.%12$s IN (%13$d, %14$d, %15$d))) THEN 1 ELSE 0 END                                         FROM %1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.rowid                                          WHERE %1$s.%5$s = %6$d                                         ORDER BY %1$s.%7$s",
          CollectionComponent.TableName().value, LibraryProduct.TableName().value, "component_product_id", "owns_product",
          "collection_product_id", row.value, "component_order", mapping.name, SubscriptionRecord.TableName().value,
          mapping.primarySortColumn, mapping.secondarySortColumn, "status", 1, 3, 4);
      SqliteRowReader componentRows = GetManagedDataContext().database.querySingleByName(componentQuery);
      try
      {
        while (componentRows != null && componentRows.hasRow())
        {
          CollectionComponent component = new CollectionComponent(componentRows.readLong(0), this);
          components.addItem(component);
          // Components flagged 1 go into extraComponents as well as components.
          if (componentRows.readLong(2) == 1L) {
            ownedComponents.addItem(component);
          }
        }
      }
      finally
      {
        if (componentRows != null) {
          componentRows.Dispose();
        }
      }
      ProductComponents collection = new ProductComponents();
      collection.product = collectionProduct;
      collection.components = components;
      collection.extraComponents = ownedComponents;
      collection.componentMap = new TypedMap(CollectionComponent.class);
      Iterator iterator = components.items.iterator();
      while (iterator.hasNext())
      {
        CollectionComponent component = (CollectionComponent) iterator.next();
        // componentMap is keyed by component product id, which containsComponent-style lookups by
        // product can use.
        collection.componentMap.put(component.getInt64AtColumnNamed("component_product_id"), component);
      }
      // Collection types 3, 4 and 5 map to componentCount 1, 2 and 3; any other type gives 0.
      int documentType = collection.product.getDocumentType();
      if (documentType == 3) {
        collection.componentCount = 1;
      } else if (documentType == 4) {
        collection.componentCount = 2;
      } else if (documentType == 5) {
        collection.componentCount = 3;
      } else {
        collection.componentCount = 0;
      }
      collections.put(row.value, collection);
    }
    synchronized (mLock)
    {
      collectionsById = collections;
    }
    return collections;
  }

  @Override
  public final void OnResume()
  {
    // Each resume starts a non-forced fetch, which cancels any fetch still running.
    fetchLibrary(false, "otLibrary-OnResume", null);
  }

  @Override
  public final void OnSuspend(CancelToken cancelToken) {}

  /**
   * Builds the non-empty categories in title order and caches them as an array.
   */
  public final IndexedSequence getBookSets()
  {
    synchronized (mLock)
    {
      ObjectArray cached = bookSetCache;
      if (cached != null) {
        return cached;
      }
    }
    ObjectList2 bookSets = new ObjectList2(LibraryCategory.class);
    SelectQuery query = new SelectQuery();
    query.setTableName(LibraryCategory.TableName());
    query.setOrderTerms("title");
    mManagedDataContext.beginTransaction();
    for (LongValue row : (ArrayList<LongValue>) mManagedDataContext.queryIuids(query, false).items)
    {
      long bookSetId = row.value;
      // The category with id 2147483647 is left out; the same id is the category read in the
      // migration's sort query.
      if (bookSetId != 2147483647L)
      {
        otLibrary library = getInstance();
        LibraryCategory bookSet;
        ManagedDataContext context;
        // Availability is checked through the singleton's context, not this object's own.
        if (library != null && (context = library.GetManagedDataContext()) != null
            && context.isObjectAvailable(bookSetId, LibraryCategory.TableName(), false)) {
          bookSet = new LibraryCategory(bookSetId, library);
        } else {
          bookSet = null;
        }
        if (bookSet != null && !bookSet.isEmpty()) {
          bookSets.addItem(bookSet);
        }
      }
    }
    mManagedDataContext.endTransaction();
    synchronized (mLock)
    {
      bookSetCache = bookSets.toTypedList();
    }
    return bookSets;
  }

  @Override
  public final boolean PrepareDatabaseForFirstUse()
  {
    // Runs the base preparation first; migration from the old database is attempted only when that
    // succeeds.
    boolean prepared = super.PrepareDatabaseForFirstUse();
    if (prepared)
    {
      FileDirectory libraryFolder = AccountDataStoreManager.getCustomerDatabase(AccountDataStoreManager.getInstance().customerId).getSubdirectory("library");
      DatabaseStore oldDatabase;
      if (libraryFolder == null) {
        oldDatabase = null;
      } else {
        oldDatabase = libraryFolder.getFile("library.sqlite");
      }
      // Migration runs once, when the schema version is 0 and an old library.sqlite exists in the
      // customer's library folder.
      if (GetCurrentDatabaseVersion() == 0 && oldDatabase != null)
      {
        new EmptyWrapper();
        String deviceId = otDevice.getInstance().getDeviceId();
        ManagedDataContext context = GetManagedDataContext();
        DatabaseAccessor db = context.database;
        PooledSqliteDatabase connection = db.database;
        // The old file is converted to UTF-8 first; when that fails nothing is migrated and false
        // is returned.
        boolean usable = SqliteDatabase.migrateEncodingToUtf8(oldDatabase, null);
        boolean migrated = false;
        if (usable)
        {
          boolean attached = connection.attachDatabase(((FileEntry2) oldDatabase).file.getAbsolutePath(), "old");
          context.beginTransaction();
          // Steps are joined with the non-short-circuit &, so each one runs even after an earlier
          // one failed, while success records any failure.
          boolean success = attached
              & db.executeSql(String.format("INSERT INTO %1$s (id, %2$s, %3$s)                                      SELECT id, %2$s, %3$s FROM %4$s.%1$s",
              LibraryProduct.TableName().value, "title", "abbreviated_title", "old"))
              & db.executeSql(String.format("UPDATE %1$s SET %2$s = (SELECT %3$s FROM %4$s WHERE %5$s = %1$s.rowid),                                      %6$s = (SELECT %7$s FROM %4$s WHERE %5$s = %1$s.rowid),                                      %8$s = (SELECT %9$s FROM %4$s WHERE %5$s = %1$s.rowid)",
              LibraryProduct.TableName().value, "user_categories", "user_categories", "user_document_details",
              "product_id", "document_type", "document_type", "display_in_library", "display_in_library"));
          // last_opened comes from this device's opened timestamps; other devices' rows are
          // ignored.
          String lastOpenedSql = String.format("UPDATE %1$s SET %2$s = (SELECT opened_timestamp FROM %3$s LEFT JOIN %4$s ON %3$s.%5$s = %4$s.rowid WHERE %4$s.product_id = %1$s.rowid AND %3$s.device_id = ?)",
              LibraryProduct.TableName().value, "last_opened", "recently_opened_attributes", "user_document_details",
              "user_document_detail_id");
          ItemList lastOpenedArgs = ItemList.fromString(deviceId);
          PooledSqliteDatabase lastOpenedConnection = db.database;
          success &= (lastOpenedConnection == null ? false : lastOpenedConnection.executeStatement(lastOpenedSql, lastOpenedArgs));
          // Products archived on this device become user_hidden.
          String hiddenSql = String.format("UPDATE %1$s SET %2$s = 1 WHERE EXISTS (SELECT %3$s.id FROM %3$s LEFT JOIN %4$s ON %3$s.%5$s = %4$s.rowid                            WHERE %4$s.product_id = %1$s.rowid AND %3$s.device_id = ?)",
              LibraryProduct.TableName().value, "user_hidden", "archived_attributes", "user_document_details",
              "user_document_detail_id");
          ItemList hiddenArgs = ItemList.fromString(deviceId);
          PooledSqliteDatabase hiddenConnection = db.database;
          success &= (hiddenConnection == null ? false : hiddenConnection.executeStatement(hiddenSql, hiddenArgs));
          // Playback positions are copied for this device or rows without a device, keeping the
          // old row ids.
          DisposableHandle2 listenedRows = db.querySingleWithArgs(OtString.format("SELECT %7$s.%5$s.rowid, %7$s.%5$s.%1$s, %7$s.%5$s.%2$s, %7$s.%5$s.%3$s, %4$s.product_id                            FROM %7$s.%5$s LEFT JOIN %4$s ON %7$s.%5$s.%6$s = %4$s.rowid                            WHERE %4$s.product_id IS NOT NULL AND (%7$s.%5$s.%3$s = ? OR %7$s.%5$s.%3$s IS NULL)",
              "track", "time_offset", "device_id", "user_document_details", "last_listened_locations",
              "user_document_detail_id", "old"), ItemList.fromString(deviceId));
          try
          {
            while (listenedRows != null && ((SqliteRowReader) listenedRows).hasRow())
            {
              SqliteRowReader rows = (SqliteRowReader) listenedRows;
              long rowId = rows.readLong(0);
              SettingsMap values = new SettingsMap();
              values.putId(rows.readLong(1), "track");
              values.putId(rows.readLong(2), "time_offset");
              values.putValue("device_id", rows.readString(3));
              values.putId(rows.readLong(4), "product_id");
              success &= context.insertObjectRow(rowId, values, PlaybackPosition.TableName());
            }
          }
          finally
          {
            if (listenedRows != null) {
              listenedRows.Dispose();
            }
          }
          // Reading locations are copied the same way; absolute_record and absolute_offset become
          // block_id and word_id.
          DisposableHandle2 readRows = db.querySingleWithArgs(OtString.format("SELECT %10$s.%8$s.rowid, %10$s.%8$s.%1$s, %10$s.%8$s.absolute_record,                            %10$s.%8$s.absolute_offset, %10$s.%8$s.%2$s, %10$s.%8$s.%3$s, %10$s.%8$s.%4$s,                            %10$s.%8$s.%5$s, %10$s.%8$s.%6$s, %7$s.product_id                            FROM %10$s.%8$s LEFT JOIN %7$s ON %7$s.rowid = %10$s.%8$s.%9$s                            WHERE %7$s.product_id IS NOT NULL AND (%10$s.%8$s.%6$s = ? OR %10$s.%8$s.%6$s IS NULL)",
              "doc_id_version", "book", "chapter", "verse", "window_id", "device_id",
              "user_document_details", "last_read_locations", "user_document_detail_id", "old"),
              ItemList.fromString(deviceId));
          try
          {
            while (readRows != null && ((SqliteRowReader) readRows).hasRow())
            {
              SqliteRowReader rows = (SqliteRowReader) readRows;
              long rowId = rows.readLong(0);
              SettingsMap values = new SettingsMap();
              values.putId(rows.readLong(1), "doc_id_version");
              values.putId(rows.readLong(2), "block_id");
              values.putId(rows.readLong(3), "word_id");
              values.putId(rows.readLong(4), "book");
              values.putId(rows.readLong(5), "chapter");
              values.putId(rows.readLong(6), "verse");
              values.putId(rows.readLong(7), "window_id");
              values.putValue("device_id", rows.readString(8));
              values.putId(rows.readLong(9), "product_id");
              success &= context.insertObjectRow(rowId, values, RecentTextLocation.TableName());
            }
          }
          finally
          {
            if (readRows != null) {
              readRows.Dispose();
            }
          }
          TypedMap productIdsByDetailId = new TypedMap(Long.class);
          // Maps old detail rows to product ids for the sort-order step below.
          SqliteRowReader detailRows = db.querySingleByName("SELECT rowid, product_id FROM user_document_details");
          try
          {
            while (detailRows != null && detailRows.hasRow()) {
              productIdsByDetailId.put(detailRows.readLong(0), detailRows.readLong(1));
            }
          }
          finally
          {
            if (detailRows != null) {
              detailRows.Dispose();
            }
          }
          DisposableHandle2 sortRows = db.querySingleWithArgs(OtString.format("SELECT user_document_detail_id FROM %1$s WHERE category_id = ?                            ORDER BY user_document_detail_id_sort_index ASC",
              "category_user_document_details"), ItemList.fromId(2147483647L));
          int sortOrder = 0;
          try
          {
            while (sortRows != null && ((SqliteRowReader) sortRows).hasRow())
            {
              long detailId = ((SqliteRowReader) sortRows).readLong(0);
              long productId;
              // Detail ids missing from the map are turned into product ids with
              // CodeIdTable.idForCode.
              if (productIdsByDetailId.map.containsKey(detailId)) {
                productId = (Long) productIdsByDetailId.getValue(detailId);
              } else {
                productId = CodeIdTable.idForCode(detailId);
              }
              SettingsMap values = new SettingsMap();
              values.putId(productId, "product_id");
              values.putId(sortOrder, "sort_order");
              // The row id hashLong(productId, 0) is the same id getSortEntry computes, so these
              // migrated entries are found later; sort_order counts 0, 1, 2 in the old order.
              success &= context.insertObjectRow(HashUtil.hashLong(productId, 0L), values, MessagesTableBase.TableName());
              sortOrder++;
            }
          }
          finally
          {
            if (sortRows != null) {
              sortRows.Dispose();
            }
          }
          // The transaction end and detach also run whatever happened before, and their results
          // join the overall outcome.
          migrated = success & context.endTransaction() & connection.detachDatabase("old");
        }
        // A failed migration makes the whole preparation report false even though the base step
        // succeeded.
        return prepared & migrated;
      }
    }
    return prepared;
  }

  /**
   * Returns the category with that id, or null when no row matches.
   */
  public final LibraryCategory queryCategory(long categoryId)
  {
    mManagedDataContext.beginTransaction();
    SelectQuery query = new SelectQuery(LibraryCategory.TableName());
    query.setWhereClause("id == ?", ItemList.fromId(categoryId));
    ObjectList rows = mManagedDataContext.queryIuids(query, false);
    LibraryCategory category;
    if (rows.items.size() > 0)
    {
      LongValue row = ComparableObject.asType(rows.getItem(0L), LongValue.class);
      category = new LibraryCategory(row.value, this);
    }
    else
    {
      category = null;
    }
    mManagedDataContext.endTransaction();
    return category;
  }

  public final LibraryProduct getCurrentDocument()
  {
    return findDocumentForLocation(WebTextViewProvider.getInstance());
  }

  public final LibraryProduct findDocumentForLocation(DataSourceProvider provider)
  {
    // Order of preference: the product in setting 1252, otherwise the Bible open in the provider,
    // then the last-opened Bible, then the first preferred id present in the library, then the
    // first available visible Bible by title.
    long selectedId = SettingsManager.getInstance().readInt64(1252, 0);
    LibraryProduct fallback = null;
    LibraryProduct document;
    if (selectedId <= 0L)
    {
      DocumentReader reader = provider.getSource();
      if (reader == null) {
        document = null;
      } else {
        document = reader.GetDocument();
      }
      // The provider's document counts only if it is an available Bible without DRM restriction.
      if (document == null || !document.isBible() || !document.isAvailable() || document.isDrmRestricted()) {
        document = null;
      }
    }
    else
    {
      document = null;
    }
    // Used when the provider gave nothing or the setting holds an id.
    if (document == null && selectedId != 0L) {
      document = getDocument(selectedId);
    }
    if (document == null)
    {
      long lastOpenedId = getLastOpenedProductId();
      if (lastOpenedId > 0L) {
        document = getDocument(lastOpenedId);
      }
    }
    // Any candidate found so far is returned only if it is available and not DRM-restricted.
    if (document != null && document.isAvailable() && !document.isDrmRestricted()) {
      return document;
    }
    ObjectSet bibleIds = new ObjectSet(new Long[0]);
    ElementList bibles = new ElementList();
    for (LibraryProduct candidate : (ArrayList<LibraryProduct>) getSortedDocuments().items)
    {
      if (candidate == null || !candidate.isBible()) {
        continue;
      }
      bibles.add(candidate);
    }
    for (LibraryProduct bible : (ArrayList<LibraryProduct>) bibles.items)
    {
      // Only available Bibles shown in the library qualify; the first by title is kept as
      // fallback.
      if (bible.isAvailable() && bible.isVisibleInLibrary())
      {
        bibleIds.add(bible.GetObjectId());
        if (fallback == null) {
          fallback = bible;
        }
      }
    }
    Long[] preferredBibleIds = { 16583L, 16633L, 16642L, 17562L, 16703L, 16604L, 17422L, 16631L, 16615L, 16554L };
    // The ids are tried in list order; e.g. if 16642 and 16554 are both present, 16642 wins
    // because it comes earlier.
    Iterator iterator = new ObjectArray(Long.class, preferredBibleIds, 10, false).iterator();
    while (iterator.hasNext())
    {
      Long bibleId = (Long) iterator.next();
      long bibleIdValue = bibleId;
      if (!bibleIds.set.contains(bibleId)) {
        continue;
      }
      document = getDocument(bibleIdValue);
      if (document != null) {
        break;
      }
    }
    if (document == null) {
      return fallback;
    }
    return document;
  }

  @Override
  public final void SyncClientDatabaseHandleChanged()
  {
    // A new database handle gets the first-use preparation and migration again; caches are dropped
    // only when that succeeds.
    if (PrepareDatabaseForFirstUse()) {
      clearCaches();
    }
    super.SyncClientDatabaseHandleChanged();
  }

  public final LibraryProduct getDefaultDocument()
  {
    LibraryProduct document = findDocumentForLocation(WebTextViewProvider.getInstance());
    if (document != null) {
      return document;
    }
    // Falls back to the first product in title order accepted by predicate kind 3.
    ObjectList documents = filterDocuments(0, new ObjectFactory2(3));
    if (documents.items.size() > 0) {
      return (LibraryProduct) documents.getItem(0L);
    }
    return null;
  }

  public final LibraryProduct findDocumentByUrl(OtString url)
  {
    SelectQuery query = new SelectQuery(ProductFile.TableName());
    // One leading slash or backslash is removed and the text lowercased, then matched as a suffix:
    // /Books/A.otpub becomes the pattern %books/a.otpub.
    MutableText relativeUrl = new MutableText(url.value.replaceAll("^[\\\\/]", ""));
    relativeUrl.toLowerCaseText();
    String condition = String.format("lower(%1$s) LIKE ?", "url");
    LibraryProduct document = null;
    query.setWhereClause(condition, ItemList.fromString("%" + relativeUrl.buffer.toString()));
    mManagedDataContext.beginTransaction();
    for (LongValue row : (ArrayList<LongValue>) GetManagedDataContext().queryIuids(query, false).items)
    {
      ManagedDataObject file = getFileById(row.value);
      if (file != null) {
        // When several file rows match, the product of the last one wins.
        document = getDocument(file.getInt64AtColumnNamed("product_id"));
      }
    }
    mManagedDataContext.endTransaction();
    return document;
  }

  /**
   * Returns the first product in title order whose abbreviated or full title equals title ignoring
   * case; an empty title gives null.
   */
  public final LibraryProduct findDocumentByTitle(OtString title)
  {
    int length = title.value.length();
    LibraryProduct found = null;
    if (length == 0) {
      return null;
    }
    mManagedDataContext.beginTransaction();
    for (LibraryProduct document : (ArrayList<LibraryProduct>) getSortedDocuments().items)
    {
      if (document == null) {
        continue;
      }
      String sortTitle = document.getAbbreviatedTitle();
      boolean matches;
      // The abbreviated title is checked before the full title of each product.
      if (sortTitle != null && (sortTitle == title.value || StringUtils.equalsIgnoreCase(sortTitle, title.value)))
      {
        matches = true;
      }
      else
      {
        String documentTitle = document.GetTitle();
        matches = documentTitle != null && (documentTitle == title.value || StringUtils.equalsIgnoreCase(documentTitle, title.value));
      }
      if (matches)
      {
        found = document;
        break;
      }
    }
    mManagedDataContext.endTransaction();
    return found;
  }

  public final LibraryProduct getProduct(long productId)
  {
    return getDocument(productId);
  }

  public final LibraryProduct getProductById(long productId)
  {
    return getDocument(productId);
  }

  public final LibraryProduct getLibraryProduct(long productId)
  {
    return getDocument(productId);
  }

  public final LibraryProduct findByProductId(long productId)
  {
    return getDocument(productId);
  }

  /**
   * Cache lookup with a second check after loading: the database read happens outside mLock, and
   * if another thread cached the same id meanwhile its object is kept and returned, so all callers
   * share one instance.
   */
  public final LibraryProduct getDocument(long productId)
  {
    LibraryProduct cached;
    synchronized (mLock)
    {
      cached = (LibraryProduct) documentCache.getValue(productId);
    }
    if (cached == null)
    {
      LibraryProduct loaded = LibraryProduct.loadFrom(productId, this);
      synchronized (mLock)
      {
        LibraryProduct existing = (LibraryProduct) documentCache.getValue(productId);
        // Failed loads are not cached, so a missing id is read from the database on every call.
        if (loaded != null && existing == null) {
          documentCache.put(productId, loaded);
        } else {
          loaded = existing;
        }
      }
      return loaded;
    }
    return cached;
  }

  public final ProductFile getFileById(long fileId)
  {
    ManagedDataContext context = GetManagedDataContext();
    context.beginTransaction();
    ManagedDataObject record = context.findObject(fileId, ProductFile.TableName(), false, this);
    // File type 5 rows, written for imported packages, are wrapped as LibraryEntity; every other
    // type as ProductFile.
    ProductFile file = record != null
        ? record.getInt64AtColumnNamed("file_type") == 5L ? new LibraryEntity(record.GetObjectId(), this)
        : new ProductFile(record.GetObjectId(), this) : null;
    context.endTransaction();
    return file;
  }

  /**
   * The entry id is derived from the product id with hashLong, so each product has one fixed
   * sort-entry id. create=false only looks the entry up.
   */
  public final MessagesTableBase getSortEntry(long productId, boolean create)
  {
    GetManagedDataContext().beginTransaction();
    long firstSortOrder = 0L;
    long entryId = HashUtil.hashLong(productId, 0L);
    MessagesTableBase entry;
    if (GetManagedDataContext().isObjectAvailable(entryId, MessagesTableBase.TableName(), false)) {
      entry = new MessagesTableBase(entryId, this);
    } else {
      entry = null;
    }
    if (entry == null && create)
    {
      // When the id is known to the context but not available, deleteObject is called for it and
      // an entry object for that id is returned.
      if (GetManagedDataContext().containsIuid(MessagesTableBase.TableName(), entryId))
      {
        GetManagedDataContext().deleteObject(MessagesTableBase.TableName(), entryId);
        entry = new MessagesTableBase(entryId, this);
      }
      else
      {
        SettingsMap values = PathBuilderUtils.newLongStringValue(productId, "product_id");
        SelectQuery query = new SelectQuery(MessagesTableBase.TableName());
        query.setCustomSqlText(String.format("SELECT id, %1$s FROM %2$s ORDER BY %1$s DESC LIMIT 1", "sort_order",
            MessagesTableBase.TableName().value), null);
        query.startIndex = 0;
        query.flags = 1;
        ObjectList rows = GetManagedDataContext().queryIuids(query, false);
        // The first value queried is taken as the highest sort_order; e.g. 7 gives the new entry
        // 8, and an empty table gives 0.
        values.putId(rows.items.size() > 0 ? ((LongValue) rows.getItem(0L)).value + 1L : firstSortOrder, "sort_order");
        values.putId(productId, "product_id");
        if (GetManagedDataContext().insertObjectRow(entryId, values, MessagesTableBase.TableName())) {
          entry = new MessagesTableBase(entryId, this);
        }
      }
    }
    GetManagedDataContext().endTransaction();
    return entry;
  }

  /**
   * Visible products in manual sort_order; with flags 1 the queried values are read as product
   * ids.
   */
  public final ElementList getSortedProductDocuments()
  {
    mManagedDataContext.beginTransaction();
    SelectQuery query = new SelectQuery(MessagesTableBase.TableName());
    query.setCustomSqlText(String.format("SELECT id, %1$s FROM %2$s", "product_id", MessagesTableBase.TableName().value), null);
    query.startIndex = 0;
    query.flags = 1;
    query.setOrderTerms("sort_order");
    ObjectList rows = GetManagedDataContext().queryIuids(query, false);
    ElementList documents = new ElementList();
    for (LongValue row : (ArrayList<LongValue>) rows.items)
    {
      LibraryProduct document = getDocument(row.value);
      if (document != null && document.isVisibleInLibrary()) {
        documents.add(document);
      }
    }
    mManagedDataContext.endTransaction();
    return documents;
  }

  public final Book getDocumentInfo(long productId)
  {
    try
    {
      LibraryProduct document = getDocument(productId);
      if (document != null) {
        // getContent opens the stored book; any throwable from it, or from loading the product,
        // becomes null.
        return document.getContent();
      }
    }
    // A book that cannot be opened is reported as missing.
    catch (Throwable e) {}
    return null;
  }

  /**
   * Collapses rows sharing a subscription_id. A valid row replaces an invalid earlier one, valid
   * rows are all kept, an invalid row is dropped after a valid one, and between two invalid rows
   * the new one replaces the old only when the comparator ranks the old one below it.
   */
  public final ObjectList2 getSubscriptions()
  {
    TypedMap bySubscriptionId = new TypedMap(SubscriptionRecord.class);
    SelectQuery query = new SelectQuery(SubscriptionRecord.TableName());
    query.setOrderTerms(String.format("%1$s COLLATE NOCASE ASC", "name"));
    ObjectList rows = mManagedDataContext.queryIuids(query, false);
    ObjectList2 subscriptions = new ObjectList2(SubscriptionInfo.class);
    ExpiryComparator comparator = new ExpiryComparator();
    for (LongValue row : (ArrayList<LongValue>) rows.items)
    {
      SubscriptionRecord subscription = new SubscriptionRecord(row.value, this);
      SubscriptionRecord previous = (SubscriptionRecord) bySubscriptionId.getValue(subscription.getInt64AtColumnNamed("subscription_id"));
      if (previous != null && (previous.IsValid() || !subscription.IsValid() && comparator.compare(previous, subscription) >= 0)
          && (!previous.IsValid() || !subscription.IsValid())) {
        continue;
      }
      subscriptions.addItem(subscription);
      // The replaced invalid row is removed from the result, and the map below always points at
      // the row just added.
      if (previous != null && !previous.IsValid()) {
        subscriptions.removeItem(previous);
      }
      bySubscriptionId.put(subscription.getInt64AtColumnNamed("subscription_id"), subscription);
    }
    return subscriptions;
  }

  /**
   * Returns the first local type-7 file of a video document (type 7) opened with mode 1, or null;
   * the caller owns the returned object.
   */
  public final CollectionsDao openVideoFile(long productId)
  {
    LibraryProduct document = getDocument(productId);
    if (document != null && document.getDocumentType() == 7)
    {
      for (ProductFile file : (ArrayList<ProductFile>) document.getFiles().items)
      {
        if (file == null || (int) file.getInt64AtColumnNamed("file_type") != 7) {
          continue;
        }
        DatabaseStore store = ComparableObject.asType(file.getLocalFile(), DatabaseStore.class);
        if (store == null) {
          continue;
        }
        CollectionsDao video = new CollectionsDao(store);
        video.Open(1);
        return video;
      }
    }
    return null;
  }

  public final void completeLocalScan(String source)
  {
    ManagedDataObject scanRecord = MetaDataRecord.findOrCreateByTitle(this, "local_scan_complete", false);
    // The disk scan runs only while the local_scan_complete flag is 0 or missing; resetLocalFiles
    // clears it to force a new scan.
    if ((scanRecord != null ? scanRecord.getInt64AtColumnNamed("meta_data_value") : 0L) <= 0L)
    {
      clearCaches();
      otIDataSourceIterator iterator = otIDataSourceIterator.CreateInstance();
      if (iterator != null)
      {
        // This object listens during FindFilesInKnownPaths, so every file found is routed through
        // FileFound.
        iterator.AddListener(this);
        iterator.FindFilesInKnownPaths();
        iterator.RemoveListener(this);
      }
      setLocalScanComplete(true);
      // After the scan, the available products are registered with the DRM manager.
      ObjectArray productIds = getDownloadedProductIds();
      DRMManager.getInstance().registerProducts(productIds, null);
    }
    // One-time step guarded by setting 1371: marks store info as set for types 1 and 3 that have
    // no parent book set. The setting is saved only when the database was reached.
    if (!SettingsManager.getInstance().readBool(1371, false))
    {
      ManagedDataContext context = GetManagedDataContext();
      DatabaseAccessor db;
      if (context == null) {
        db = null;
      } else {
        db = context.database;
      }
      if (db != null)
      {
        db.executeSql(String.format("UPDATE %1$s SET %2$s = 1 WHERE %3$s IN (%4$d, %5$d) AND IFNULL(%6$s, 0) = 0",
            LibraryProduct.TableName().value, "store_info_set", "document_type", 1, 3, "parent_bookset_id"));
        SettingsManager.getInstance().saveBool(1371, true, false);
      }
    }
    // These steps run on every call, whether or not a scan happened.
    fetchLibrary(false, source, null);
    // Downloads start only when the scan flag is set, which it is after the scan above.
    refreshDownloadState();
    LibraryChangeListener2 maintenance = (LibraryChangeListener2) LibraryChangeListener2.LIBRARY_FACTORY.get();
    otTask.Run(new DelegatingCallback(maintenance, 29));
    // Change 1 for all products drops every cache through handleLibraryChange.
    notifyChanged(new long[] { -1L }, 1, true);
    StoreInfoSyncer.syncStoreInfoSet(false);
    BookSetManager bookSets = BookSetManager.getInstance();
    // The book-set startup task is queued only when FeatureFlags.enabled is true.
    if (FeatureFlags.enabled)
    {
      ActionTask task = new ActionTask(new BookSetStartupTask(bookSets));
      bookSets.taskQueue.submit(task);
    }
  }

  /**
   * Checks for a sort entry without creating one.
   */
  public final boolean hasSortEntry(LibraryProduct document)
  {
    mManagedDataContext.beginTransaction();
    boolean found = getSortEntry(document.GetObjectId(), false) != null;
    mManagedDataContext.endTransaction();
    return found;
  }

  public final void markOpened(LibraryProduct document)
  {
    // last_opened is stored in Unix seconds; for type 3 the parent book set product gets the same
    // time.
    long now = (long) CalendarDate.now().toUnixSeconds();
    LibraryProduct parent;
    if (document.getDocumentType() == 3) {
      parent = getDocument(document.getInt64AtColumnNamed("parent_bookset_id"));
    } else {
      parent = null;
    }
    GetManagedDataContext().beginTransaction();
    document.putInt64AtColumnNamed("last_opened", now);
    document.Save();
    if (parent != null)
    {
      parent.putInt64AtColumnNamed("last_opened", now);
      parent.Save();
    }
    GetManagedDataContext().endTransaction();
    // Change 18 leaves caches untouched.
    notifyChanged(new long[] { document.GetObjectId() }, 18, false);
  }

  /**
   * Indices count only visible entries in sort_order. Example with [A, B, C, D]: 1 to 2 inserts B
   * at 3 then removes index 1, giving [A, C, B, D]; 2 to 0 removes C then inserts it at 0, giving
   * [C, A, B, D].
   */
  public final void moveSortEntry(long fromIndex, long toIndex)
  {
    // Nothing happens when the transaction cannot be started.
    if (!mManagedDataContext.beginTransaction()) {
      return;
    }
    ObjectList2 entries = new ObjectList2(MessagesTableBase.class);
    SelectQuery query = new SelectQuery(MessagesTableBase.TableName());
    query.setOrderTerms("sort_order");
    for (LongValue row : (ArrayList<LongValue>) GetManagedDataContext().queryIuids(query, false).items)
    {
      MessagesTableBase entry = new MessagesTableBase(row.value, this);
      LibraryProduct document = getDocument(entry.getInt64AtColumnNamed("product_id"));
      if (document != null && document.isVisibleInLibrary()) {
        entries.addItem(entry);
      }
    }
    MessagesTableBase moved = (MessagesTableBase) entries.getAt(fromIndex);
    if (toIndex > fromIndex)
    {
      entries.insertAt(toIndex + 1L, moved);
      entries.removeAt(fromIndex);
    }
    else
    {
      entries.removeAt(fromIndex);
      entries.insertAt(toIndex, moved);
    }
    // Visible entries are renumbered 0 to n-1; hidden products' entries keep their old sort_order.
    for (int i = 0; i < entries.items.size(); i++)
    {
      long sortOrder = i;
      MessagesTableBase entry = (MessagesTableBase) entries.getAt(sortOrder);
      entry.putInt64AtColumnNamed("sort_order", sortOrder);
      entry.Save();
    }
    mManagedDataContext.endTransaction();
    notifyChanged(new long[] { -1L }, 6, true);
  }

  /**
   * Keeps title-sorted products accepted by predicate; sortType 0 keeps title order, any other
   * value re-sorts with SortComparator.
   */
  public final ElementList filterDocuments(int sortType, UnaryFunction predicate)
  {
    ElementList documents = new ElementList();
    for (LibraryProduct document : (ArrayList<LibraryProduct>) getSortedDocuments().items)
    {
      if (document == null || !(Boolean) predicate.invoke_4(document)) {
        continue;
      }
      documents.add(document);
    }
    if (sortType != 0) {
      documents.sortBy(new SortComparator(sortType));
    }
    return documents;
  }

  public final void refreshDownloadState()
  {
    // Runs only after a completed local scan.
    ManagedDataObject scanRecord = MetaDataRecord.findOrCreateByTitle(this, "local_scan_complete", false);
    if ((scanRecord != null ? scanRecord.getInt64AtColumnNamed("meta_data_value") : 0L) > 0L)
    {
      ObjectList2 productIds = new ObjectList2(Long.class);
      // Candidates come from predicate kind 2 and are then checked with shouldAutoDownload.
      for (LibraryProduct document : (ArrayList<LibraryProduct>) filterDocuments(0, new ObjectFactory2(2)).items)
      {
        DownloadManager2.getInstance();
        if (DownloadManager2.shouldAutoDownload(document)) {
          productIds.addItem(document.GetObjectId());
        }
      }
      if (productIds.items.size() > 0) {
        DownloadManager2.getInstance().downloadProducts(productIds.toTypedList(), false);
      }
    }
  }

  public final void notifyLibraryChanged(int changeType, boolean updateCaches, ObjectSet productIds)
  {
    if (updateCaches)
    {
      // Types 28, 29 and 31 drop the shared caches at once instead of per product; the title list
      // and loaded products are kept.
      if (changeType != 28 && changeType != 31 && changeType != 29)
      {
        for (Long productId : (HashSet<Long>) productIds.set) {
          handleLibraryChange(changeType, productId);
        }
      }
      else
      {
        synchronized (mLock)
        {
          cachedDocuments = null;
          componentProductIds = null;
          bookSetCache = null;
          collectionsById = null;
          ManagedDataContext context = GetManagedDataContext();
          // Lock order here is mLock, then the context's lock.
          synchronized (context.lock)
          {
            context.objectCache.clear();
          }
        }
      }
    }
    LibraryChangedEventArgs args = new LibraryChangedEventArgs();
    args.changeType = changeType;
    // Listeners receive their own set of ids rather than the caller's set.
    args.productIds = new ObjectSet(new Long[0]);
    for (Long productId : (HashSet<Long>) productIds.set) {
      args.productIds.add(productId);
    }
    // Listeners run on the calling thread before the notification is posted.
    for (LibraryChangeListener listener : (ArrayList<LibraryChangeListener>) HandlerRegistry.getInstance().handlers.getLiveObjects().items) {
      listener.OnLibraryChange(args);
    }
    // Type 28 also starts automatic downloads for the listed products that qualify.
    if (changeType == 28)
    {
      ObjectList2 downloadIds = new ObjectList2(Long.class);
      for (Long productId : (HashSet<Long>) productIds.set)
      {
        LibraryProduct document = getDocument(productId);
        DownloadManager2.getInstance();
        if (DownloadManager2.shouldAutoDownload(document)) {
          downloadIds.addItem(productId);
        }
      }
      DownloadManager2.getInstance().downloadProducts(downloadIds.toTypedList(), false);
    }
    otNotificationCenter.Instance().PostNotification(this, "LibraryChangedEvent", args);
  }

  public final void notifyChanged(long[] productIds, int changeType, boolean updateCaches)
  {
    // Duplicate ids in the array collapse into one entry of the set.
    notifyLibraryChanged(changeType, updateCaches, new ObjectSet(ArrayUtils.toObject(productIds)));
  }

  /**
   * Deletes every file row, then rescans the disk through completeLocalScan and fetches. The scan
   * flag is cleared only when the delete succeeds, so a failed delete also skips the rescan.
   */
  public final void resetLocalFiles(String source)
  {
    this.mManagedDataContext.beginTransaction();
    MutableText sql = new MutableText();
    sql.appendString("DELETE FROM ");
    sql.appendOTString(ProductFile.TableName());
    ManagedDataContext context = this.mManagedDataContext;
    if (context != null)
    {
      DatabaseAccessor db = context.database;
      if (db != null)
      {
        db.beginTransaction();
        if (db.executeOTSql(new OtString(sql))) {
          setLocalScanComplete(false);
        }
        db.endTransaction();
      }
    }
    this.mManagedDataContext.endTransaction();
    completeLocalScan(source);
  }

  /**
   * Removes the product's sort entry if it exists and then sends change 20, which leaves caches
   * untouched.
   */
  public final void deleteSortEntry(LibraryProduct document)
  {
    mManagedDataContext.beginTransaction();
    MessagesTableBase entry = getSortEntry(document.GetObjectId(), false);
    boolean removed;
    if (entry != null)
    {
      GetManagedDataContext().applyDeleteRules(entry);
      removed = true;
    }
    else
    {
      removed = false;
    }
    mManagedDataContext.endTransaction();
    if (removed)
    {
      synchronized (mLock)
      {
        notifyChanged(new long[] { document.GetObjectId() }, 20, false);
      }
    }
  }

  /**
   * Removes the product's content, sort entry, playback position, reading locations and the
   * product row in one transaction, then sends change 10 to drop it from the caches.
   */
  public final void deleteDocument(LibraryProduct document)
  {
    if (document != null)
    {
      ManagedDataContext context = this.mManagedDataContext;
      if (context != null)
      {
        context.beginTransaction();
        document.deleteContent();
        // deleteSortEntry opens and closes its own transaction inside this one, and its change-20
        // notice is sent before this transaction ends.
        deleteSortEntry(document);
        PlaybackPosition position = PlaybackPosition.open(document.GetObjectId(), this);
        if (position != null) {
          this.mManagedDataContext.applyDeleteRules(position);
        }
        SelectQuery query = new SelectQuery(RecentTextLocation.TableName());
        WhereClause where = new WhereClause();
        where.addEqualsCondition(document.GetObjectId(), "product_id");
        query.whereClause = where;
        for (LongValue row : (ArrayList<LongValue>) this.mManagedDataContext.queryIuids(query, false).items)
        {
          RecentTextLocation location = new RecentTextLocation(row.value, this);
          this.mManagedDataContext.applyDeleteRules(location);
        }
        this.mManagedDataContext.applyDeleteRules(document);
        this.mManagedDataContext.endTransaction();
        notifyChanged(new long[] { document.GetObjectId() }, 10, true);
      }
    }
  }

  @Override
  public final boolean performUpgradePreDataManager()
  {
    SyncDataStore store = GetManagedDataContext().database;
    OtString tableName = CollectionComponent.TableName();
    // A component table without a role column makes the next fetchLibrary a forced one; the
    // upgrade itself always reports success.
    if (!store.database.getTableColumns(tableName.value).containsItem(new OtString("role"))) {
      forceFirstLibraryFetch = true;
    }
    return true;
  }

  /**
   * Sends one signed diagnostics report with device, app and library details plus the logged fetch
   * requests, then empties the log.
   */
  public final void sendDiagnostics(ContextAsyncTask completion)
  {
    JsonObjectWrapper report = new JsonObjectWrapper();
    report.putLong(MelvoVioAccountManager.getInstance().getUserId(), "customer_id");
    report.putString("device_id", otDevice.getInstance().getDeviceId());
    otDevice.getInstance().getModel();
    String model = Build.MODEL;
    if (model != null && model.length() > 0) {
      report.putString("device_model", model);
    }
    report.putString("app_version", new BuildInfo().version.value);
    report.putDouble("timestamp", new CalendarDate().toUnixSeconds());
    otDevice.getInstance().getOsVersion();
    report.putString("os_version", Build.VERSION.RELEASE);
    report.putString("language", otDevice.getInstance().getLanguage());
    report.putString("type", "diagnostics");
    ManagedDataContext context = this.mManagedDataContext;
    DatabaseAccessor db;
    if (context == null) {
      db = null;
    } else {
      db = context.database;
    }
    // Library size stays -1 when the database or count row is unavailable.
    int librarySize = -1;
    if (db != null)
    {
      SqliteRowReader rows = db.querySingleByName(String.format("SELECT COUNT(*) FROM %1$s", LibraryProduct.TableName().value));
      if (rows != null)
      {
        try
        {
          if (rows.hasRow()) {
            librarySize = (int) rows.readLong(0);
          }
        }
        finally
        {
          rows.Dispose();
        }
      }
    }
    report.putInt(librarySize, "library_size");
    report.putString("id", new RandomIdentity().uuid.toString());
    JsonArrayList payload = new JsonArrayList();
    // Each logged fetch request becomes one payload entry with its timestamp, source and force
    // text.
    for (int i = 0; i < syncRequestLog.items.size(); i++)
    {
      TypedMap request = (TypedMap) syncRequestLog.getAt(i);
      JsonObjectWrapper entry = new JsonObjectWrapper();
      entry.putString("timestamp", (String) request.getValue("timestamp"));
      entry.putString("source", (String) request.getValue("source"));
      entry.putString("force", (String) request.getValue("force"));
      payload.addObject(entry);
    }
    report.putArray("payload", payload);
    MelvoVioAuthHeaders httpRequest = new MelvoVioAuthHeaders(HttpMethod.POST, "https://analytics.example/api/v1/metrics_and_diagnostics/network01", 0);
    httpRequest.applyRequest(JsonBody.fromValue(report));
    ByteStore key = otTelemetry.Key();
    // The HMAC over the request bytes, keyed with the telemetry key, is sent in hex in the
    // signature header.
    ByteArrayBuffer signature = new HMACVerification(key).GetSignature(httpRequest.request.getBytes());
    httpRequest.addHeader("signature", ByteStore2.toHexString(signature.data, signature.length));
    new ApiClient().enqueue(httpRequest, new ActionDispatcher(completion, 3));
    // The log is emptied right after the request is queued, before its outcome is known.
    syncRequestLog.Clear();
  }

  public final void fetchLibrary(boolean force, String source, Callback completion)
  {
    String reason;
    // A fetch is forced when setting 1367 is false, when forceFirstLibraryFetch is set, or when a
    // content-type-2 subscription has a selection slot expiry between 0 and now. Each reason is
    // appended to the logged source text.
    if (!SettingsManager.getInstance().readBool(1367, false))
    {
      reason = source.concat("  changed force to true due to BookSetsHasFetchedLibrary setting");
      force = true;
    }
    else
    {
      reason = source;
    }
    if (forceFirstLibraryFetch)
    {
      reason = ShapePathAndStringHelpers.concat(reason, "  changed force to true due to mForceFirstLibraryFetch");
      force = true;
    }
    SelectQuery query = new SelectQuery(SubscriptionRecord.TableName());
    WhereClause where = new WhereClause();
    where.addParamCondition("selection_slot_expiration", 0L, " > ");
    double now = CalendarDate.now().toUnixSeconds();
    where.appendCondition("selection_slot_expiration", " < ", true);
    where.parameters.items.addItem(new DoubleValue(now));
    where.addEqualsCondition(2L, "content_type");
    query.whereClause = where;
    if (mManagedDataContext.queryIuids(query, false).items.size() > 0)
    {
      reason = ShapePathAndStringHelpers.concat(reason, "  changed force to true due to subIds list being populated");
      force = true;
    }
    // Cleared before the token check below, so the pending forced fetch is used up even when this
    // call returns early.
    forceFirstLibraryFetch = false;
    MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
    OtString parentAccountId = SettingsManager.getInstance().readString(1232, null);
    long parentId = parentAccountId == null ? 0L : FormatUtils.parseLeadingLong(parentAccountId.value);
    OtString accessToken = accountManager.getStoredAccessToken();
    // A child account without a stored access token skips the fetch entirely, and the request is
    // not logged.
    if (parentId > 0L && accessToken.value.length() == 0) {
      return;
    }
    StoreInfoSyncer syncer = new StoreInfoSyncer(this);
    FileDirectory databaseFolder = AccountDataStoreManager.getCustomerDatabase(AccountDataStoreManager.getInstance().customerId).getSubdirectory(GetDatabaseName().value);
    // A burst of 100 fetch requests within 30 seconds is reported as diagnostics.
    synchronized (syncRequestLogLock)
    {
      double timestamp = CalendarDate.now().toUnixSeconds();
      TypedMap request = new TypedMap(String.class);
      request.put("timestamp", String.valueOf(timestamp));
      request.put("source", reason);
      request.put("force", String.valueOf(force));
      syncRequestLog.addItem(request);
      boolean reported = false;
      // Trimming example: the 100th request at t=1000 with the oldest at t=975 is within 30
      // seconds and is reported; with the oldest at t=960 the oldest entry is dropped instead,
      // keeping the last 99.
      if (syncRequestLog.items.size() >= 100)
      {
        String oldest = (String) ((TypedMap) syncRequestLog.getAt(0L)).getValue("timestamp");
        if (oldest != null && timestamp - Double.parseDouble(oldest) <= 30.0)
        {
          sendDiagnostics(null);
          reported = true;
        }
      }
      if (!reported && syncRequestLog.items.size() >= 100) {
        syncRequestLog.removeAt(0L);
      }
    }
    AccountSubscriptionSync fetcher = this.fetchState;
    long userId = MelvoVioAccountManager.getInstance().getUserId();
    DispatchingTask callback = new DispatchingTask(syncer, completion, 10);
    CancelToken token = new CancelToken();
    // Any fetch still running is cancelled and this call's token becomes the current one, so only
    // the newest fetch runs to completion.
    synchronized (fetcher.tokenLock)
    {
      CancelToken previous = fetcher.currentToken;
      if (previous != null) {
        previous.RequestCancel();
      }
      fetcher.currentToken = token;
    }
    if (force)
    {
      // A forced fetch deletes the saved account_state.json before its task starts, under the same
      // lock the fetch task receives.
      synchronized (fetcher.fileLock)
      {
        if (databaseFolder != null)
        {
          DatabaseStore accountState = databaseFolder.getFile("account_state.json");
          if (accountState != null) {
            ((FileEntry2) accountState).file.delete();
          }
        }
      }
    }
    // The fetch runs as a background task; completion is reached through the dispatching callback
    // wrapping the store-info syncer.
    otTask.Run(new LibraryUpdateTask(fetcher, token, callback, databaseFolder, force, userId));
  }

  /**
   * Stores 1 or 0 in the local_scan_complete record, creating it if needed; only true posts
   * LibraryScanComplete.
   */
  public final void setLocalScanComplete(boolean complete)
  {
    mManagedDataContext.beginTransaction();
    long value = complete ? 1L : 0L;
    ManagedDataObject scanRecord = MetaDataRecord.findOrCreateByTitle(this, "local_scan_complete", true);
    if (scanRecord != null)
    {
      scanRecord.putInt64AtColumnNamed("meta_data_value", value);
      scanRecord.Save();
    }
    if (complete) {
      otNotificationCenter.Instance().PostNotification(this, "LibraryScanComplete");
    }
    mManagedDataContext.endTransaction();
  }
}
