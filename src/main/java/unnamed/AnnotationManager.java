/*
 * Keeps the user's annotations in a synced managed database and answers location, tag and keyword
 * lookups over them. Annotations here include bookmarks, highlights, word and verse notes,
 * audio-position notes, categories, tags and highlight colours. The shared instance from
 * getInstance owns three things: the schema built once by DataModel, an AnnotationUpdaterTask that
 * receives LongRange work items, and an optional fixup task. Create methods work inside
 * transactions on mManagedDataContext and then post "annotation_changed" or "AddedAnnotationData"
 * notifications. Sync events arrive through HandleNotification, which clears the local-wins
 * markers that resolveAnnotationConflict writes to the overrides table. Many methods return null
 * or an empty result while mManagedDataContext is null.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.tasks.otTask;
import core.otReader.webTextView.otWebTextView;
import core.otRelatedContent.entity.RCEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the managed data set "managed_annotations", a library change listener and a notification
 * listener. Its table model comes from DataModel through GetDataModel, and GetExpectedVersion
 * reports 2.
 */
public class AnnotationManager extends ManagedDataSet implements FilterableItem, LibraryChangeListener, ReaderHandle, Listener {

   /**
    * Cached category with id 1. getDefaultCategory fills it lazily under mLock. It is reset to
    * null when the sync client's database handle changes or is about to change.
    */
   public AnnotationCategory defaultCategory;
   /**
    * Shared instance, created by getInstance under instanceLock. createAnnotation and addNote
    * reach it even when they are called on another instance.
    */
   public static AnnotationManager instance = null;
   public static final Object instanceLock = new Object();
   /**
    * Table registry built on the first DataModel call and returned by every later call; guarded by
    * dataModelLock.
    */
   public static TableRegistry dataModel = null;
   public static final Object dataModelLock = new Object();
   /**
    * Work queue fed with LongRange items: (1, product id) from clearProductBlocks and
    * OnLibraryChange, (2, -1) after a finished sync, and (4, -1) after upgrade info arrives or
    * downloads finish.
    */
   public final AnnotationUpdaterTask syncService;
   public long sequenceNumber;
   /**
    * Stays null until the conditions in startBackgroundSync first hold. Once set, later calls do
    * not start a second task.
    */
   public AnnotationDataFixupTask backgroundSyncer = null;


   /**
    * Builds the registry on first use. It holds ten table builders, link-based joins from
    * annotations to categories and tags and from locations to annotations, and six pairs of
    * TableRelation objects wiring further tables together. The cached-record, timed-position and
    * note-link tables are added last. The reference is assigned at the start of the build, but
    * every read happens under dataModelLock.
    */
   public static TableRegistry DataModel() {
      TableRegistry registry;
      synchronized (dataModelLock) {
         if (dataModel == null) {
            dataModel = new TableRegistry();
            TableBuilder annotationCats = AnnotationCategory.TableModel();
            TableBuilder userTagsTable = UserTagsTable.TableModel();
            TableBuilder userDevicesTable = LocationTables.getUserDevicesTable();
            TableBuilder highlightColorsTable = Highlighter.TableModel();
            TableBuilder locationKeywordTable = LocationTables.TableModel();
            TableBuilder rawGPSTable = LocationTables.getRawGpsPointsTable();
            TableBuilder annotationTable = Annotation.TableModel();
            TableBuilder annotationLocationTable = AnnotationLocation.TableModel();
            TableBuilder annotationLocationVersionTable = MultiTableRecord.getAnnotationLocationVersionInfo();
            TableBuilder annotationMetaTable = MultiTableRecord.getAnnotationMetaData();
            // The (3, 0) and (2, false, 1) link options are passed through unchanged, and
            // histTableBuilder reuses the same options below.
            annotationTable.linkWith(annotationCats, 3, 0);
            annotationTable.linkWithOptions(userTagsTable, 2, false, 1);
            annotationLocationTable.linkWith(annotationTable, 0, 2);
            // Each relation pair below follows one pattern. There are two TableRelation objects,
            // one per table, which name each other as parent and each other's table as
            // relatedTable. Each has its own linked flag and depth and is added to its own table.
            // This first pair joins annotations to user devices, with created_user_device_id
            // cached on the device side.
            TableRelation wordLocationRelation = new TableRelation(annotationTable);
            TableRelation userDeviceRelation = new TableRelation(userDevicesTable);
            wordLocationRelation.linked = false;
            userDeviceRelation.linked = true;
            wordLocationRelation.parent = userDeviceRelation;
            userDeviceRelation.parent = wordLocationRelation;
            wordLocationRelation.relatedTable = userDevicesTable;
            userDeviceRelation.relatedTable = annotationTable;
            wordLocationRelation.depth = 0;
            userDeviceRelation.depth = 3;
            userDeviceRelation.cachedKeyColumn = new OtString("created_user_device_id");
            annotationTable.addRelation(wordLocationRelation);
            userDevicesTable.addRelation(userDeviceRelation);
            // Second annotation-to-device pair, with the same flags and depths but keyed by
            // modified_user_device_id instead.
            TableRelation modifiedUDLocRelation = new TableRelation(annotationTable);
            TableRelation modifiedUDLocDeviceRelation = new TableRelation(userDevicesTable);
            modifiedUDLocRelation.linked = false;
            modifiedUDLocDeviceRelation.linked = true;
            modifiedUDLocRelation.parent = modifiedUDLocDeviceRelation;
            modifiedUDLocDeviceRelation.parent = modifiedUDLocRelation;
            modifiedUDLocRelation.relatedTable = userDevicesTable;
            modifiedUDLocDeviceRelation.relatedTable = annotationTable;
            modifiedUDLocRelation.depth = 0;
            modifiedUDLocDeviceRelation.depth = 3;
            modifiedUDLocDeviceRelation.cachedKeyColumn = new OtString("modified_user_device_id");
            annotationTable.addRelation(modifiedUDLocRelation);
            userDevicesTable.addRelation(modifiedUDLocDeviceRelation);
            // Annotation-to-highlight-colour pair with the usual 0/3 depths; unlike the device
            // pairs it sets no cachedKeyColumn.
            TableRelation highlightTableRelation = new TableRelation(annotationTable);
            TableRelation highlightColorRelation = new TableRelation(highlightColorsTable);
            highlightTableRelation.linked = false;
            highlightColorRelation.linked = true;
            highlightTableRelation.parent = highlightColorRelation;
            highlightColorRelation.parent = highlightTableRelation;
            highlightTableRelation.relatedTable = highlightColorsTable;
            highlightColorRelation.relatedTable = annotationTable;
            highlightTableRelation.depth = 0;
            highlightColorRelation.depth = 3;
            annotationTable.addRelation(highlightTableRelation);
            highlightColorsTable.addRelation(highlightColorRelation);
            // Annotation-to-raw-GPS pair; here neither side is linked, and the depths are 2 and 3.
            TableRelation gpsAnnotationRelation = new TableRelation(annotationTable);
            TableRelation gpsLocationRelation = new TableRelation(rawGPSTable);
            gpsAnnotationRelation.linked = false;
            gpsLocationRelation.linked = false;
            gpsAnnotationRelation.parent = gpsLocationRelation;
            gpsLocationRelation.parent = gpsAnnotationRelation;
            gpsAnnotationRelation.relatedTable = rawGPSTable;
            gpsLocationRelation.relatedTable = annotationTable;
            gpsAnnotationRelation.depth = 2;
            gpsLocationRelation.depth = 3;
            annotationTable.addRelation(gpsAnnotationRelation);
            rawGPSTable.addRelation(gpsLocationRelation);
            // Chains raw GPS points on to the location keyword table with the same
            // unlinked/linked, 0/3 layout as the device pairs.
            TableRelation rawGPSTableRelation = new TableRelation(rawGPSTable);
            TableRelation locationRelation = new TableRelation(locationKeywordTable);
            rawGPSTableRelation.linked = false;
            locationRelation.linked = true;
            rawGPSTableRelation.parent = locationRelation;
            locationRelation.parent = rawGPSTableRelation;
            rawGPSTableRelation.relatedTable = locationKeywordTable;
            locationRelation.relatedTable = rawGPSTable;
            rawGPSTableRelation.depth = 0;
            locationRelation.depth = 3;
            rawGPSTable.addRelation(rawGPSTableRelation);
            locationKeywordTable.addRelation(locationRelation);
            // Location-to-version-info pair with the sides reversed: the location side is linked
            // with depth 2, and the version side is unlinked with depth 0.
            TableRelation locationTableRelation = new TableRelation(annotationLocationTable);
            TableRelation docIndexRelation = new TableRelation(annotationLocationVersionTable);
            locationTableRelation.linked = true;
            docIndexRelation.linked = false;
            locationTableRelation.parent = docIndexRelation;
            docIndexRelation.parent = locationTableRelation;
            locationTableRelation.relatedTable = annotationLocationVersionTable;
            docIndexRelation.relatedTable = annotationLocationTable;
            locationTableRelation.depth = 2;
            docIndexRelation.depth = 0;
            annotationLocationTable.addRelation(locationTableRelation);
            annotationLocationVersionTable.addRelation(docIndexRelation);
            // Relations are attached to the builders before registration. Tables are registered in
            // this order, from categories to annotation meta data, and then the cached-record
            // tables follow.
            dataModel.registerTable(annotationCats);
            dataModel.registerTable(userTagsTable);
            dataModel.registerTable(userDevicesTable);
            dataModel.registerTable(highlightColorsTable);
            dataModel.registerTable(locationKeywordTable);
            dataModel.registerTable(rawGPSTable);
            dataModel.registerTable(annotationTable);
            dataModel.registerTable(annotationLocationTable);
            dataModel.registerTable(annotationLocationVersionTable);
            dataModel.registerTable(annotationMetaTable);
            // The cached-record table reuses the annotation table's category and tag link options.
            // The timed-position and note-link tables are linked to it before they are registered.
            TableBuilder histTableBuilder = (TableBuilder)CachedTableRecord.tableCache.get();
            dataModel.registerTable(histTableBuilder);
            ((TableBuilder)TimedPosition.tableModelSupplier.get()).linkDefault(histTableBuilder);
            ((TableBuilder)NoteLinkRecord.tableModelSupplier.get()).linkDefault(histTableBuilder);
            histTableBuilder.linkWith(annotationCats, 3, 0);
            histTableBuilder.linkWithOptions(userTagsTable, 2, false, 1);
            dataModel.registerTable((TableBuilder)TimedPosition.tableModelSupplier.get());
            dataModel.registerTable((TableBuilder)NoteLinkRecord.tableModelSupplier.get());
         }

         // Read inside the lock so a caller cannot pick up the registry while another thread is
         // still filling it.
         registry = dataModel;
      }

      return registry;
   }

   /**
    * On the first call, creates the shared instance and, still holding instanceLock, does three
    * things. It registers it for sync with a 10000 ms item-processor interval when setting 1294
    * (default true) allows. It then starts the updater's service loop and tries
    * startBackgroundSync. Later calls just return the instance.
    */
   public static AnnotationManager getInstance() {
      synchronized(instanceLock) {
         if (instance == null) {
            instance = new AnnotationManager();
            if (SettingsManager.getInstance().readBool(1294, true)) {
               instance.RegisterAsSyncable(10000);
            }

            instance.syncService.StartServiceLoop();
            instance.startBackgroundSync();
         }

         return instance;
      }
   }

   /**
    * Builds the updater task by hand: new locks, a cancel token, an empty queue, priority 2, and a
    * search helper pointing back to this manager. It then subscribes to notifications and joins
    * the account data store's listeners. InitContextManager runs last, so mManagedDataContext is
    * still null during the registrations above.
    */
   public AnnotationManager() {
      super("managed_annotations", "Annotations");
      this.mManagedDataContext = null;
      this.defaultCategory = null;
      AnnotationUpdaterTask updaterTask = new AnnotationUpdaterTask();
      updaterTask.cancelLock = new Object();
      updaterTask.queueLock = new Object();
      updaterTask.annotationStore = this;
      updaterTask.hasPendingWork = false;
      AnnotationSearchHelper searchHelperInit = new AnnotationSearchHelper();
      searchHelperInit.product = this;
      updaterTask.annotationHelper = searchHelperInit;
      updaterTask.activeCancelToken = new CancelToken();
      updaterTask.currentRequest = null;
      updaterTask.requestQueue = new ElementList();
      updaterTask.setServiceSyncronizerPriority(2);
      updaterTask.started = true;
      this.syncService = updaterTask;
      // These four names are the ones HandleNotification acts on, and finalize unregisters the
      // same four.
      otNotificationCenter.Instance().Register(this, "SyncDidFinishOnOtherThread", "DocumentsDoneDownloading", "SyncManagerFinishedSync", "BookSetUpgradeInfoFetched");
      HandlerRegistry.getInstance().register(this);
      AccountDataStoreManager accountDataStoreManager = AccountDataStoreManager.getInstance();
      // The listener list is changed only while holding the manager's lock, the same lock finalize
      // takes for removal.
      synchronized(accountDataStoreManager.lock) {
         accountDataStoreManager.listeners.addReference(this);
      }
      this.sequenceNumber = 0L;
      this.InitContextManager(false, (DatabaseStore)null, true);
   }

   /**
    * Starts the fixup task only when four conditions hold: setting 1344 is false, setting 1345 is
    * true (both default false), an account is authenticated, and no task exists yet. The task
    * reaches this manager through a WeakFileHolder rather than holding it directly.
    */
   public final void startBackgroundSync() {
      if(!SettingsManager.getInstance().readBool(1344, false) && SettingsManager.getInstance().readBool(1345, false) && MelvoVioAccountManager.getInstance().isAuthenticated() && this.backgroundSyncer == null) {
         AnnotationDataFixupTask annotationDataFixupTask = new AnnotationDataFixupTask();
         WeakFileHolder annotationSource = new WeakFileHolder(this);
         annotationDataFixupTask.dataSource = annotationSource;
         annotationDataFixupTask.setServiceSyncronizerPriority(2);
         this.backgroundSyncer = annotationDataFixupTask;
         annotationDataFixupTask.StartServiceLoop();
      }

   }

   @Override
   public final boolean PrepareDatabaseForFirstUse() {
      this.mManagedDataContext.beginTransaction();
      boolean success = this.mManagedDataContext.synchronizeSchema();
      DatabaseAccessor dba = this.mManagedDataContext.database;
      // The helper table has one INTEGER PRIMARY KEY column, product_id. It is created only when
      // absent, so repeated calls leave an existing table alone.
      if(dba != null && !dba.tableExists("__a_annotations_for_productId_invalid__")) {
         MutableText sb = new MutableText(256);
         sb.appendString("CREATE TABLE ");
         sb.appendString("__a_annotations_for_productId_invalid__");
         sb.appendString(" (");
         sb.appendString("product_id");
         sb.appendString(" INTEGER PRIMARY KEY)");
         dba.executeSql(new OtString(sb));
      }

      this.mManagedDataContext.endTransaction();
      ManagedDataContext dataContext = this.mManagedDataContext;
      OtString categoryTable = AnnotationCategory.TableName();
      // Category 1 is the one getDefaultCategory and createAnnotation use. Its parent_category_id
      // is -1, the same no-row value the load methods reject.
      if(!dataContext.isObjectAvailable(1L, categoryTable, false)) {
         SettingsMap annotationCatSettings = new SettingsMap();
         annotationCatSettings.putText("name", "Annotations");
         if(this.mManagedDataContext.insertObjectRow(1L, annotationCatSettings, AnnotationCategory.TableName())) {
            AnnotationCategory defaultAnnotationCat = new AnnotationCategory(1L, this);
            defaultAnnotationCat.putInt64AtColumnNamed("parent_category_id", -1L);
            defaultAnnotationCat.Save();
         } else {
            success = false;
         }
      }

      // loadAllColors returns null, not an empty list, when no colour rows exist, so both checks
      // are needed.
      ObjectList colorRows = this.loadAllColors();
      if(colorRows == null || colorRows.items.size() == 0) {
         SettingsMap settings = new SettingsMap();
         // Seed colours with ids 1 to 5 and user_sort_index 0 to 4, all highlight type 1 and pen
         // thickness 1. They are yellow (255,255,0), pink (255,0,85), purple (200,0,255), green
         // (0,255,0) and blue (2,68,255).
         settings.putText("name", Annotation.colorYellow);
         if(this.mManagedDataContext.insertObjectRow(1L, settings, Highlighter.TableName())) {
            Highlighter defaultHighlightColor = new Highlighter(1L, this);
            defaultHighlightColor.setRed(255L);
            defaultHighlightColor.setGreen(255L);
            defaultHighlightColor.setBlue(0L);
            defaultHighlightColor.putInt64AtColumnNamed("user_sort_index", 0L);
            defaultHighlightColor.setHighlightType(1L);
            defaultHighlightColor.setPenThickness(1L);
            defaultHighlightColor.Save();
         } else {
            success = false;
         }

         SettingsMap settings2 = new SettingsMap();
         settings2.putText("name", Annotation.colorPink);
         if(this.mManagedDataContext.insertObjectRow(2L, settings2, Highlighter.TableName())) {
            Highlighter secondHighlightColor = new Highlighter(2L, this);
            secondHighlightColor.setRed(255L);
            secondHighlightColor.setGreen(0L);
            secondHighlightColor.setBlue(85L);
            secondHighlightColor.putInt64AtColumnNamed("user_sort_index", 1L);
            secondHighlightColor.setHighlightType(1L);
            secondHighlightColor.setPenThickness(1L);
            secondHighlightColor.Save();
         } else {
            success = false;
         }

         SettingsMap settings3 = new SettingsMap();
         settings3.putText("name", Annotation.colorPurple);
         if(this.mManagedDataContext.insertObjectRow(3L, settings3, Highlighter.TableName())) {
            Highlighter thirdHighlightColor = new Highlighter(3L, this);
            thirdHighlightColor.setRed(200L);
            thirdHighlightColor.setGreen(0L);
            thirdHighlightColor.setBlue(255L);
            thirdHighlightColor.putInt64AtColumnNamed("user_sort_index", 2L);
            thirdHighlightColor.setHighlightType(1L);
            thirdHighlightColor.setPenThickness(1L);
            thirdHighlightColor.Save();
         } else {
            success = false;
         }

         SettingsMap settings4 = new SettingsMap();
         settings4.putText("name", Annotation.colorGreen);
         if(this.mManagedDataContext.insertObjectRow(4L, settings4, Highlighter.TableName())) {
            Highlighter fourthHighlightColor = new Highlighter(4L, this);
            fourthHighlightColor.setRed(0L);
            fourthHighlightColor.setGreen(255L);
            fourthHighlightColor.setBlue(0L);
            fourthHighlightColor.putInt64AtColumnNamed("user_sort_index", 3L);
            fourthHighlightColor.setHighlightType(1L);
            fourthHighlightColor.setPenThickness(1L);
            fourthHighlightColor.Save();
         } else {
            success = false;
         }

         SettingsMap settings5 = new SettingsMap();
         settings5.putText("name", Annotation.colorBlue);
         if(this.mManagedDataContext.insertObjectRow(5L, settings5, Highlighter.TableName())) {
            Highlighter fifthHighlightColor = new Highlighter(5L, this);
            fifthHighlightColor.setRed(2L);
            fifthHighlightColor.setGreen(68L);
            fifthHighlightColor.setBlue(255L);
            fifthHighlightColor.putInt64AtColumnNamed("user_sort_index", 4L);
            fifthHighlightColor.setHighlightType(1L);
            fifthHighlightColor.setPenThickness(1L);
            fifthHighlightColor.Save();
         } else {
            success = false;
         }
      }

      return success;
   }

   @Override
   public final void finalize() {
      otNotificationCenter.Instance().Unregister(this, "SyncDidFinishOnOtherThread", "DocumentsDoneDownloading", "SyncManagerFinishedSync", "BookSetUpgradeInfoFetched");
      AccountDataStoreManager accountDataStoreManager = AccountDataStoreManager.getInstance();
      synchronized(accountDataStoreManager.lock) {
         accountDataStoreManager.listeners.removeReference(this);
      }
      SyncManager syncManager = SyncManager.getInstance();
      synchronized(syncManager.lock) {
         syncManager.managedDataSets.removeReference(this);
         SyncQueueService scheduler = syncManager.syncQueue;
         if(scheduler != null) {
            OtString dataSetName = this.GetManagedDataSetName();
            // Locks nest sync manager first, then the queue, while pending items for this set are
            // removed.
            synchronized(scheduler.mLock) {
               scheduler.pendingItems.removeAllOf(this);
            }
         }
      }
      ManagedDataSyncClient syncClient = this.GetSyncClient();
      if(syncClient != null) {
         syncClient.itemProcessor = null;
      }

   }

   /**
    * Returns null rather than throwing when there is no data context or the row is not available.
    * The Annotation is built from its id alone.
    */
   public final Annotation loadAnnotation(long annotationID) {
      return this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(annotationID, Annotation.TableName(), false)?new Annotation(annotationID, this):null;
   }

   /**
    * -1 is rejected before any lookup, as in loadHighlightColor and loadCategory.
    */
   public final AnnotationLocation loadAnnotationLocation(long locationId) {
      return locationId != -1L && this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(locationId, AnnotationLocation.TableName(), false)?new AnnotationLocation(locationId, this):null;
   }

   public final UserTagsTable loadTag(long tagId) {
      return this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(tagId, UserTagsTable.TableName(), false)?new UserTagsTable(tagId, this):null;
   }

   /**
    * Creates a type 256 annotation from startLocation to endLocation, optionally placing it in
    * category. A null product is looked up from the start location's product id and is used only
    * for the fallback title. With a null startLocation or no data context, nothing is created and
    * null is returned.
    */
   public final Annotation addBookmark(ReadingLocation startLocation, ReadingLocation endLocation, OtString comments, AnnotationCategory category, LibraryProduct product) {
      Annotation newBookmarkAnnotation = null;
      if(startLocation != null && this.mManagedDataContext != null) {
         this.mManagedDataContext.beginTransaction();
         otLibrary libraryInst = otLibrary.getInstance();
         LibraryProduct bookmarkProduct = product;
         if(libraryInst != null && product == null) {
            bookmarkProduct = libraryInst.getDocument(startLocation.productId);
         }

         // Title fallback order: the given comments, else the start verse's display text, else the
         // product title, else "Bookmark". For example, empty comments at a location with no verse
         // and no known product give "Bookmark".
         if(comments == null || comments.value.length() == 0) {
            otVerseLocation bookmarkVerseLocation = startLocation.getVerseLocation();
            if(bookmarkVerseLocation != null) {
               comments = bookmarkVerseLocation.toDisplayString(false);
            }

            if(comments == null) {
               String title = "Bookmark";
               if(bookmarkProduct != null) {
                  title = bookmarkProduct.GetTitle();
               }

               comments = new OtString(title);
            }
         }

         // createAnnotation opens its own transaction nested in this one and posts
         // annotation_changed itself. A second annotation_changed follows after this method's
         // transaction ends.
         newBookmarkAnnotation = this.createAnnotation(comments, 256L);
         if(newBookmarkAnnotation != null) {
            if(category != null) {
               // Notifying the category also moves the bookmark into it.
               category.notifyChanged(newBookmarkAnnotation);
            }

            newBookmarkAnnotation.addLocationRange(startLocation, endLocation, true);
         }

         this.mManagedDataContext.endTransaction();
      }

      if(newBookmarkAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newBookmarkAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      return newBookmarkAnnotation;
   }

   /**
    * Creates a type 16 annotation over the word range, styled with color, and saves it. comments
    * must not be null because its text is read directly. Empty comments fall back to the start
    * verse's display text. The library lookup for a null product does not affect the result.
    */
   public final Annotation addWordAnnotation(ReadingLocation wordLocationStart, ReadingLocation wordLocationEnd, OtString comments, Highlighter color, LibraryProduct product) {
      Annotation newWordLocationAnnotation = null;
      if(this.mManagedDataContext != null) {
         this.mManagedDataContext.beginTransaction();
         otLibrary libraryInst = otLibrary.getInstance();
         if(libraryInst != null && product == null) {
            libraryInst.getDocument(wordLocationStart.productId);
         }

         if(comments.value.length() == 0) {
            otVerseLocation verseLocationStart = wordLocationStart.getVerseLocation();
            if(verseLocationStart != null) {
               comments = verseLocationStart.toDisplayString(false);
            }
         }

         newWordLocationAnnotation = this.createAnnotation(comments, 16L);
         if(newWordLocationAnnotation != null) {
            newWordLocationAnnotation.addLocationRange(wordLocationStart, wordLocationEnd, true);
            newWordLocationAnnotation.setStyle(color);
            newWordLocationAnnotation.Save();
         }

         this.mManagedDataContext.endTransaction();
      }

      // Here AddedAnnotationData is posted before annotation_changed. It is posted with null data
      // when nothing was created.
      otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", newWordLocationAnnotation);
      if(newWordLocationAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newWordLocationAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      return newWordLocationAnnotation;
   }

   /**
    * Verse form of addWordAnnotation: type 16, a verse span instead of word locations, then style
    * and save. A null end verse makes a single-verse range. With a null start verse nothing is
    * created, yet the transaction and the AddedAnnotationData notification still happen.
    */
   public final Annotation addVerseAnnotation(otVerseLocation verseLocationStart, otVerseLocation verseLocationEnd, OtString comments, Highlighter color, LibraryProduct product) {
      Annotation newVerseAnnotation = null;
      if(this.mManagedDataContext != null) {
         this.mManagedDataContext.beginTransaction();
         if(verseLocationStart != null) {
            otLibrary libraryInst = otLibrary.getInstance();
            if(libraryInst != null && product == null) {
               libraryInst.getDocument(verseLocationStart.productId);
            }

            OtString newComments = comments;
            if(comments.value.length() == 0) {
               newComments = verseLocationStart.toDisplayString(false);
            }

            newVerseAnnotation = this.createAnnotation(newComments, 16L);
            if(newVerseAnnotation != null) {
               otVerseLocation endVerseLocation = verseLocationEnd;
               if(verseLocationEnd == null) {
                  endVerseLocation = verseLocationStart;
               }

               // Passes no product and no word locations, only the start and end verses, with the
               // same 0 argument that createNote and createDocumentNote use.
               newVerseAnnotation.addLocations(null, null, null, verseLocationStart, endVerseLocation, 0L, true);
               newVerseAnnotation.setStyle(color);
               newVerseAnnotation.Save();
            }
         }

         this.mManagedDataContext.endTransaction();
      }

      if(newVerseAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newVerseAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", newVerseAnnotation);
      return newVerseAnnotation;
   }

   /**
    * Creates a type 1 annotation over the reading range and copies its product id from
    * startLocation, which must not be null. Without endLocation or a data context nothing is
    * created. Null is then returned after AddedAnnotationData is posted with null data.
    */
   public final Annotation addProductHighlight(ReadingLocation startLocation, ReadingLocation endLocation, OtString comments, LibraryProduct product) {
      Annotation newHighlightAnnotation = null;
      if(this.mManagedDataContext != null && endLocation != null) {
         this.mManagedDataContext.beginTransaction();
         otLibrary libraryInst = otLibrary.getInstance();
         if(libraryInst != null && product == null) {
            libraryInst.getDocument(startLocation.productId);
         }

         if(comments.value.length() == 0) {
            otVerseLocation verseLocationStart = startLocation.getVerseLocation();
            if(verseLocationStart != null) {
               comments = verseLocationStart.toDisplayString(false);
            }
         }

         newHighlightAnnotation = this.createAnnotation(comments, 1L);
         if(newHighlightAnnotation != null) {
            newHighlightAnnotation.addLocationRange(startLocation, endLocation, true);
            newHighlightAnnotation.SetProductId(startLocation.productId);
         }

         this.mManagedDataContext.endTransaction();
      }

      if(newHighlightAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newHighlightAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", newHighlightAnnotation);
      return newHighlightAnnotation;
   }

   /**
    * Type 1 highlight over verses, titled with the start verse's display text; a null end verse
    * makes it a single verse. Unlike addVerseAnnotation it sets no style and does not call Save
    * itself.
    */
   public final Annotation addVerseHighlight(otVerseLocation verseLocationStart, otVerseLocation verseLocationEnd) {
      Annotation newVerseAnnotation = null;
      if(verseLocationStart != null && this.mManagedDataContext != null) {
         this.mManagedDataContext.beginTransaction();
         newVerseAnnotation = this.createAnnotation(verseLocationStart.toDisplayString(false), 1L);
         otVerseLocation endVerseLocation = verseLocationEnd;
         if(verseLocationEnd == null) {
            endVerseLocation = verseLocationStart;
         }

         newVerseAnnotation.addLocations(null, null, null, verseLocationStart, endVerseLocation, 0L, true);
         this.mManagedDataContext.endTransaction();
      }

      if(newVerseAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newVerseAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", newVerseAnnotation);
      return newVerseAnnotation;
   }

   /**
    * Builds a type 4096 note row directly instead of through createAnnotation, so no icon value is
    * written, and the title comes from text. Both dates take one value from
    * otDevice.getTotalStorage, cast to long. The default category comes from the shared instance.
    * Unlike the other add methods it returns nothing.
    */
   public final void addNote(ReadingLocation start, ReadingLocation end, OtString text) {
      Annotation newNote = null;
      if(this.mManagedDataContext != null) {
         AnnotationCategory defaultCategory = getInstance().getDefaultCategory();
         double now = otDevice.getInstance().getTotalStorage();
         SettingsMap settings = new SettingsMap();
         long nowValue = (long)now;
         settings.putId(nowValue, "created_date");
         settings.putId(nowValue, "modified_date");
         settings.putId(4096L, "annotation_type_id");
         this.mManagedDataContext.beginTransaction();
         long annotationId = this.mManagedDataContext.createObject(Annotation.TableName(), settings);
         // createObject reports failure with an id of 0 or less. The transaction still ends, and
         // no notification is posted.
         if(annotationId > 0L) {
            newNote = new Annotation(annotationId, this);
            getInstance().AssociateManagedDataObjects(newNote, defaultCategory);
            newNote.setTitle(text);
            newNote.addLocationRange(start, end, true);
            newNote.Save();
         }

         this.mManagedDataContext.endTransaction();
      }

      if(newNote != null) {
         CollectionLoader cl2 = CollectionLoader.load(newNote.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

   }

   /**
    * start must not be null, and a null end covers only the start verse. The only transaction is
    * the one inside createAnnotation.
    */
   public final Annotation createNote(otVerseLocation start, otVerseLocation end) {
      // A verse note: type 4096 as in addNote, titled with the start verse.
      Annotation newNote = this.createAnnotation(start.toDisplayString(false), 4096L);
      if(newNote != null) {
         newNote.addLocations(null, null, null, start, end == null ? start : end, 0L, true);
         newNote.Save();
      }

      return newNote;
   }

   /**
    * A null end uses start for both ends. product goes straight to addLocations without a library
    * lookup, and without a start the note is still returned.
    */
   public final Annotation createDocumentNote(ReadingLocation start, ReadingLocation end, OtString title, LibraryProduct product) {
      // A note on the words of product; without a start location the note has no location.
      Annotation newNote = this.createAnnotation(title, 4096L);
      if(newNote != null && start != null) {
         ReadingLocation endLocation = end == null ? start : end;
         newNote.addLocations(product, start.getWordLocation(), endLocation.getWordLocation(), start.getVerseLocation(), endLocation.getVerseLocation(), 0L, true);
         newNote.Save();
      }

      return newNote;
   }

   /**
    * Creates a note row in the cached-record table for an audio location, then a TimedPosition row
    * associated with it. location must be an AudioLocation, since it is cast without a check. The
    * note joins the default category only when one exists.
    */
   public final CachedTableRecord createNote(ReadingLocation location) {
      CachedTableRecord newNote = null;
      if(this.mManagedDataContext != null) {
         this.mManagedDataContext.beginTransaction();
         SettingsMap annotationData = new SettingsMap();
         annotationData.putId(((AudioLocation)location).productId, "product_id");
         annotationData.putText("title", "");
         annotationData.putId(256, "annotation_type");
         annotationData.putId(otDevice.getInstance().getTotalStorage(), "created_date");
         annotationData.putId(otDevice.getInstance().getTotalStorage(), "modified_date");
         long noteId = this.mManagedDataContext.createObject(CachedTableRecord.TableName(), annotationData);
         if(noteId > 0L) {
            newNote = new CachedTableRecord(noteId, this);
            AnnotationCategory defaultCategory = this.getDefaultCategory();
            if(defaultCategory != null) {
               this.AssociateManagedDataObjects(newNote, defaultCategory);
            }

            SettingsMap locationData = new SettingsMap();
            // track in the high 32 bits, position in the low bits
            locationData.putId((((AudioLocation)location).track << 32 | ((AudioLocation)location).timeOffset) & 0x7fffffffffffffffL, "start_time");
            locationData.putId((((AudioLocation)location).track << 32 | ((AudioLocation)location).timeOffset) & 0x7fffffffffffffffL, "end_time");
            // noteId is reused for the TimedPosition id. The note is still returned when this
            // second insert fails.
            noteId = newNote.mManagedDataContext.createObject(TimedPosition.TableName(), locationData);
            if(noteId > 0L) {
               TimedPosition locationRef = new TimedPosition(noteId, getInstance());
               newNote.mManagedDataContext.associateObjects(newNote, locationRef);
            }
         }

         this.mManagedDataContext.endTransaction();
      }

      return newNote;
   }

   /**
    * Inserts a colour row with the given name and only its blue component set to 0. name must not
    * be null, and there is no data context check, unlike createCategory.
    */
   public final Highlighter createColor(OtString name) {
      SettingsMap settings = new SettingsMap();
      settings.putText("name", name.value);
      long categoryId = this.mManagedDataContext.createObject(Highlighter.TableName(), settings);
      if(categoryId > 0L) {
         Highlighter newHighlighter = new Highlighter(categoryId, this);
         newHighlighter.setBlue(0L);
         newHighlighter.Save();
         return newHighlighter;
      } else {
         return null;
      }
   }

   public final Highlighter loadHighlightColor(long colorId) {
      return colorId != -1L && this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(colorId, Highlighter.TableName(), false)?new Highlighter(colorId, this):null;
   }

   /**
    * Only the name is written. Returns null when there is no data context or no positive id comes
    * back.
    */
   public final AnnotationCategory createCategory(OtString name) {
      if(this.mManagedDataContext != null) {
         SettingsMap settings = new SettingsMap();
         settings.putValue("name", name);
         long categoryId = this.mManagedDataContext.createObject(AnnotationCategory.TableName(), settings);
         if(categoryId > 0L) {
            return new AnnotationCategory(categoryId, this);
         }
      }

      return null;
   }

   /**
    * Returns colours ordered by user_sort_index, skipping ids no longer available. The list is
    * created on the first hit, so the result is null when none qualify.
    */
   public final ElementList loadAllColors() {
      ElementList colors = null;
      SelectQuery query = new SelectQuery(Highlighter.TableName());
      query.setOrderTerms("user_sort_index");
      this.mManagedDataContext.beginTransaction();
      ObjectList rowSet = this.mManagedDataContext.queryIuids(query, false);
      int size = rowSet.items.size();

      for(int i = 0; i < size; ++i) {
         LongValue idWrapper = ComparableObject.asType(rowSet.getItem(i), LongValue.class);
         if(idWrapper != null && this.mManagedDataContext.isObjectAvailable(idWrapper.value, Highlighter.TableName(), false)) {
            Highlighter highlighter = new Highlighter(idWrapper.value, this);
            if(colors == null) {
               colors = new ElementList();
            }

            colors.add(highlighter);
         }
      }

      this.mManagedDataContext.endTransaction();
      return colors;
   }

   /**
    * Every user tag still available, ordered by name ignoring case.
    */
   public final TagList getAllTags() {
      TagList tags = new TagList();
      // Returns an empty list, never null, when no data context exists.
      if(this.mManagedDataContext == null) {
         return tags;
      }

      SelectQuery query = new SelectQuery(UserTagsTable.TableName());
      query.setOrderTerms(String.format("%1$s COLLATE NOCASE", "name"));
      this.mManagedDataContext.beginTransaction();
      ObjectList rowSet = this.mManagedDataContext.queryIuids(query, false);
      for(int i = 0; i < rowSet.items.size(); ++i) {
         LongValue idWrapper = ComparableObject.asType(rowSet.getItem(i), LongValue.class);
         if(idWrapper != null && this.mManagedDataContext.isObjectAvailable(idWrapper.value, UserTagsTable.TableName(), false)) {
            tags.add(new UserTagsTable(idWrapper.value, this));
         }
      }

      this.mManagedDataContext.endTransaction();
      return tags;
   }

   public final void deleteColor(Highlighter color) {
      if(this.mManagedDataContext != null && color != null) {
         this.mManagedDataContext.applyDeleteRules(color);
      }

   }

   public final AnnotationCategory loadCategory(long categoryId) {
      return categoryId != -1L && this.mManagedDataContext != null && this.mManagedDataContext.isObjectAvailable(categoryId, AnnotationCategory.TableName(), false)?new AnnotationCategory(categoryId, this):null;
   }

   // Deletes the category together with its sub-categories and annotations
   public final boolean deleteCategory(AnnotationCategory category) {
      // Sub-categories are found through parent_category_id equal to this category's id and are
      // deleted recursively first. A failure in any of them marks the whole call as failed.
      SelectQuery catQuery = new SelectQuery();
      catQuery.setTableName(AnnotationCategory.TableName());
      MutableText whereClause = new MutableText("parent_category_id");
      whereClause.appendString(" = ?");
      ItemList whereParams = new ItemList();
      whereParams.addId(category.GetObjectId());
      catQuery.whereClause = new WhereClause(whereClause, whereParams);
      ObjectList categoryIds = this.mManagedDataContext.queryIuids(catQuery, false);
      int size = categoryIds.items.size();
      boolean failed = false;

      for(int i = 0; i < size; ++i) {
         LongValue idWrapper = ComparableObject.asType(categoryIds.getItem(i), LongValue.class);
         if(idWrapper != null) {
            AnnotationCategory subCategory = this.loadCategory(idWrapper.value);
            if(subCategory == null || !this.deleteCategory(subCategory)) {
               failed = true;
            }
         }
      }

      // Matches annotations whose Annotation.colorColumn() value equals the category id. The loop
      // is skipped when a sub-category failed and stops at the first annotation that cannot be
      // loaded.
      SelectQuery annQuery = new SelectQuery();
      annQuery.setTableName(Annotation.TableName());
      MutableText annWhereClause = new MutableText(Annotation.colorColumn());
      annWhereClause.appendString(" = ?");
      ItemList annWhereParams = new ItemList();
      annWhereParams.addId(category.GetObjectId());
      annQuery.whereClause = new WhereClause(annWhereClause, annWhereParams);
      ObjectList annIds = this.mManagedDataContext.queryIuids(annQuery, false);
      int annCount = annIds.items.size();

      for(int i = 0; !failed && i < annCount; ++i) {
         LongValue annIdWrapper = ComparableObject.asType(annIds.getItem(i), LongValue.class);
         if(annIdWrapper != null) {
            Annotation annotation = this.loadAnnotation(annIdWrapper.value);
            if(annotation != null) {
               this.deleteAnnotation(annotation);
            } else {
               failed = true;
            }
         }
      }

      ManagedDataContext dataContext = this.mManagedDataContext;
      // The category's delete rules still run after an earlier failure, so the row can be removed
      // while false is returned. With no context the && chain skips deletion.
      return dataContext != null && dataContext.applyDeleteRules(category) && !failed;
   }

   /**
    * Reads the type and id and loads the change collection before deleting, because the
    * notifications afterwards need them. annotation_changed is posted only when the delete rules
    * succeed. DeletedAnnotationData, with the item as sender and its type as a LongValue, is
    * posted in every case.
    */
   public final void deleteAnnotation(Annotation item) {
      long annotationTypeValue = item.getInt64AtColumnNamed("annotation_type_id");
      long itemId = item.GetObjectId();
      CollectionLoader loader = new CollectionLoader();
      loader.rowId = itemId;
      loader.loadItems();
      ManagedDataContext dataContext = this.mManagedDataContext;
      if(dataContext != null && dataContext.applyDeleteRules(item)) {
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", loader);
      }

      LongValue annotationType = new LongValue(annotationTypeValue);
      otNotificationCenter.Instance().PostNotification(item, "DeletedAnnotationData", annotationType);
   }

   /**
    * Shared creation path used by the add methods. It writes a row with both dates from one
    * otDevice.getTotalStorage value, the given type, and an icon from OtString.fromLong(113). It
    * then associates the default category, sets the title and saves, all in one transaction.
    * Returns null when there is no context or no positive id; callers add locations afterwards.
    */
   public final Annotation createAnnotation(OtString comment, long annotationType) {
      Annotation newAnnotation = null;
      if(this.mManagedDataContext != null) {
         // Uses the shared instance's default category even when this runs on another instance. It
         // is null when category 1 is missing.
         AnnotationCategory defaultCategory = getInstance().getDefaultCategory();
         SettingsMap settings = new SettingsMap();
         long now = (long)(double)otDevice.getInstance().getTotalStorage();
         settings.putId(now, "created_date");
         settings.putId(now, "modified_date");
         settings.putId(annotationType, "annotation_type_id");
         settings.putValue("icon", OtString.fromLong(113L));
         this.mManagedDataContext.beginTransaction();
         long annotationId = this.mManagedDataContext.createObject(Annotation.TableName(), settings);
         if(annotationId > 0L) {
            newAnnotation = new Annotation(annotationId, this);
            getInstance().AssociateManagedDataObjects(newAnnotation, defaultCategory);
            newAnnotation.setTitle(comment);
            newAnnotation.Save();
         }

         this.mManagedDataContext.endTransaction();
      }

      if(newAnnotation != null) {
         CollectionLoader cl2 = CollectionLoader.load(newAnnotation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      return newAnnotation;
   }

   /**
    * Brings back a location under the given id. If the availability check, which passes true here
    * and false elsewhere, finds the row, the sync database item goes through deleteItem(…, 0,
    * true). The location is returned only if that call succeeds. Otherwise an empty row is
    * inserted under the same id.
    */
   public final AnnotationLocation restoreAnnotationLocation(long locationId) {
      ManagedDataContext dataContext = this.mManagedDataContext;
      AnnotationLocation restoredLocation = null;
      if(dataContext != null) {
         if(dataContext.isObjectAvailable(locationId, AnnotationLocation.TableName(), true)) {
            ManagedDataObject locationRecord = new ManagedDataObject(locationId, AnnotationLocation.TableName(), this.mManagedDataContext);
            DatabaseAccessor syncDatabase = this.mManagedDataContext.database;
            boolean undeleted = false;
            if(syncDatabase != null) {
               String tableName = locationRecord.GetTableName().value;
               long objectId = locationRecord.GetObjectId();
               if(syncDatabase.validateSyncableItem(-1L, objectId, tableName)) {
                  undeleted = syncDatabase.deleteItem(syncDatabase.findSyncableItemId(objectId, tableName), 0L, true);
               }
            }

            if(undeleted) {
               restoredLocation = new AnnotationLocation(locationId, this);
            }
         } else if(this.mManagedDataContext.insertObjectRow(locationId, (SettingsMap)null, AnnotationLocation.TableName())) {
            restoredLocation = new AnnotationLocation(locationId, this);
         }
      }

      if(restoredLocation != null) {
         CollectionLoader cl2 = CollectionLoader.load(restoredLocation.GetObjectId());
         otNotificationCenter.Instance().PostNotification(this, "annotation_changed", cl2);
      }

      return restoredLocation;
   }

   /**
    * Names longer than 255 characters keep only their first 255, so a 300-character name loses its
    * last 45. A null name is stored as null text.
    */
   public final UserTagsTable createTag(OtString name) {
      if(this.mManagedDataContext == null) {
         return null;
      } else {
         if(name != null && name.value.length() > 255) {
            name = name.substring(0, 255);
         }

         String tagName = name == null?null:name.value;
         SettingsMap settings = new SettingsMap();
         settings.putText("name", tagName);
         long categoryId = this.mManagedDataContext.createObject(UserTagsTable.TableName(), settings);
         if(categoryId > 0L) {
            return new UserTagsTable(categoryId, this);
         } else {
            return null;
         }
      }
   }

   /**
    * No null check here: userTag and the data context must both be present.
    */
   public final void deleteTag(UserTagsTable userTag) {
      this.mManagedDataContext.applyDeleteRules(userTag);
   }

   /**
    * Matches tags whose entity_identifier equals the entity's identifier, or identifier-less tags
    * whose name is LIKE the entity title. The title gets no % signs, so in SQLite this is a
    * whole-name match that ignores ASCII case. A null entity gives an empty array.
    */
   public final ObjectArray findTagsByEntity(RCEntity entity) {
      ObjectList2 foundTags = new ObjectList2(UserTagsTable.class);
      if(entity == null) {
         return foundTags.toTypedList();
      } else {
         String selectTagsByEntityQuery = String.format("        SELECT rowid         FROM %1$s         WHERE %2$s=? OR (IFNULL(%2$s, '') = '' AND %3$s LIKE ?)     ", new Object[]{UserTagsTable.TableName().value, "entity_identifier", "name"});
         ItemList queryParams = ItemList.fromString(entity.GetIdentifier());
         queryParams.addString(entity.GetTitle());
         DatabaseAccessor dba = this.mManagedDataContext.database;
         DisposableHandle2 cursor = null;
         if(dba != null) {
            cursor = dba.prepareQuery(selectTagsByEntityQuery, queryParams);
         }

         try {
            // The cursor is disposed in finally even if reading throws. With no database the
            // cursor stays null and the result is empty.
            while(cursor != null && ((SqliteRowReader)cursor).hasRow()) {
               long foundUserTagRowID = ((SqliteRowReader)cursor).readLong(0);
               UserTagsTable foundTag = new UserTagsTable(foundUserTagRowID, this);
               foundTags.addItem(foundTag);
            }
         } finally {
            if(cursor != null) {
               cursor.Dispose();
            }

         }

         return foundTags.toTypedList();
      }
   }

   /**
    * Returns the distinct tags on any annotation whose locations overlap the verse ranges, ordered
    * by tag name. The buildRangeUnionQuery subquery yields annotation ids. These are matched
    * against the tag mapping table's annotation column, whose tag column joins back to the tag
    * rows. Null ranges throw otArgumentNullException.
    */
   public final ObjectArray findTagsByRanges(ObjectArray ranges) {
      if(ranges == null) {
         throw new otArgumentNullException("ranges");
      } else {
         ObjectList2 foundTags = new ObjectList2(UserTagsTable.class);
         String selectColumn = String.format("DISTINCT %1$s.rowid", new Object[]{UserTagsTable.TableName().value});
         SortSpec mapping = this.GetMappingTableStringsForTables(Annotation.TableName(), UserTagsTable.TableName());
         String rangeQuery = this.buildRangeUnionQuery(ranges);
         String selectTagsByRangesQuery = String.format("        SELECT %7$s         FROM %1$s INNER JOIN %2$s         ON %1$s.rowid = %2$s.%3$s AND %2$s.%4$s IN (%6$s)         ORDER BY %1$s.%5$s", new Object[]{UserTagsTable.TableName().value, mapping.name, mapping.secondarySortColumn, mapping.primarySortColumn, "name", rangeQuery, selectColumn});
         DatabaseAccessor dba = this.mManagedDataContext.database;
         SqliteRowReader cursor = null;
         if(dba != null) {
            cursor = dba.querySingleByName(selectTagsByRangesQuery);
         }

         try {
            while(cursor != null && cursor.hasRow()) {
               long foundUserTagRowID = cursor.readLong(0);
               UserTagsTable foundTag = new UserTagsTable(foundUserTagRowID, this);
               foundTags.addItem(foundTag);
            }
         } finally {
            if(cursor != null) {
               cursor.Dispose();
            }

         }

         return foundTags.toTypedList();
      }
   }

   /**
    * Finds the first available note (type 4096) with a location row in the text view's selected
    * blocks. For document type 3, word locations are converted first. The product id in the SQL
    * comes from the start block's location. Every block between the start and end block ids adds
    * its hash to an IN list. Returns null for a null view, a missing selection or a missing index.
    */
   public final Annotation findAnnotationAtSelection(otWebTextView wtv) {
      Annotation foundAnnotation = null;
      ReadingLocation startLocation = null;
      if(wtv != null) {
         startLocation = wtv.GetCurrentStartLocation();
      }

      ReadingLocation endLocation = null;
      if(wtv != null) {
         endLocation = wtv.GetCurrentEndLocation();
      }

      otEPubWordLocation wordLocationStart = null;
      otEPubWordLocation wordLocationEnd = null;
      if(startLocation != null && endLocation != null) {
         LibraryProduct product = otLibrary.getInstance().getDocument(startLocation.productId);
         // Document type 3 stores word locations that must be converted through its BookComponentStore
         // manager before the block ids are usable. Other types use the word location directly.
         if(product != null && product.getDocumentType() == 3) {
            Book docInfo = product.getContent();
            BookComponentStore epubLibrary = docInfo == null?null:ComparableObject.asType(docInfo.getManager(), BookComponentStore.class);
            wordLocationStart = epubLibrary == null?null:epubLibrary.convertWordLocation(startLocation.getWordLocation());
            wordLocationEnd = epubLibrary == null?null:epubLibrary.convertWordLocation(endLocation.getWordLocation());
         } else {
            wordLocationStart = startLocation.getWordLocation();
            wordLocationEnd = endLocation.getWordLocation();
         }
      }

      long blockIDEnd = -1L;
      long blockIDStart = wordLocationStart == null?-1L:wordLocationStart.getBlockId();
      if(wordLocationEnd != null) {
         blockIDEnd = wordLocationEnd.getBlockId();
      }

      SpineBlock startBlock = null;
      if(wordLocationStart != null) {
         startBlock = wordLocationStart.getItem();
      }

      long docID = 0L;
      if(startBlock != null) {
         docID = startBlock.GetLocation().productId;
      }

      Book docInfo1 = otLibrary.getInstance().getDocumentInfo(docID);
      BlockRepository idx = null;
      if(docInfo1 != null) {
         idx = docInfo1.getDocumentIndex();
      }

      if(startBlock != null && idx != null) {
         ObjectArray blocks = idx.findBlockIdsInRange(blockIDStart, blockIDEnd);
         ObjectList2 list = new ObjectList2(String.class);

         for(int i = 0; i < blocks.length; ++i) {
            SpineBlock spineBlock = (SpineBlock)blocks.elements[i];
            list.addItem(String.format("'%1$s'", new Object[]{spineBlock.GetString("hash")}));
         }

         String blockHashList = OtString.joinWith(",", list);
         String annotationTable = Annotation.TableName().value;
         String locationTable = AnnotationLocation.TableName().value;
         // The location table's link column is the singularized annotation table name plus "_id".
         // For example, a name that singularizes to X gives X_id.
         String annotationIdColumn = String.format("%1$s_id", new Object[]{OtString.singularize(Annotation.TableName()).value});
         OtString selectAnnotationsForRangeSelection = OtString.format("SELECT %1$s.id FROM %2$s                                                                     JOIN %3$s ON %4$s.id == %5$s.%6$s                                                                     WHERE %7$s.%8$s == %9$d AND                                                                     %10$s.%11$s == %12$d AND                                                                     %13$s.%14$s IN (%15$s)", new Object[]{annotationTable, annotationTable, locationTable, annotationTable, locationTable, annotationIdColumn, locationTable, "product_id", Long.valueOf(docID), annotationTable, "annotation_type_id", Integer.valueOf(4096), locationTable, "block_hash", blockHashList});
         SelectQuery selectAnnotationsQuery = new SelectQuery(Annotation.TableName());
         selectAnnotationsQuery.setCustomSql(selectAnnotationsForRangeSelection, (ItemList)null);
         this.mManagedDataContext.beginTransaction();
         ObjectList annotationIds = this.mManagedDataContext.queryIuids(selectAnnotationsQuery, false);
         int annotationCount = annotationIds.items.size();

         // Stops at the first id that is still available, so only one annotation comes back even
         // when several match.
         for(int i = 0; foundAnnotation == null && i < annotationCount; ++i) {
            LongValue idWrapper = ComparableObject.asType(annotationIds.getItem(i), LongValue.class);
            if(idWrapper != null && this.mManagedDataContext.isObjectAvailable(idWrapper.value, Annotation.TableName(), false)) {
               foundAnnotation = new Annotation(idWrapper.value, this);
            }
         }

         this.mManagedDataContext.endTransaction();
      }

      return foundAnnotation;
   }

   /**
    * Collects annotations whose type shares a bit with annotationTypes and that have a location
    * row in the blocks from start to end. For example, annotationTypes 17 (1 | 16) matches types 1
    * and 16 but not 256 or 4096. A null end means the start block alone, and wordLocationStart
    * must not be null.
    */
   public final ElementList findAnnotationsForLocations(long annotationTypes, otEPubWordLocation wordLocationStart, otEPubWordLocation wordLocationEnd) {
      ElementList annotationList = new ElementList();
      otEPubWordLocation end = wordLocationEnd == null?wordLocationStart:wordLocationEnd;
      long blockIDStart = wordLocationStart.getBlockId();
      long blockIDEnd = end.getBlockId();
      long documentId = wordLocationStart.productId;
      MutableText andInStatement = MutableText.format("SELECT annots.id, locs.id                                                                                      FROM %1$s AS locs JOIN %2$s AS annots ON locs.%3$s_id == annots.id                                                                                      WHERE (annots.%4$s & %5$d) != 0                                                                                          AND locs.%6$s", new Object[]{AnnotationLocation.TableName().value, Annotation.TableName().value, OtString.singularize(Annotation.TableName()).value, "annotation_type_id", Long.valueOf(annotationTypes), "block_hash"});
      DisposableHandle2 annotationCursor = null;
      // Three cases. The same block gives one equality on its hash. Start before end lists every
      // block hash in between. Start after end, or a start block that cannot be found, clears the
      // SQL so no query runs.
      if(blockIDStart == blockIDEnd) {
         SqlRowFactory blockFactory = SpineBlock.BLOCK_QUERY;
         Book docInfo = otLibrary.getInstance().getDocumentInfo(documentId);
         BlockRepository idx;
         SpineBlock startBlockRef;
         if(docInfo != null && (idx = docInfo.getDocumentIndex()) != null) {
            startBlockRef = idx.getBlock(blockIDStart);
         } else {
            startBlockRef = null;
         }

         if(startBlockRef != null) {
            andInStatement.appendFormat(" == '%1$s'", startBlockRef.GetString("hash"));
         } else {
            otLogger.Instance().LogWarning(String.format("Could not find block for block id %1$d in product %2$d", new Object[]{Long.valueOf(blockIDStart), Long.valueOf(documentId)}));
            andInStatement.Clear();
         }
      } else if(blockIDStart < blockIDEnd) {
         andInStatement.appendString(" IN (");
         SqlRowFactory blockFactory = SpineBlock.BLOCK_QUERY;
         Book docInfo = otLibrary.getInstance().getDocumentInfo(documentId);
         BlockRepository idx;
         SpineBlock blockRef;
         if(docInfo != null && (idx = docInfo.getDocumentIndex()) != null) {
            blockRef = idx.getBlock(blockIDStart);
         } else {
            blockRef = null;
         }

         boolean first = true;

         // The walk advances with advanceByWords(1) and stops at null or once a block's object id
         // passes blockIDEnd. With no index, blockRef is null and the IN list stays empty.
         while(blockRef != null && blockRef.GetObjectId() <= blockIDEnd) {
            if(!first) {
               andInStatement.appendChar(',');
            }

            andInStatement.appendFormat("'%1$s'", blockRef.GetString("hash"));
            blockRef.GetObjectId();
            blockRef = blockRef.advanceByWords(1L);
            first = false;
         }

         andInStatement.appendString(")");
      } else {
         andInStatement.Clear();
      }

      // The raw query runs only when SQL text remains after the cases above; otherwise the empty
      // list is returned.
      if(andInStatement.buffer.length() > 0) {
         PooledSqliteDatabase database = this.mManagedDataContext.database.database;
         OtString queryText = new OtString(andInStatement);
         annotationCursor = database.rawQuery(queryText.value, (ItemList)null);
      }

      try {
         TypedMap annotationIds = new TypedMap(Annotation.class);

         while(annotationCursor != null && ((SqliteRowReader)annotationCursor).hasRow()) {
            long annotationId = ((SqliteRowReader)annotationCursor).readLong(0);
            Long annotationIdRef = Long.valueOf(annotationId);
            // An annotation with several location rows in range is added once, in the order its
            // first row appears.
            if(!annotationIds.map.containsKey(annotationIdRef)) {
               Annotation annotation = new Annotation(annotationId, this);
               annotationList.add(annotation);
               annotationIds.put(annotationId, annotation);
            }
         }
      } finally {
         if(annotationCursor != null) {
            annotationCursor.Dispose();
         }

      }

      return annotationList;
   }

   /**
    * The first word or verse annotation (type 16) that overlaps the range: by verse range when
    * byVerse is set, otherwise by the blocks of the word locations.
    */
   public final Annotation findHighlightAtRange(ReadingLocation start, ReadingLocation end, LibraryProduct product, boolean byVerse) {
      if(start == null) {
         return null;
      }

      ReadingLocation last = end == null?start:end;
      Iterable candidates;
      if(byVerse) {
         ObjectArray ranges = new ObjectArray(otLocationRange.class, new Object[]{new otLocationRange(start, last)});
         candidates = this.queryAnnotationsByRanges(16L, ranges, 0);
      } else {
         otEPubWordLocation startWord = start.getWordLocation();
         // Without a start word location there is nothing to match by block, so the search ends
         // with null.
         if(startWord == null) {
            return null;
         }

         candidates = this.findAnnotationsForLocations(16L, startWord, last.getWordLocation());
      }

      for(Object item : candidates) {
         Annotation candidate = ComparableObject.asType(item, Annotation.class);
         // A null product argument, or a candidate product id of 0 or less, matches any product.
         // Otherwise the ids must be equal.
         if(candidate != null && (product == null || candidate.GetProductId() <= 0L || candidate.GetProductId() == product.GetObjectId())) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Builds one SELECT per range, joined by UNION. Each returns the annotation column of the
    * annotation-location mapping for verse-based rows: empty block_hash, and invalid_recovery 0 or
    * null. Overlap compares (book, chapter, verse) triples in order. A row matches when its begin
    * is at or before the range end and its end is at or after the range start.
    */
   public final String buildRangeUnionQuery(ObjectArray ranges) {
      MutableText selectedBlockList = new MutableText("");
      Iterator rangeIterator = ranges.iterator();

      while(rangeIterator.hasNext()) {
         otLocationRange aRange = (otLocationRange)rangeIterator.next();
         if(selectedBlockList.buffer.length() > 0) {
            selectedBlockList.appendString(" UNION ");
         }

         otVerseLocation verseStart = ReadingLocation.convertLocation(aRange.start).getVerseLocation();
         // A range whose start has no verse location adds no SELECT, and a missing end verse makes
         // a one-verse range.
         if(verseStart == null) {
            continue;
         }

         otVerseLocation verseEnd = ReadingLocation.convertLocation(aRange.end).getVerseLocation();
         if(verseEnd == null) {
            verseEnd = verseStart;
         }

         // Example: with standard start (B, 2, 3) and end (B, 2, 5), a row from (B, 2, 4) to (B,
         // 2, 9) matches, since (B, 2, 4) ≤ (B, 2, 5) and (B, 2, 9) ≥ (B, 2, 3). A row ending at
         // (B, 2, 2) does not match.
         int verseLocationStartBook = verseStart.book;
         int verseLocationStartChapter = verseStart.chapter;
         int verseLocationStartVerse = verseStart.verse;
         int verseLocationEndBook = verseEnd.book;
         int verseLocationEndChapter = verseEnd.chapter;
         int verseLocationEndVerse = verseEnd.verse;
         int verseLocationStartStandardChapter = VerseLocationBase.getStandardChapterBook(verseLocationStartChapter);
         int verseLocationEndStandardChapter = VerseLocationBase.getStandardChapterBook(verseLocationEndChapter);
         int verseLocationStartStandardBook = VerseLocationBase.getStandardBook(verseLocationStartBook);
         int verseLocationEndStandardBook = VerseLocationBase.getStandardBook(verseLocationEndBook);
         // When the start's standard book is 230, 231 or 232, the start becomes verse 0, chapter 0
         // of the end's standard book.
         if(verseLocationStartStandardBook == 230 || verseLocationStartStandardBook == 232 || verseLocationStartStandardBook == 231) {
            verseLocationStartVerse = 0;
            verseLocationStartStandardChapter = 0;
            verseLocationStartStandardBook = verseLocationEndStandardBook;
         }

         if(verseLocationEndStandardBook == 231 || verseLocationEndStandardBook == 232 || verseLocationEndStandardBook == 230) {
            verseLocationStartVerse = 199;
            verseLocationStartStandardChapter = 199;
            verseLocationEndStandardBook = verseLocationStartStandardBook;
         }

         SortSpec mapping = this.GetMappingTableStringsForTables(Annotation.TableName(), AnnotationLocation.TableName());
         selectedBlockList.appendString(String.format("             SELECT %1$s             FROM %2$s             WHERE IFNULL(%3$s, '') = '' AND IFNULL(%16$s, 0) = 0 AND              (%4$s < %5$d                OR (%4$s = %5$d AND %6$s < %7$d)                OR (%4$s = %5$d AND %6$s = %7$d AND %8$s <= %9$d))               AND               (%10$s > %11$d                OR (%10$s = %11$d AND %12$s > %13$d)                OR (%10$s = %11$d AND %12$s = %13$d AND %14$s >= %15$d))", new Object[]{mapping.primarySortColumn, mapping.name, "block_hash", "book_begin", Integer.valueOf(verseLocationEndStandardBook), "chapter_begin", Integer.valueOf(verseLocationEndStandardChapter), "verse_begin", Integer.valueOf(verseLocationEndVerse), "book_end", Integer.valueOf(verseLocationStartStandardBook), "chapter_end", Integer.valueOf(verseLocationStartStandardChapter), "verse_end", Integer.valueOf(verseLocationStartVerse), "invalid_recovery"}));
      }

      return selectedBlockList.buffer.toString();
   }

   /**
    * Deletes location rows for one product (productId > 0) or for all rows with a product
    * (productId -1). It then queues (1, productId), carrying -1 through unchanged. Any other id,
    * such as 0, returns at once without stopping the updater. The updater is stopped before the
    * deletes and fed again only after the transaction ends.
    */
   public final void clearProductBlocks(long productId) {
      SelectQuery allSelectedBlocksQuery = new SelectQuery(AnnotationLocation.TableName());
      WhereClause allSelectedBlocksClause = new WhereClause();
      if(productId > 0L) {
         allSelectedBlocksClause.addEqualsCondition(productId, "product_id");
      } else {
         if(productId != -1L) {
            return;
         }

         allSelectedBlocksClause.appendCondition("product_id", " IS NOT null", false);
      }

      allSelectedBlocksQuery.whereClause = allSelectedBlocksClause;
      AnnotationUpdaterTask updater = this.syncService;
      updater.stopUpdater();
      this.mManagedDataContext.beginTransaction();
      ObjectList allLocations = this.mManagedDataContext.queryIuids(allSelectedBlocksQuery, false);

      for(int i = 0; i < allLocations.items.size(); ++i) {
         LongValue locationIDWrapper = (LongValue)allLocations.getItem(i);
         if(locationIDWrapper != null) {
            ManagedDataObject locationToDelete = new ManagedDataObject(locationIDWrapper.value, AnnotationLocation.TableName(), this.mManagedDataContext);
            this.mManagedDataContext.applyDeleteRules(locationToDelete);
         }
      }

      this.mManagedDataContext.endTransaction();
      updater.enqueueUpdate(new LongRange(1L, productId));
   }

   // Removes the locations of annotations that span more than five location rows
   public final void rebuildAnnotationLocations() {
      // The updater is stopped first, and unlike clearProductBlocks nothing is queued afterwards.
      this.syncService.stopUpdater();
      // Counts come back largest first, so the loop can stop at the first annotation with 5 or
      // fewer rows. For example, counts 9, 7, 3, 8 are read as 9, 8, 7, 3, and processing ends at
      // 3.
      OtString cmd = new OtString("SELECT annotation_id,COUNT(annotation_id) as annotation_count FROM annotation_locations GROUP BY annotation_id ORDER BY annotation_count DESC");
      this.mManagedDataContext.beginTransaction();
      SqliteRowReader countCursor = this.mManagedDataContext.database.querySingleByRef(cmd);
      boolean done = false;

      try {
         while(!done && countCursor != null && countCursor.hasRow()) {
            long countRead = countCursor.readLong(1);
            if(countRead > 5L) {
               long annotationIdRead = countCursor.readLong(0);
               SelectQuery allSelectedBlocksQuery = new SelectQuery(AnnotationLocation.TableName());
               WhereClause allSelectedBlocksClause = new WhereClause();
               allSelectedBlocksClause.addEqualsCondition(annotationIdRead, "annotation_id");
               allSelectedBlocksQuery.whereClause = allSelectedBlocksClause;
               ObjectList allLocations = this.mManagedDataContext.queryIuids(allSelectedBlocksQuery, false);

               for(int i = 0; i < allLocations.items.size(); ++i) {
                  LongValue locationIDWrapper = (LongValue)allLocations.getItem(i);
                  // Only location ids for which containsIuid reports false are deleted; the others
                  // stay.
                  if(locationIDWrapper != null && !this.mManagedDataContext.containsIuid(AnnotationLocation.TableName(), locationIDWrapper.value)) {
                     AnnotationLocation locationRef = new AnnotationLocation(locationIDWrapper.value, this);
                     this.mManagedDataContext.applyDeleteRules(locationRef);
                  }
               }
            } else {
               done = true;
            }
         }
      } finally {
         if(countCursor != null) {
            countCursor.Dispose();
         }

      }

      this.mManagedDataContext.endTransaction();
   }

   /**
    * Lists the product's cached-record notes in one of six orders. Orders 1/2 sort by title
    * ascending/descending, 3/4 by modified_date ascending/descending, and 5/6 by the timed
    * position's start_time ascending/descending. Any other sortOrder returns null. Only orders 5
    * and 6 filter out rows marked deleted in the syncable items table.
    */
   public final ObjectArray queryNotesForProduct(int sortOrder, long productId) {
      String selectQuery;
      String orderBy;
      switch(sortOrder) {
      case 1:
         orderBy = String.format("%1$s ASC", new Object[]{"title"});
         selectQuery = null;
         break;
      case 2:
         orderBy = String.format("%1$s DESC", new Object[]{"title"});
         selectQuery = null;
         break;
      case 3:
         orderBy = String.format("%1$s ASC", new Object[]{"modified_date"});
         selectQuery = null;
         break;
      case 4:
         orderBy = String.format("%1$s DESC", new Object[]{"modified_date"});
         selectQuery = null;
         break;
      case 5:
      case 6:
         SortSpec mapping = DataModel().findPairFor(CachedTableRecord.TableName(), TimedPosition.TableName());
         String direction = sortOrder == 5?"ASC":"DESC";
         // Sort orders 5 and 6 join timed positions and order by start_time. Only undeleted
         // notes of the given product match.
         selectQuery = String.format("                SELECT %1$s.rowid                 FROM %1$s,                   %3$s ON %4$s = %1$s.rowid                   LEFT JOIN %6$s ON %6$s.rowid = %3$s.%8$s                 WHERE (%7$s IS NULL OR %7$s <= 0) AND %9$s = ?                 ORDER BY %2$s %5$s             ", new Object[]{CachedTableRecord.TableName().value, "start_time", TimedPosition.TableName().value, mapping.primarySortColumn, direction, "__0_syncable_items__", "deleted", "syncable_item_id", "product_id"});
         orderBy = null;
         break;
      default:
         selectQuery = null;
         orderBy = null;
      }

      if(selectQuery == null && orderBy != null) {
         // Orders 1 to 4 share this statement, which differs only in ORDER BY, reads the id column
         // and binds productId.
         selectQuery = String.format("SELECT id FROM %1$s WHERE %3$s = ? ORDER BY %2$s", new Object[]{CachedTableRecord.TableName().value, orderBy, "product_id"});
      }

      if(selectQuery != null) {
         DatabaseAccessor dba = this.mManagedDataContext.database;
         ItemList queryParams = ItemList.fromId(productId);
         ObjectList2 noteIds = new ObjectList2(Long.class);
         DisposableHandle2 cursor = dba.prepareQuery(selectQuery, queryParams);

         try {
            while(cursor != null && ((SqliteRowReader)cursor).hasRow()) {
               long noteId = ((SqliteRowReader)cursor).readLong(0);
               // Ids for which containsIuid reports true become 0 and are dropped in the second
               // pass, which keeps only positive ids.
               if(this.mManagedDataContext.containsIuid(CachedTableRecord.TableName(), noteId)) {
                  noteId = 0L;
               }

               noteIds.addItem(noteId);
            }
         } finally {
            if(cursor != null) {
               cursor.Dispose();
            }

         }

         ObjectArray idArray = noteIds.toTypedList();
         ObjectList2 notes = new ObjectList2(CachedTableRecord.class);
         Iterator idIterator = idArray.iterator();

         while(idIterator.hasNext()) {
            long noteId = (Long)idIterator.next();
            if(noteId > 0L) {
               notes.addItem(new CachedTableRecord(noteId, this));
            }
         }

         return notes.toTypedList();
      } else {
         return null;
      }
   }

   /**
    * Finds annotations matching any keyword in one of three ways. The title contains it, or a type
    * 1 annotation's content contains it, or an identifier-less tag's name is LIKE it. Each keyword
    * adds one OR'ed condition and three parameters; for example, {"grace"} binds "%grace%",
    * "%grace%", "grace". Outer joins keep untagged annotations, and a null or empty set returns an
    * empty array.
    */
   public final ObjectArray searchAnnotations(ObjectSet keywords) {
      ObjectList2 foundAnnotations = new ObjectList2(Annotation.class);
      if(keywords != null && keywords.set.size() != 0) {
         SortSpec tagsTableJoinStatements = DataModel().findPairFor(Annotation.TableName(), UserTagsTable.TableName());
         String keywordCondition = String.format("(%1$s LIKE ? OR (%2$s=1 AND %3$s LIKE ?) OR (IFNULL(%4$s, '') = '' AND %5$s LIKE ?))", new Object[]{"title", "annotation_type_id", "content", "entity_identifier", "name"});
         MutableText searchQuery = MutableText.format("        SELECT DISTINCT %1$s.rowid         FROM %1$s           LEFT OUTER JOIN %2$s ON %1$s.rowid=%3$s           LEFT OUTER JOIN %5$s ON %5$s.rowid=%4$s         WHERE ", new Object[]{Annotation.TableName().value, tagsTableJoinStatements.name, tagsTableJoinStatements.primarySortColumn, tagsTableJoinStatements.secondarySortColumn, UserTagsTable.TableName().value});
         ItemList queryParams = new ItemList();
         int keywordIndex = 0;

         for(String keyword : (HashSet<String>)keywords.set) {
            if(keywordIndex > 0) {
               searchQuery.appendString(" OR ");
            }

            searchQuery.appendString(keywordCondition);
            // Keywords are not escaped, so a % or _ inside a keyword works as a LIKE wildcard.
            String likeParam = String.format("%%%1$s%%", new Object[]{keyword});
            queryParams.addString(likeParam);
            queryParams.addString(likeParam);
            queryParams.addString(keyword);
            ++keywordIndex;
         }

         DatabaseAccessor dba = this.mManagedDataContext.database;
         DisposableHandle2 cursor = null;
         if(dba != null) {
            cursor = dba.prepareQuery(searchQuery.buffer.toString(), queryParams);
         }

         try {
            while(cursor != null && ((SqliteRowReader)cursor).hasRow()) {
               long foundAnnotationRowID = ((SqliteRowReader)cursor).readLong(0);
               Annotation foundAnnotation = new Annotation(foundAnnotationRowID, this);
               foundAnnotations.addItem(foundAnnotation);
            }
         } finally {
            if(cursor != null) {
               cursor.Dispose();
            }

         }

         return foundAnnotations.toTypedList();
      } else {
         return foundAnnotations.toTypedList();
      }
   }

   /**
    * Matches annotations whose title, or type 1 content, contains the entity title. It also
    * matches annotations with a tag carrying the entity identifier, or an identifier-less tag
    * whose name is LIKE the title. The comma joins with ON act as inner joins, so only annotations
    * with at least one tag can be returned. Four parameters are bound in placeholder order.
    */
   public final ObjectArray findAnnotationsByEntity(RCEntity entity) {
      ObjectList2 foundAnnotations = new ObjectList2(Annotation.class);
      if(entity == null) {
         return foundAnnotations.toTypedList();
      } else {
         SortSpec tagsTableJoinStatements = DataModel().findPairFor(Annotation.TableName(), UserTagsTable.TableName());
         String selectAnnotationsByEntityQuery = String.format("        SELECT DISTINCT %1$s.rowid         FROM %1$s,           %2$s ON %1$s.rowid=%3$s,           %5$s ON %5$s.rowid=%4$s         WHERE %6$s LIKE ? OR (%7$s=1 AND %8$s LIKE ?)           OR %9$s=? OR (IFNULL(%9$s, '') = '' AND %10$s LIKE ?)     ", new Object[]{Annotation.TableName().value, tagsTableJoinStatements.name, tagsTableJoinStatements.primarySortColumn, tagsTableJoinStatements.secondarySortColumn, UserTagsTable.TableName().value, "title", "annotation_type_id", "content", "entity_identifier", "name"});
         String likeParam = String.format("%%%1$s%%", new Object[]{entity.GetTitle()});
         ItemList queryParams = ItemList.fromString(likeParam);
         queryParams.addString(likeParam);
         queryParams.addString(entity.GetIdentifier());
         queryParams.addString(entity.GetTitle());
         DatabaseAccessor dba = this.mManagedDataContext.database;
         DisposableHandle2 cursor = null;
         if(dba != null) {
            cursor = dba.prepareQuery(selectAnnotationsByEntityQuery, queryParams);
         }

         try {
            while(cursor != null && ((SqliteRowReader)cursor).hasRow()) {
               long foundAnnotationRowID = ((SqliteRowReader)cursor).readLong(0);
               Annotation foundAnnotation = new Annotation(foundAnnotationRowID, this);
               foundAnnotations.addItem(foundAnnotation);
            }
         } finally {
            if(cursor != null) {
               cursor.Dispose();
            }

         }

         return foundAnnotations.toTypedList();
      }
   }

   /**
    * Returns annotations whose rowid is in the union subquery and whose type shares a bit with
    * annotationTypes, sorted by AnnotationsQuery.getSortOrder(sortOrder). Null ranges throw. 200
    * or more ranges return an empty array without querying.
    */
   public final ObjectArray queryAnnotationsByRanges(long annotationTypes, ObjectArray ranges, int sortOrder) {
      if(ranges == null) {
         throw new otArgumentNullException("ranges");
      } else if(ranges.length >= 200) {
         return new ObjectArray(Annotation.class, 0);
      } else {
         return this.QueryRows(Annotation.class, Annotation.TableName().value, String.format("rowid IN (%1$s) AND (%2$s & %3$d) != 0", new Object[]{this.buildRangeUnionQuery(ranges), "annotation_type_id", Long.valueOf(annotationTypes)}), AnnotationsQuery.getSortOrder(sortOrder), new SyncCompletionHandler(this));
      }
   }

   /**
    * Gathers annotations between two blocks of a document in two passes, appended to one list. The
    * first pass matches block hashes through findAnnotationsForLocations. The second runs only for
    * "bible" category documents with a verse at the first word, and matches verse ranges with sort
    * order 6. An unknown docID gives an empty list.
    */
   public final ElementList collectAnnotationsInRange(long annotationTypes, long docID, long startBlockID, long endBlockID) {
      ElementList allMatches = new ElementList();
      Book contentProduct = otLibrary.getInstance().getDocumentInfo(docID);
      if(contentProduct != null) {
         otEPubWordLocation firstWordLocation = otEPubWordLocation.create(docID, startBlockID, 0L);
         SpineBlock block = contentProduct.getDocumentIndex().getBlock(endBlockID);
         // The last word index is word_count − 1, for example 39 for a 40-word block, or 0 when
         // the block is missing or has no words.
         otEPubWordLocation lastWordLocation = otEPubWordLocation.create(docID, endBlockID, block != null && block.GetInt64("word_count") > 0L?block.GetInt64("word_count") - 1L:0L);
         otVerseLocation firstVerseLocation = firstWordLocation.getVerseLocation();
         otVerseLocation lastVerseLocation = lastWordLocation.getVerseLocation();
         allMatches.addAllList(this.findAnnotationsForLocations(annotationTypes, firstWordLocation, lastWordLocation));
         if(firstVerseLocation != null && contentProduct.hasCategory("bible")) {
            ObjectList verseAnnots;
            if(lastVerseLocation != null) {
               long verseDocID = firstVerseLocation.productId;
               Book verseProduct = otLibrary.getInstance().getDocumentInfo(verseDocID);
               VerseLocationBase versification;
               if(verseProduct != null) {
                  versification = verseProduct.getVerseInfo();
               } else {
                  versification = null;
               }

               // The verse's own product supplies the versification that splits the span into
               // ranges. Without one, the ChapterIndex instance is used.
               ObjectList range = (versification == null?ChapterIndex.getInstance():versification).getRanges(firstVerseLocation, lastVerseLocation);
               ObjectArray locationRanges = this.queryAnnotationsByRanges(annotationTypes, range.items.size() > 0?new ObjectArray(otLocationRange.class, (otLocationRange[])range.toArray(), range.items.size(), true):new ObjectArray(otLocationRange.class, 0), 6);
               verseAnnots = new ObjectList(locationRanges);
            } else {
               otLocationRange range1 = new otLocationRange(firstVerseLocation, lastVerseLocation);
               ObjectArray rangeArray = new ObjectArray(otLocationRange.class, 1);
               rangeArray.setElement(0L, range1);
               ObjectArray locationRanges1 = this.queryAnnotationsByRanges(annotationTypes, rangeArray, 6);
               verseAnnots = new ObjectList(locationRanges1);
            }

            allMatches.addAllList(verseAnnots);
         }
      }

      return allMatches;
   }

   /**
    * Applies only to property bags for annotation_user_tags. When either mapping id is null or -1,
    * annotation_id is set to null and user_tag_id to a value from otDevice.getTotalStorage read
    * under LongValue.lock. The change is then logged. Both properties must be present.
    */
   public final void markIncomingUserTags(PropertyBag bag) {
      String tableName = bag.name;
      // The == test is a reference shortcut; StringUtils.equals does the content comparison, a
      // pattern HandleNotification repeats.
      if(tableName == "annotation_user_tags" || StringUtils.equals(tableName, "annotation_user_tags")) {
         DynamicValue annotationID = bag.findProperty("annotation_id");
         DynamicValue tagID = bag.findProperty("user_tag_id");
         if(annotationID != null && tagID != null && (annotationID.isNull() || annotationID.getLong() == -1L || tagID.isNull() || tagID.getLong() == -1L)) {
            annotationID.setNull();
            long deviceLocalID;
            synchronized(LongValue.lock) {
               deviceLocalID = otDevice.getInstance().getTotalStorage();
            }

            tagID.setLong(deviceLocalID);
            otLogger.Instance().LogInfo(String.format("Marked incoming item for table 'annotation_user_tags' having id: %d with mapping column values {NULL, %d}", new Object[]{Long.valueOf(bag.getId()), Long.valueOf(deviceLocalID)}));
         }
      }

   }

   /**
    * Stores the database's cached sequence number in the metadata row titled
    * annotations_updated_sequence_number. When that row is absent, one comes from
    * findAnnotationMeta and is given the title. If none can be had, it logs and returns. Without a
    * database the row is saved with its old value.
    */
   public final void updateSequenceNumber() {
      ManagedDataObject metadataItem = MultiTableRecord.findMetaByTitle("annotations_updated_sequence_number");
      if(metadataItem == null) {
         metadataItem = MultiTableRecord.findAnnotationMeta();
         if(metadataItem == null) {
            otLogger.Instance().LogError("Annotation Updater failed to create new metadata item for tracking sequence number");
            return;
         }

         metadataItem.putStringAtColumnNamed("meta_data_title", new OtString("annotations_updated_sequence_number"));
      }

      if(this.mManagedDataContext != null) {
         DatabaseAccessor dba = this.mManagedDataContext.database;
         if(dba != null) {
            long nextSequenceNumber = dba.GetCachedSequenceNumber();
            metadataItem.putInt64AtColumnNamed("meta_data_value", nextSequenceNumber);
         }
      }

      metadataItem.Save();
   }

   // Returns false when the local value wins over the server value
   public final boolean resolveAnnotationConflict(String columnName, JsonObjectWrapper jsonObject, Annotation updatedItem) {
      // Compares one column of the server JSON with the local value; true comes back when either
      // is missing, there is no context, or equalsWithCase(…, true) reports them equal. Otherwise
      // both are scored with scoreWildcardRuns. If the local score is lower, the annotation's
      // modified date is touched and saved, and a LOCAL_WINS row goes into the overrides table.
      String serverValue = jsonObject.getString(columnName);
      ManagedDataContext context = this.GetManagedDataContext();
      boolean success = true;
      if(context != null) {
         OtString localValue = context.getColumnValue(updatedItem, new OtString(columnName));
         if(serverValue != null && localValue != null && !localValue.equalsWithCase(serverValue, true)) {
            float localScore = scoreWildcardRuns(localValue);
            float serverScore = scoreWildcardRuns(new OtString(serverValue));
            String logLine = String.format("\n****************************************\nServer value:\n%1$s\nScored: %2$f\nLocal value:\n%3$s\n Scored: %4$f\n----------------------------------------\n", new Object[]{serverValue, Float.valueOf(serverScore), localValue.value, Float.valueOf(localScore)});
            otLogger.Instance().LogInfo(logLine);
            if(localScore < serverScore) {
               updatedItem.touchModifiedDate();
               updatedItem.Save();
               ManagedDataSyncClient syncClient = this.GetSyncClient();
               if(syncClient != null) {
                  long annotationID = updatedItem.GetObjectId();
                  OtString tableName = Annotation.TableName();
                  PooledSqliteDatabase database = syncClient.dataStore.database;
                  if(database != null) {
                     // The override row id is derived from the annotation id and table name by two
                     // hashes. The same annotation therefore maps to the same row, and a repeat
                     // conflict updates it instead of inserting.
                     long iuid = HashUtil.hashLong(annotationID, 0L);
                     String referringTable = tableName.value;
                     long overrideId = HashUtil.hashString(iuid, referringTable);
                     if(database.beginTransaction()) {
                        ItemList queryArgs = PathBuilderUtils.newLongValue(overrideId);
                        DisposableHandle2 overrideCursor = database.rawQuery(OtString.format("                                      SELECT *                                      FROM %1$s                                       WHERE %2$s = ?                                       ", new Object[]{"__8_overrides__", "id"}).value, queryArgs);

                        try {
                           if(overrideCursor != null && ((SqliteRowReader)overrideCursor).hasRow()) {
                              SettingsMap overrideValues = new SettingsMap();
                              overrideValues.putId(annotationID, "iuid_pk");
                              overrideValues.putText("referring_table", referringTable);
                              overrideValues.putText("action", "LOCAL_WINS");
                              MutableText whereClause = new MutableText(" WHERE ");
                              whereClause.appendString("id");
                              whereClause.appendString(" = ? ");
                              // The update counts as a success only if exactly one row changed.
                              if(database.update("__8_overrides__", overrideValues, new OtString(whereClause).value, queryArgs) != 1L) {
                                 success = false;
                              }
                           } else {
                              SettingsMap overrideValues = new SettingsMap();
                              overrideValues.putId(overrideId, "id");
                              overrideValues.putId(annotationID, "iuid_pk");
                              overrideValues.putText("referring_table", referringTable);
                              overrideValues.putText("action", "LOCAL_WINS");
                              if(database.Insert("__8_overrides__", overrideValues) == -1L) {
                                 success = false;
                              }
                           }
                        } finally {
                           if(overrideCursor != null) {
                              overrideCursor.Dispose();
                           }

                        }
                     } else {
                        success = false;
                     }

                     // endTransaction runs whether or not beginTransaction succeeded, and failures
                     // are logged after it.
                     database.endTransaction();
                     if(!success) {
                        otLogger.Instance().LogWarning(String.format("Failed to mark item %d in table '%s' as local override action '%s'", new Object[]{Long.valueOf(annotationID), referringTable, "LOCAL_WINS"}));
                     }
                  } else {
                     success = false;
                  }

                  if(!success) {
                     otLogger.Instance().LogError(String.format("Failed to set local override marker for annotation %1$d", new Object[]{Long.valueOf(updatedItem.GetObjectId())}));
                     return false;
                  }
               }

               // false comes back whenever the local value scored lower, including when no sync
               // client exists.
               return false;
            }
         }
      }

      return true;
   }

   // Scores runs of '?' characters in a value, relative to its length
   public static float scoreWildcardRuns(OtString value) {
      // Only runs of two or more '?' count. A run of n followed by another character adds 2^n, a
      // run at the end adds n², and the sum is divided by the length. Example: "a??b???" has
      // length 7; the run of 2 adds 4 and the trailing run of 3 adds 9, giving 13 / 7 ≈ 1.86. An
      // empty value divides 0 by 0, which in float arithmetic is NaN.
      float scoreValue = 0.0F;
      int matchCount = 0;

      for(int i = 0; i < value.value.length(); ++i) {
         if(value.charAtIndex(i) == '?') {
            ++matchCount;
         } else {
            if(matchCount > 1) {
               scoreValue += (float)otMath.pow(2, matchCount);
            }

            matchCount = 0;
         }
      }

      return (matchCount > 1?scoreValue + matchCount * matchCount:scoreValue) / value.value.length();
   }

   @Override
   public final void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {
      if(notification != "SyncDidFinishOnOtherThread" && !StringUtils.equals(notification, "SyncDidFinishOnOtherThread")) {
         AnnotationUpdaterTask updater = this.syncService;
         if(notification == "SyncManagerFinishedSync" || StringUtils.equals(notification, "SyncManagerFinishedSync")) {
            otTask.Run(new SyncCompletionHandler(this));
            updater.enqueueUpdate(new LongRange(2L, -1L));
            return;
         }

         if(notification == "BookSetUpgradeInfoFetched" || StringUtils.equals(notification, "BookSetUpgradeInfoFetched")) {
            updater.enqueueUpdate(new LongRange(4L, -1L));
            return;
         }

         // DocumentsDoneDownloading from any other sender falls through with no action.
         if((notification == "DocumentsDoneDownloading" || StringUtils.equals(notification, "DocumentsDoneDownloading")) && sender == DownloadManager2.getInstance()) {
            updater.enqueueUpdate(new LongRange(4L, -1L));
            return;
         }
      } else {
         TypedMap changedDataSets = ComparableObject.asType(data, TypedMap.class);
         if(changedDataSets != null && changedDataSets.map.size() != 0) {
            ObjectList2 modifiedItems = (ObjectList2)changedDataSets.getValue(this.GetManagedDataSetName().value);
            if(modifiedItems == null) {
               return;
            }

            ManagedDataSyncClient syncClient = this.GetSyncClient();
            // The overrides table is checked once for any annotation rows, so the per-item DELETE
            // runs only when at least one marker exists.
            boolean hasLocalOverrides = false;
            if(syncClient != null) {
               OtString annotationsTableName = Annotation.TableName();
               PooledSqliteDatabase database = syncClient.dataStore.database;
               if(database != null) {
                  database.beginTransaction();
                  ItemList queryArgs = new ItemList();
                  queryArgs.addString(annotationsTableName.value);
                  String query = OtString.format("                                      SELECT *                                      FROM %1$s                                       WHERE %2$s = ?                                       ", new Object[]{"__8_overrides__", "referring_table"}).value;
                  DisposableHandle2 localOverrideCursor = database.rawQuery(query, queryArgs);
                  if(localOverrideCursor != null) {
                     try {
                        hasLocalOverrides = ((SqliteRowReader)localOverrideCursor).hasRow();
                     } finally {
                        localOverrideCursor.Dispose();
                     }
                  }

                  database.endTransaction();
               }
            }

            for(ItemState changedItem : (ArrayList<ItemState>)modifiedItems.items) {
               PropertyBag target = changedItem.target;
               if(target == null) {
                  continue;
               }

               String tableName = target.name;
               if(tableName == null) {
                  continue;
               }

               // Only rows of the annotation table go on to the loading and marker steps; every
               // other table is skipped.
               if(tableName != Annotation.TableName().value && !StringUtils.equals(tableName, Annotation.TableName().value)) {
                  if(tableName != AnnotationCategory.TableName().value) {
                     StringUtils.equals(tableName, AnnotationCategory.TableName().value);
                  }

                  continue;
               }

               switch(changedItem.count) {
               case 101:
                  this.loadAnnotation(target.getId());
                  break;
               case 102:
                  this.loadAnnotation(target.getId());
                  break;
               case 103:
                  this.loadAnnotation(target.getId());
                  break;
               default:
                  break;
               }

               if(hasLocalOverrides && syncClient != null) {
                  long iuid = target.getId();
                  String referringTable = target.name;
                  PooledSqliteDatabase database1 = syncClient.dataStore.database;
                  boolean cleared;
                  if(database1 != null) {
                     // The marker is matched on iuid_pk and referring_table, the same pair of
                     // values resolveAnnotationConflict writes.
                     OtString deleteOverride = OtString.format("DELETE FROM %1$s WHERE %2$s == %3$d AND %4$s == '%5$s'", new Object[]{"__8_overrides__", "iuid_pk", Long.valueOf(iuid), "referring_table", referringTable});
                     cleared = database1.beginTransaction()?database1.executeStatement(deleteOverride.value, (ItemList)null):false;
                     database1.endTransaction();
                  } else {
                     cleared = false;
                  }

                  if(!cleared) {
                     otLogger.Instance().LogError(String.format("Failed to clear local override marker for annotation %1$d", new Object[]{Long.valueOf(target.getId())}));
                  }
               }
            }
         }
      }

   }

   @Override
   public final void RegisterAsSyncable(int itemProcessorIntervalMillis) {
      super.RegisterAsSyncable(itemProcessorIntervalMillis);
      synchronized(this.mLock) {
         BackgroundSyncTask backgroundSync = this.mBackgroundSyncThread;
         if(backgroundSync != null) {
            synchronized(backgroundSync.mLock) {
               backgroundSync.listener = this;
            }
         }

      }
   }

   @Override
   public final boolean accepts(FileDirectory item) {
      return true;
   }

   @Override
   public final void SyncClientDatabaseHandleChanged() {
      this.defaultCategory = null;
      this.PrepareDatabaseForFirstUse();
      if(this == getInstance()) {
         otNotificationCenter.Instance().PostNotification(this, "AnnotationContextManagerChangedDatabaseHandle");
      }

      super.SyncClientDatabaseHandleChanged();
   }

   @Override
   public final void SyncClientDatabaseHandleWillChange() {
      super.SyncClientDatabaseHandleWillChange();
      this.defaultCategory = null;
   }

   @Override
   public final TableRegistry GetDataModel() {
      return DataModel();
   }

   /**
    * Reads the cache and context under mLock, loads category 1 outside the lock, then stores it
    * only if no other thread stored one meanwhile, and returns whichever is cached. When category
    * 1 is missing, null is returned and nothing is cached, so the next call checks again.
    */
   public final AnnotationCategory getDefaultCategory() {
      AnnotationCategory temp;
      ManagedDataContext workingContext;
      synchronized(this.mLock) {
         temp = this.defaultCategory;
         workingContext = this.mManagedDataContext;
      }

      if(temp == null && workingContext != null) {
         if(workingContext.isObjectAvailable(1L, AnnotationCategory.TableName(), false)) {
            temp = new AnnotationCategory(1L, this);
         }

         synchronized(this.mLock) {
            if(this.defaultCategory == null) {
               this.defaultCategory = temp;
            } else {
               temp = this.defaultCategory;
            }
         }
      }

      return temp;
   }

   @Override
   public final void release() {
   }

   @Override
   public final void OnLibraryChange(LibraryChangedEventArgs eventInfo) {
      if(!eventInfo.isEmpty()) {
         int libraryEventType = eventInfo.changeType;
         if(libraryEventType == 23 || libraryEventType == 27) {
            for(Long docID : (HashSet<Long>)eventInfo.productIds.set) {
               long docIDPrimitive = docID;
               LongRange changedDocumentDescription = new LongRange(1L, docIDPrimitive);
               this.syncService.enqueueUpdate(changedDocumentDescription);
            }
         }
      }

   }

   @Override
   public final int GetExpectedVersion() {
      return 2;
   }

   /**
    * The first bound value, annotationType, fills the span test record_end > record_begin + ?, and
    * the type test is fixed at 16. For example, annotationType 3 selects type 16 annotations whose
    * record_end − record_begin exceeds 3. With countOnly set nothing is deleted, and either way
    * the count of loadable matches is returned.
    */
   public final int removeAnnotationsByType(int annotationType, boolean countOnly) {
      AnnotationsQuery annotationsQuery = new AnnotationsQuery(this);
      WhereClause clause = new WhereClause();
      MutableText whereString = new MutableText();
      whereString.appendString("record_end");
      whereString.appendString(" > (");
      whereString.appendString("record_begin");
      whereString.appendString(" + ? ) AND ");
      whereString.appendString("annotation_type_id");
      whereString.appendString(" == ?");
      ItemList whereArgs = new ItemList();
      whereArgs.addId(annotationType);
      whereArgs.addId(16L);
      ElementList annotationData = null;
      clause.sql = null;
      clause.sql = new MutableText(whereString);
      if(whereArgs != clause.parameters) {
         clause.parameters = whereArgs;
      }

      synchronized(annotationsQuery.lock) {
         SelectQuery query = annotationsQuery.query;
         if(query != null) {
            query.whereClause = clause;
         }

         annotationsQuery.refresh();
      }

      // getItems(0) yields ids, each loaded through the query's database. Ids that no longer load
      // are left out of the count.
      ObjectList locations = annotationsQuery.getItems(0L);
      int index = 0;
      if(locations != null && locations.items.size() > 0) {
         annotationData = new ElementList();
         int size = locations.items.size();

         for(int i = 0; i < size; ++i) {
            LongValue currentLocSubValue = (LongValue)locations.getItem(i);
            if(currentLocSubValue != null) {
               long annotationId = currentLocSubValue.value;
               Annotation annotation = annotationsQuery.database.loadAnnotation(annotationId);
               if(annotation != null) {
                  annotationData.add(annotation);
               }
            }
         }
      }

      if(annotationData != null) {
         int result = 0;

         for(; index < annotationData.items.size(); ++index) {
            Annotation annotation1 = (Annotation)annotationData.getItem(index);
            if(!countOnly) {
               this.deleteAnnotation(annotation1);
            }

            ++result;
         }

         return result;
      }

      return 0;
   }

}
