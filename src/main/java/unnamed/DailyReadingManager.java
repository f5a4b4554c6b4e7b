/*
 * Keeps the local data set for daily Bible reading plans: a single shared manager that defines the
 * related tables for plans, days, assignments, reminders, metadata and template files, upgrades
 * older databases, and caches the plan and template lists under mLock. Reading templates are
 * SQLite files found in the user-data folder. They are recorded as template rows, and
 * getTemplateList turns the visible ones into sorted ReadingTemplate objects. Sync, plan-creation
 * and template-update notifications clear caches, recompute day completion or queue template
 * downloads. Starting a plan picks its next incomplete assignment, works out where it lies in a
 * usable Bible, builds the pending reading button and injects it into the page through JavaScript.
 * The stored setting lets restoreCurrentAssignment rebuild that button on the next launch.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.analytics.otAnalyticsManager;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.datasource.otIDataSourceIterator;
import core.otFoundation.datasource.otIDataSourceIteratorListener;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Besides the managed data set, the class listens to file-iterator callbacks (FileFound during
 * template scans) and library changes (OnLibraryChange, which removes template rows tied to
 * changed products); one shared object is handed out by getInstance.
 */
public class DailyReadingManager extends ManagedDataSet implements otIDataSourceIteratorListener, ManagedDataListener, LibraryChangeListener {
    /**
     * Raised only around the file scan inside getTemplateList; FileFound installs
     * readingtemplate_*.sqlite files only while this is true, so files reported at any other time
     * are not installed.
     */
    public boolean scanningFiles;
    /**
     * Starts false in the constructor; when true, FileFound hands readingtemplate_*.xml files to
     * ReadingTemplateParser and returns before the SQLite check.
     */
    public boolean xmlImportEnabled;
    /**
     * Change token for cachedTemplates; installTemplateFile puts a fresh object here, and
     * getTemplateList stores a rebuilt list only if the token it saw at the start is still the
     * current one.
     */
    public ComparableObject pendingUpdate;
    /**
     * Same token scheme as pendingUpdate, but for the cachedAssignments level; installTemplateFile
     * assigns the same new object to both, so both cache levels are rebuilt on the next call.
     */
    public ComparableObject pendingUpdateSnapshot;
    /**
     * Created lazily by repairDuplicateAssignments and filled with plans whose recorded template
     * revision no longer matches their template (or every non-custom plan when the update flag is
     * set).
     */
    public ElementList outdatedPlans;
    /**
     * Cached result of getReadingPlans; null means the next call reads the database again. Read
     * and written under mLock; the new-plan notification inserts into it directly.
     */
    public ElementList cachedPlans;
    /**
     * Cached template-file rows (ReadingTemplateFileInfo), including hidden ones; it is the lower
     * of the two cache levels inside getTemplateList and is guarded by mLock.
     */
    public ElementList cachedAssignments;
    /**
     * Cached list of visible ReadingTemplate objects sorted by title; the upper cache level of
     * getTemplateList, cleared by clearCaches and by a pending change token.
     */
    public ObjectList2 cachedTemplates;
    /**
     * Assignment whose reading button is current; only touched under mLock through
     * setCurrentAssignment and getCurrentAssignment.
     */
    public SharedMarker currentAssignment;
    /**
     * Id of the plan being read, or -1 for none; computeLocation and createReadingButton load the
     * plan by this id, so it has to be set before either runs.
     */
    public long currentPlanId;
    /**
     * Starts true so the first getTemplateList checks the stored scan version;
     * setLastScannedVersion clears it once version 4 has been recorded.
     */
    public boolean templatesNeedScan;
    /**
     * Resolved once when the class loads and passed to the base class as the data set's display
     * title.
     */
    public static final String dailyReadingTitle = StringResources.localizer.getStringResource("daily_reading");
    /**
     * Built on the first DataModel call and then reused by every GetDataModel call.
     */
    public static TableRegistry dataModel = null;
    /**
     * Button prepared by createReadingButton and serialized by showReadingButton; cleared at the
     * start of each createReadingButton and when the current plan is deleted.
     */
    public static DailyReadingNode pendingButton = null;
    /**
     * Shared manager created by getInstance; all creation happens while instanceLock is held.
     */
    public static DailyReadingManager instance = null;
    public static final Object instanceLock = new Object();

    /**
     * Placeholder item entry with document id 0 and 0 pages whose only content is the localized
     * "recently_opened_bible" title.
     */
    public static class RecentlyOpenedStub extends BaseRecord implements ItemInfo {
        @Override
        public final long getDocumentId() {
            return 0L;
        }

        @Override
        public final int getPageCount() {
            return 0;
        }

        @Override
        public final String getTitle() {
            return StringResources.localizer.getStringResource("recently_opened_bible");
        }
    }

    /**
     * Creates the data set, runs the schema upgrades based on the previous database version, and
     * then subscribes to notifications and the handler registry; getInstance does the remaining
     * startup work.
     */
    public DailyReadingManager() {
        super("managed_daily_reading", dailyReadingTitle);
        // Runs before the version checks below, which read mPreviousDatabaseVersion and use
        // mManagedDataContext.
        InitContextManager(true, true);

        this.scanningFiles = false;
        this.xmlImportEnabled = false;
        this.pendingUpdate = null;
        this.pendingUpdateSnapshot = null;
        this.outdatedPlans = null;
        this.cachedPlans = null;
        this.cachedAssignments = null;
        this.cachedTemplates = null;
        this.currentAssignment = null;
        this.currentPlanId = -1L;
        this.templatesNeedScan = true;

        // Upgrade from before version 3: drops four tables no longer used and, if the older
        // library metadata table exists, drops the daily-reading metadata table so the rename can
        // take over its name. VACUUM comes after endTransaction because SQLite refuses to VACUUM
        // inside an open transaction.
        if (this.mPreviousDatabaseVersion < 3) {
            if (mManagedDataContext != null) {
                DatabaseAccessor database = mManagedDataContext.database;
                if (database != null) {
                    database.beginTransaction();

                    database.executeSql("DROP TABLE IF EXISTS zz_template_days");
                    database.executeSql("DROP TABLE IF EXISTS zz_template_assignments");
                    database.executeSql("DROP TABLE IF EXISTS zz_assignment_locations");
                    database.executeSql("DROP TABLE IF EXISTS zz_reading_template_file_data");

                    if (database.tableExists("zz_library_meta_data")) {
                        database.executeSql("DROP TABLE IF EXISTS zz_daily_reading_meta_data");
                        database.executeSql("ALTER TABLE zz_library_meta_data RENAME TO zz_daily_reading_meta_data");
                    }

                    database.endTransaction();
                    database.executeSql("VACUUM");
                }
            }
        }

        // Upgrade from before version 4: removes the sync dirty-item rows that point at the
        // reading_templates table. A database at version 2 passes both checks and runs this block
        // after the one above.
        if (this.mPreviousDatabaseVersion < 4) {
            if (mManagedDataContext != null) {
                DatabaseAccessor database = mManagedDataContext.database;
                if (database != null) {
                    MutableText sbEntryWhere = new MutableText("DELETE FROM ");
                    sbEntryWhere.appendString("__1_dirty_items__");
                    sbEntryWhere.appendString(" WHERE ");
                    sbEntryWhere.appendString("referring_table");
                    sbEntryWhere.appendString(" == 'reading_templates'");

                    database.beginTransaction();
                    database.executeStatement(new OtString(sbEntryWhere));
                    database.endTransaction();
                }
            }
        }
        // These are the event names HandleNotification branches on; the constructor subscribes the
        // manager before getInstance finishes its startup steps.
        otNotificationCenter.Instance().Register(this, "NotifCreatedNewReadingPlan", "SyncDidFinishOnOtherThread", "DailyReadingTemplateUpdatesAvailable");
        HandlerRegistry.getInstance().register(this);
    }

    /**
     * Builds the table graph once. Each relationship is a pair of TableRelation objects, one on
     * each table, whose parent fields point at each other. The side starting from the plan (or,
     * for assignments, from the day) is marked linked with depth 2, and its mirror is unlinked
     * with depth 0.
     */
    public static TableRegistry DataModel() {
        if (dataModel == null) {
            dataModel = new TableRegistry();

            // The plan table model comes from a lazy holder, while the other five come from their
            // TableModel or getTableModel factories.
            TableBuilder tableReadingPlan = (TableBuilder) ReadingPlanRecord.tableNameHolder.get();
            TableBuilder tableReadingDay = ReadingPlanDayRecord.TableModel();
            TableBuilder tableReadingAssignment = ReadingPlanAssignment.TableModel();
            TableBuilder tableMetaData = MetaDataTable.getTableModel();
            TableBuilder tableTemplate = ReadingTemplateFileInfo.TableModel();
            TableBuilder tableReadingLocation = ReadingPlanReminder.TableModel();

            // Plan to day link: days belong to a plan.
            TableRelation relReadingPlanToDay = new TableRelation(tableReadingPlan);
            TableRelation relDayToReadingPlan = new TableRelation(tableReadingDay);

            relReadingPlanToDay.linked = true;
            relDayToReadingPlan.linked = false;

            relReadingPlanToDay.parent = relDayToReadingPlan;
            relDayToReadingPlan.parent = relReadingPlanToDay;

            relReadingPlanToDay.relatedTable = tableReadingDay;
            relDayToReadingPlan.relatedTable = tableReadingPlan;

            relReadingPlanToDay.depth = 2;
            relDayToReadingPlan.depth = 0;

            tableReadingPlan.addRelation(relReadingPlanToDay);
            tableReadingDay.addRelation(relDayToReadingPlan);


            // Plan to assignment link: plans reach their assignments directly, as well as through
            // days.
            TableRelation relReadingPlanToAssignment = new TableRelation(tableReadingPlan);
            TableRelation relAssignmentToReadingPlan = new TableRelation(tableReadingAssignment);

            relReadingPlanToAssignment.linked = true;
            relAssignmentToReadingPlan.linked = false;

            relReadingPlanToAssignment.parent = relAssignmentToReadingPlan;
            relAssignmentToReadingPlan.parent = relReadingPlanToAssignment;

            relReadingPlanToAssignment.relatedTable = tableReadingAssignment;
            relAssignmentToReadingPlan.relatedTable = tableReadingPlan;

            relReadingPlanToAssignment.depth = 2;
            relAssignmentToReadingPlan.depth = 0;

            tableReadingPlan.addRelation(relReadingPlanToAssignment);
            tableReadingAssignment.addRelation(relAssignmentToReadingPlan);


            // Day to assignment link; repairDuplicateAssignments moves assignments between days
            // through this association.
            TableRelation relDayToAssignment = new TableRelation(tableReadingDay);
            TableRelation relAssignmentToDay = new TableRelation(tableReadingAssignment);

            relDayToAssignment.linked = true;
            relAssignmentToDay.linked = false;

            relDayToAssignment.parent = relAssignmentToDay;
            relAssignmentToDay.parent = relDayToAssignment;

            relDayToAssignment.relatedTable = tableReadingAssignment;
            relAssignmentToDay.relatedTable = tableReadingDay;

            relDayToAssignment.depth = 2;
            relAssignmentToDay.depth = 0;

            tableReadingDay.addRelation(relDayToAssignment);
            tableReadingAssignment.addRelation(relAssignmentToDay);


            // Plan to reminder link, using the ReadingPlanReminder table.
            TableRelation relPlanToLocation = new TableRelation(tableReadingPlan);
            TableRelation relLocationToPlan = new TableRelation(tableReadingLocation);

            relPlanToLocation.linked = true;
            relLocationToPlan.linked = false;

            relPlanToLocation.parent = relLocationToPlan;
            relLocationToPlan.parent = relPlanToLocation;

            relPlanToLocation.relatedTable = tableReadingLocation;
            relLocationToPlan.relatedTable = tableReadingPlan;

            relPlanToLocation.depth = 2;
            relLocationToPlan.depth = 0;

            tableReadingPlan.addRelation(relPlanToLocation);
            tableReadingLocation.addRelation(relLocationToPlan);


            // All six tables are registered; the metadata and template tables take part in no
            // relation.
            dataModel.registerTable(tableReadingPlan);
            dataModel.registerTable(tableReadingDay);
            dataModel.registerTable(tableReadingAssignment);
            dataModel.registerTable(tableMetaData);
            dataModel.registerTable(tableTemplate);
            dataModel.registerTable(tableReadingLocation);
        }

        return dataModel;
    }

    /**
     * The first call does its whole startup while holding instanceLock: sync registration with
     * 60000, the one-time audio cleanup, restoring the current assignment and starting the
     * template-version fetch. Because instance is assigned before those steps, the getInstance
     * calls inside restoreCurrentAssignment re-enter the lock (Java monitors are reentrant) and
     * get the same object instead of creating another.
     */
    public static DailyReadingManager getInstance() {
        DailyReadingManager manager;
        synchronized (instanceLock) {
            manager = instance;
            if (manager == null) {
                instance = new DailyReadingManager();
                instance.RegisterAsSyncable(60000);

                instance.cleanupAudioPreferences();
                instance.restoreCurrentAssignment();

                // The fetcher comes from a lazy cache; starting the version fetch here can later
                // post DailyReadingTemplateUpdatesAvailable, which HandleNotification turns into
                // downloads.
                DailyReadingTemplateFetcher fetcher = (DailyReadingTemplateFetcher) DailyReadingTemplateFetcher.cache.get();
                fetcher.fetchTemplateVersions();

                return instance;
            }
        }

        return manager;
    }

    /**
     * Sends one analytics event. The Bible type is "unknown" when the preferred product is not in
     * the library, "audio" for document type 2 and "text" otherwise; has_goal is true only for
     * goal type 2.
     */
    public static void logReadingPlanEvent(String eventName, ReadingPlanRecord rdp) {
        LibraryProduct product = otLibrary.Instance().getProduct(rdp.getInt64AtColumnNamed("preferred_product_id"));
        String sBibleTypeName = "text";
        if (product == null) {
            sBibleTypeName = "unknown";
        } else {
            if (product.getDocumentType() == 2) {
                sBibleTypeName = "audio";
            }
        }


        otAnalyticsManager.Instance().LogEvent("daily_reading", eventName,
                new AnalyticsParam[]{
                        AnalyticsParam.With("template_id", rdp.getInt64AtColumnNamed("reading_template_id")),
                        AnalyticsParam.With("has_goal", rdp.getGoalType() == 2),
                        AnalyticsParam.With("preferred_bible_id", rdp.getInt64AtColumnNamed("preferred_product_id")),
                        AnalyticsParam.With("preferred_bible_type", sBibleTypeName)
                });
    }

    /**
     * Despite the lookup wording, this inserts a metadata row with the given id and title and
     * returns a wrapper only if the insert reports success; callers use it after findMetaDataById
     * returned null.
     */
    public final MetaDataTable findMetaDataByTitle(long l, String metaDataTitle) {
        ManagedDataContext context = GetManagedDataContext();
        SettingsMap values = new SettingsMap();
        values.putText("meta_data_title", metaDataTitle);
        boolean found = context.insertObjectRow(l, values, MetaDataTable.getTableModel().GetTableName());
        if (found) {
            MetaDataTable metaData = new MetaDataTable(l, this);
            return metaData;
        } else {
            return null;
        }
    }

    /**
     * Read under mLock so it sees the value set by setCurrentAssignment on another thread.
     */
    public final SharedMarker getCurrentAssignment() {
        synchronized (mLock) {
            return this.currentAssignment;
        }
    }


    /**
     * Returns a wrapper only when a metadata row with this id exists, otherwise null; ids 103 and
     * 104 are the ones used in this class.
     */
    public final MetaDataTable findMetaDataById(long metaDataId) {
        ManagedDataContext context = GetManagedDataContext();
        boolean found = context.isObjectAvailable(metaDataId, MetaDataTable.getTableModel().GetTableName(), false);
        if (found) {
            MetaDataTable metaData = new MetaDataTable(metaDataId, this);
            return metaData;
        } else {
            return null;
        }
    }

    /**
     * Two-level cache: cachedAssignments holds every template-file row and cachedTemplates holds
     * the visible, sorted ReadingTemplate objects. Database work and file scanning run outside
     * mLock, and each level is stored only if its change token did not move during the rebuild.
     * May return null when the template fetch fails.
     */
    public final ObjectList2 getTemplateList() {
        ObjectList2 list = null;
        ElementList assignments = null;
        ComparableObject updateToken = null;
        ComparableObject snapshotToken = null;

        // A non-null token means a template was installed since the last build, so the cached list
        // is dropped; the token is kept to compare against at the end.
        synchronized (this.mLock) {
            updateToken = this.pendingUpdate;
            if (updateToken != null) {
                this.cachedTemplates = null;
            } else {
                updateToken = null;
            }
            list = this.cachedTemplates;
        }

        if (list == null) {

            // Same check for the lower level, so an install also forces the template rows to be
            // read again.
            synchronized (this.mLock) {
                snapshotToken = this.pendingUpdateSnapshot;
                if (snapshotToken != null) {
                    this.cachedAssignments = null;
                } else {
                    snapshotToken = null;
                }
                assignments = this.cachedAssignments;
            }
            if (assignments == null) {

                // Reads templates_last_scanned_version from the metadata table. A missing row
                // leaves version at -1, and any value but 4 requires a scan; for example, a stored
                // 3 sets templatesNeedScan to true.
                if (this.templatesNeedScan) {
                    int version = -1;
                    DatabaseAccessor database = this.mManagedDataContext.database;
                    if (database != null) {
                        database.beginTransaction();
                        MutableText sbEntryWhere = new MutableText("SELECT ");
                        sbEntryWhere.appendString("value");
                        sbEntryWhere.appendString(" FROM ");
                        sbEntryWhere.appendString("__7_metadata__");
                        sbEntryWhere.appendString(" WHERE ");
                        sbEntryWhere.appendString("key");
                        sbEntryWhere.appendString(" == ?");
                        ItemList sqlArgs = new ItemList();
                        sqlArgs.addString("templates_last_scanned_version");
                        DataReader cursor = database.executeQuery(new OtString(sbEntryWhere), sqlArgs);
                        if (cursor != null) {
                            try {
                                if (cursor.hasRow()) {
                                    version = (int) cursor.readLong(0);
                                }
                            } finally {
                                cursor.Dispose();
                            }
                        }
                        database.endTransaction();
                    }
                    this.templatesNeedScan = version != 4;
                }

                // Scans the user-data folder with this manager as the iterator listener;
                // scanningFiles is true for every file reported before RemoveListener, so
                // FileFound installs each readingtemplate_*.sqlite file with originalImport true
                // (no notifications, no token change).
                if (this.templatesNeedScan) {
                    this.scanningFiles = true;
                    StorageFolder templatesDirectory = AppServices.getUserData();
                    otIDataSourceIterator iterator = otIDataSourceIterator.CreateInstance();
                    if (iterator != null) {
                        iterator.AddListener(this);
                        iterator.FindFilesInPath(templatesDirectory);
                        iterator.RemoveListener(this);
                    }
                    // Records version 4 even when no iterator could be created; because 4 equals
                    // GetExpectedVersion, this also clears templatesNeedScan.
                    this.setLastScannedVersion(4);
                    this.scanningFiles = false;
                }

                // The fetch returns row ids as LongValue; rows that tryLoad cannot open are left
                // out instead of failing the whole list.
                SelectQuery query = new SelectQuery(ReadingTemplateFileInfo.TableModel().GetTableName());
                ElementList templates = this.PerformFetchRequest(query);
                if (templates != null) {
                    LongValue priorityKey;
                    ReadingTemplateFileInfo template;
                    assignments = new ElementList();

                    for (int i = 0; i < templates.items.size(); i++) {
                        priorityKey = (LongValue) templates.getItem(i);
                        if (priorityKey != null) {
                            template = ReadingTemplateFileInfo.tryLoad(priorityKey.value, this);
                            if (template != null) {
                                assignments.add(template);
                            }
                        }
                    }
                }


                // If another thread filled cachedAssignments meanwhile, its list is used.
                // Otherwise the new list is cached only if the snapshot token is unchanged; after
                // an install during the rebuild, the result serves this call but the next call
                // rebuilds.
                synchronized (this.mLock) {
                    if (this.cachedAssignments != null) {
                        assignments = this.cachedAssignments;
                    } else if (this.pendingUpdateSnapshot == snapshotToken) {
                        this.cachedAssignments = assignments;
                        this.pendingUpdateSnapshot = null;
                    }

                }
            }


            // Only rows with a non-zero visible column become ReadingTemplate objects, so hidden
            // templates never reach callers such as findTemplateById; the list is sorted by the
            // template title comparator.
            if (assignments != null) {
                list = new ObjectList2(ReadingPlanObject.class);

                for (int i = 0; i < assignments.items.size(); i++) {
                    ReadingTemplateFileInfo template = (ReadingTemplateFileInfo) assignments.getItem(i);
                    if (template == null) {
                        continue;
                    }


                    boolean visible = template.getInt64AtColumnNamed("visible") != 0;
                    if (visible) {
                        ReadingTemplate info = ReadingTemplate.fromRow(template);
                        if (info != null) {
                            list.addItem(info);
                        }

                    }
                }

                TemplateTitleComparator comparator = ReadingTemplate.comparator;
                Collections.sort(list.items, comparator);
            }


            // Caches the result and clears the token only if no install happened during the
            // rebuild; otherwise a list cached by another thread wins over this one.
            synchronized (this.mLock) {
                if (updateToken == this.pendingUpdate) {
                    this.cachedTemplates = list;
                    this.pendingUpdate = null;
                } else if (this.cachedTemplates != null) {
                    list = this.cachedTemplates;
                }
            }
        }

        return list;
    }

    /**
     * Called by the file iterator for each file found. The name must start with readingtemplate_
     * (case ignored); XML files are routed to the parser only when xmlImportEnabled, and SQLite
     * files are installed only during a scan.
     */
    @Override
    public final void FileFound(FileEntry entry, int fileFound) {
        DatabaseStore info = BaseRecord.asType(entry, DatabaseStore.class);
        if (info != null) {
            OtString fileName = new OtString(info.GetName());
            if (this.xmlImportEnabled) {
                if (fileName.startsWithIgnoreCase("readingtemplate_") && fileName.endsWithText(".xml", false)) {
                    ReadingTemplateParser parser = new ReadingTemplateParser();
                    parser.parseTemplate(info);
                    return;
                }
            }

            if (this.scanningFiles) {
                if (fileName.startsWithIgnoreCase("readingtemplate_") && fileName.endsWithText(".sqlite", false)) {
                    this.installTemplateFile(info, true);
                }
            }
        }
    }

    /**
     * Collects, for each planned assignment, the audio track ranges covering its verses in the
     * plan's preferred product. Returns null for missing or empty input, or when that product
     * cannot be opened or has no verse store. Assignments without verse bounds, or with no
     * matching rows, are skipped; each remaining one adds a DataHolder to the returned loader's
     * owner list.
     */
    public final ManifestLoader buildAudioSegments(ReadingPlanRecord plan, IndexedSequence plannedAssignments) {
        if (plan == null || plannedAssignments == null || plannedAssignments.Length() == 0) return null;

        long preferredProductId = plan.getInt64AtColumnNamed("preferred_product_id");

        ProductModel productModel = otLibrary.Instance().openPreviewFile(preferredProductId);
        ProductModel loadedModel = null;

        if (productModel != null) {
            loadedModel = productModel.getSelfIfValid();
        }

        if (loadedModel == null) return null;

        BibleVerseStore verseStore = (BibleVerseStore) loadedModel.bibleVerseCache.get();

        if (verseStore == null) return null;

        ManifestLoader computedLoc = new ManifestLoader();
        computedLoc.source = this;
        computedLoc.owner = plan;

        DailyReadingAssignment upcomingReading = (DailyReadingAssignment) plannedAssignments.get(0L);
        TemplateDay upcomingDay = upcomingReading.getTemplateDay();

        String fmt = StringResources.localizer.getStringResource("reading_number");
        String sTitle = String.format(fmt, (int) upcomingDay.getDayNumber());

        String sName = plan.getStringAtColumnNamed("name").value;

        ManifestLoader verseGuide = new ManifestLoader();
        verseGuide.source = productModel;
        verseGuide.owner = new ObjectList2(TaggedSource.class);


        Iterator it = plannedAssignments.iterator();
        while (it.hasNext()) {
            SharedMarker item = (SharedMarker) it.next();
            DailyReadingAssignment assignment = (DailyReadingAssignment) item;

            otVerseLocation startVerse = BaseRecord.asType(assignment.getStartLocationHandle().GetLocation(), otVerseLocation.class);
            otVerseLocation endVerse = BaseRecord.asType(assignment.getEndLocation(), otVerseLocation.class);

            if (startVerse == null || endVerse == null) continue;

            TableRegistry mappingTables = ProductModel.DataModel();
            LazyValue tracksDescriptor = TracksTable.factory;
            LazyValue versesDescriptor = AudioVerseRecord.cache;

            // Groups the Verses rows in the reference range by track (%3$s is the track column
            // from the Tracks–Verses mapping). The start offset is 0 when the range includes the
            // track's lowest SortIndex, otherwise the smallest Start. The end is the track Length
            // when it includes the highest SortIndex, otherwise the largest Start plus Duration.
            // Example: verses 3–5 of a ten-verse track give Start(3) through Start(5)+Duration(5).
            String searchFormat = "        SELECT %3$s,           CASE WHEN min(%6$s) = (SELECT min(%6$s) FROM %1$s WHERE %3$s = v1.%3$s) THEN 0 ELSE min(%4$s) END,           CASE WHEN max(%6$s) = (SELECT max(%6$s) FROM %1$s WHERE %3$s = v1.%3$s) THEN %8$s ELSE max(%4$s + %5$s) END         FROM %1$s AS v1,           %7$s ON %3$s = %7$s.rowid         WHERE %2$s BETWEEN ? AND ?         GROUP BY %3$s     ";
            Object[] params = new Object[]{"Verses", "Reference", mappingTables.findOrBuildPair("Tracks", "Verses").primarySortColumn, "Start", "Duration", "SortIndex", "Tracks", "Length"};
            String query = String.format(searchFormat, params);

            // Verse references are encoded as book * 1000000 + chapter * 1000 + verse
            Object[] argValues = new Object[]{startVerse.book * 1000000 + startVerse.chapter * 1000 + startVerse.verse, endVerse.book * 1000000 + endVerse.chapter * 1000 + endVerse.verse};
            // The two bounds from the encoding above fill the BETWEEN placeholders; for example
            // book 1, chapter 2, verse 3 becomes 1 * 1000000 + 2 * 1000 + 3 = 1002003.
            ObjectArray queryArgs = new ObjectArray(Object.class, argValues);

            ObjectList2 verseLocations = new ObjectList2(ExcerptRange.class);
            // The handler fills verseLocations with one ExcerptRange per result row; an empty list
            // means the product has no audio for this assignment.
            QueryResultHandler visitor = new QueryResultHandler(1, verseLocations);
            verseStore.context.Query(query, queryArgs, visitor);

            if (verseLocations.items.size() == 0) continue;

            // Ties the plan, the assignment and its track ranges together; this holder is what the
            // loop adds to the returned loader.
            DataHolder holder = new DataHolder();
            holder.dataSource = plan;
            holder.schema = assignment;
            holder.entries = verseLocations;

            assignment.getStartLocationHandle();
            assignment.getEndLocationHandle();

            ReadingLocation assignmentStart = assignment.getStartLocationHandle().GetLocation();
            ReadingLocation assignmentEnd = assignment.getEndLocation();

            otVerseLocation startVerseLoc = assignmentStart == null ? null : assignmentStart.getVerseLocation();
            otVerseLocation endVerseLoc = assignmentEnd == null ? null : assignmentEnd.getVerseLocation();

            LibraryProduct product = otLibrary.Instance().getProduct(plan.getInt64AtColumnNamed("preferred_product_id"));

            VerseLocationBase store = null;
            if (product != null && product.getDocumentType() == 2) {
                ProductModel productModelResolved = otLibrary.Instance().openPreviewFile(plan.getInt64AtColumnNamed("preferred_product_id"));
                ProductModel resolvedLoaded = productModelResolved == null ? null : productModelResolved.getSelfIfValid();
                store = resolvedLoaded == null ? null : (BibleVerseStore) resolvedLoaded.bibleVerseCache.get();
            } else if (product != null) {
                Book book = product.getContent();
                store = book == null ? null : book.getVerseInfo();
            }

            if (store == null) {
                store = ChapterIndex.getInstance();
            }

            VerseRange verseRange = null;
            if (startVerseLoc != null && endVerseLoc != null) {
                verseRange = new VerseRange(startVerseLoc.book, startVerseLoc.chapter, startVerseLoc.verse, endVerseLoc.book, endVerseLoc.chapter, endVerseLoc.verse, store);
            }

            // The owner list was created as an ObjectList2 above, so this cast holds for every
            // iteration.
            ObjectList2 sources = (ObjectList2) verseGuide.owner;
            sources.addItem(holder);
        }

        return verseGuide;
    }

    /**
     * Every instance returns the same static model built by DataModel.
     */
    @Override
    public final TableRegistry GetDataModel() {
        return DataModel();
    }

    /**
     * Version 4 matches the upgrade checks in the constructor and the template scan version
     * written by getTemplateList.
     */
    @Override
    public final int GetExpectedVersion() {
        return 4;
    }

    /**
     * Returns the cached plans or loads them newest first. NULLIF turns a date_last_read of 0 into
     * NULL, so COALESCE falls back to date_started; for example, a plan never read but started at
     * 500 sorts before one last read at 300. Returns null if the fetch fails.
     */
    public final ElementList getReadingPlans() {
        ElementList plans = null;
        synchronized (mLock) {
            plans = cachedPlans;
        }

        if (plans == null) {
            SelectQuery request = new SelectQuery(ReadingPlanRecord.TableName());

            String sorter = String.format("COALESCE(NULLIF(%1$s, 0), %2$s) DESC", "date_last_read", "date_started");
            request.setOrderTerms(sorter);

            ElementList results = PerformFetchRequest(request);
            if (results == null) return plans;

            plans = new ElementList();

            for (LongValue planId : (ArrayList<LongValue>) results.items) {
                if (planId == null) continue;

                ReadingPlanRecord plan = ReadingPlanRecord.loadFrom(planId.value, this);
                plans.add(plan);
            }

            // Caches the new list only if no other thread filled the cache meanwhile; in that case
            // the other thread's list is returned so callers share one list.
            synchronized (mLock) {
                if (cachedPlans == null) {
                    cachedPlans = plans;
                } else {
                    plans = cachedPlans;
                }
            }

            return plans;
        }
        return plans;
    }

    /**
     * Each branch compares the event name by reference first and then by value.
     */
    @Override
    public final void HandleNotification(ComparableObject notification, String eventName, ComparableObject eventData) {

        // A new plan goes to index 0 of the cached list, matching the newest-first order of
        // getReadingPlans without a refetch.
        if (eventName == "NotifCreatedNewReadingPlan" || StringUtils.equals(eventName, "NotifCreatedNewReadingPlan")) {
            ReadingPlanRecord createdPlan = BaseRecord.asType(eventData, ReadingPlanRecord.class);
            if (createdPlan != null) {
                synchronized (mLock) {
                    if (this.cachedPlans == null) {
                        this.cachedPlans = new ElementList();
                    }

                    if (this.cachedPlans.items.size() > 0) {
                        this.cachedPlans.insertAt(createdPlan, 0L);
                    } else {
                        this.cachedPlans.add(createdPlan);
                    }
                }
            }
        } else if (eventName == "NotifReadingTemplatesChanged" || StringUtils.equals(eventName, "NotifReadingTemplatesChanged")) {
            this.clearCaches();
        } else if (eventName == "SyncDidFinishOnOtherThread" || StringUtils.equals(eventName, "SyncDidFinishOnOtherThread")) {
            this.clearCaches();

            TypedMap notificationRecords = BaseRecord.asType(eventData, TypedMap.class);
            if (notificationRecords != null) {
                ObjectList2 changeSets = (ObjectList2) notificationRecords.getValue(this.GetManagedDataSetName().value);
                if (changeSets != null) {
                    for (ItemState action : (ArrayList<ItemState>) changeSets.items) {

                        PropertyBag record = action.target;
                        if (record == null) continue;

                        String tableName = record.name;
                        if (tableName == null) continue;


                        if (tableName == ReadingPlanDayRecord.TableName().value || StringUtils.equals(tableName, ReadingPlanDayRecord.TableName().value)) {
                            if (action.count == 102) continue;
                            long dayId = record.getId();
                            ManagedDataContext managedDataContext = this.GetManagedDataContext();
                            ManagedDataObject day = new ManagedDataObject(dayId, ReadingPlanDayRecord.TableName(), managedDataContext);

                            // The plan id is read from the day row's column for the plan–day
                            // mapping.
                            SortSpec key = this.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(), ReadingPlanDayRecord.TableName());
                            long planId = day.getInt64AtColumnNamed(key.primarySortColumn);

                            ReadingPlanRecord plan = ReadingPlanRecord.loadFrom(planId, this);
                            ReadingPlanObject template = plan == null ? null : plan.getTemplate();
                            TemplateDay templateDay = null;
                            if (template != null) {
                                // The day is updated only when its template day still exists in
                                // the template database; otherwise it is left as is.
                                long templateDayId = day.getInt64AtColumnNamed("zz_template_day_id");
                                TemplateDatabaseSchema reader = ((ReadingTemplate) template).getDatabase();
                                if (reader.rowExists(templateDayId, "template_days")) {
                                    templateDay = new TemplateDay(templateDayId, reader);
                                }
                            }

                            ReadingPlanDayRecord day2 = null;
                            if (templateDay != null) {
                                day2 = ReadingPlanDayRecord.find(dayId, templateDay);
                            }

                            if (day2 != null) {
                                day2.updateCompletion();
                            }
                        } else if (tableName == ReadingPlanRecord.TableName().value || StringUtils.equals(tableName, ReadingPlanRecord.TableName().value)) {
                            // A plan change is acted on only when its action count is 103; other
                            // plan changes are skipped.
                            if (action.count != 103) continue;
                            long planId = record.getId();
                            ReadingPlanRecord plan = ReadingPlanRecord.loadFrom(planId, this);
                            if (plan != null) {
                                long templateId = plan.getInt64AtColumnNamed("reading_template_id");

                                if (this.findTemplateById(templateId) == null && plan.getInt64AtColumnNamed("template_product_id") == 0L) {
                                    DownloadCompletionObserver.getInstance().requestDownload(templateId);
                                }
                            }
                        }
                    }
                }
            }
        } else if (eventName == "DailyReadingTemplateUpdatesAvailable" || StringUtils.equals(eventName, "DailyReadingTemplateUpdatesAvailable")) {
            // Copies the fetcher's updated template ids into an array while holding fetcher.lock;
            // the nested lock on the same object is reentrant. The array is then wrapped as
            // LongValue items for the download loop.
            DailyReadingTemplateFetcher fetcher = (DailyReadingTemplateFetcher) DailyReadingTemplateFetcher.cache.get();
            ObjectArray newTemplateIds;
            synchronized (fetcher.lock) {
                Object sentinel = ObjectArray.defaultValues;

                int size;
                synchronized (fetcher.lock) {
                    size = fetcher.updatedTemplateIds.set.size();
                }
                newTemplateIds = new ObjectArray(Long.class, size);
                int i = 0;
                for (Long item : (HashSet<Long>) fetcher.updatedTemplateIds.set) {
                    newTemplateIds.setElement(i, item);
                    i++;
                }
            }

            ElementList newTemplates = new ElementList();
            Iterator it = newTemplateIds.iterator();
            while (it.hasNext()) {
                long templateId = (Long) it.next();
                newTemplates.add(new LongValue(templateId));
            }

            DownloadCompletionObserver downloader = DownloadCompletionObserver.getInstance();
            if (newTemplates.items.size() == 0) return;

            // Each id above 0 is started only once: the check and add on pendingIds happen
            // together under lock2, so an id already pending is skipped. The false flag is passed
            // to every request built here.
            int length = newTemplates.items.size();
            for (int i = 0; i < length; ++i) {
                LongValue downloadId = (LongValue) newTemplates.getItem(i);

                long id = 0;
                if (downloadId != null) {
                    id = downloadId.value;
                }

                if (id > 0) {
                    synchronized (downloader.lock2) {
                        if (downloader.pendingIds.set.contains(id)) continue;
                        downloader.pendingIds.add(id);
                    }

                    downloader.startDefinitionDownload(new ReadingTemplateRequest(id, false));
                }
            }
        }

    }


    /**
     * Linear search over getTemplateList, so calling it may trigger a template scan or rebuild;
     * templates whose row has visible set to 0 are not found and return null.
     */
    public final ReadingPlanObject findTemplateById(long templateId) {
        ObjectList2 templates = this.getTemplateList();

        if (templates != null) {
            ArrayList items = templates.items;
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    ReadingPlanObject template = (ReadingPlanObject) templates.get(i);
                    ReadingTemplate info = (ReadingTemplate) template;
                    if (info.templateId == templateId) {
                        return template;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Counts plans for template l whose date_completed is greater than 0.
     */
    public final int countCompletedReadings(long l) {
        SelectQuery request = new SelectQuery(ReadingPlanRecord.TableName());

        WhereClause where = new WhereClause();
        where.addParamCondition("date_completed", 0L, " > ");
        where.addEqualsCondition(l, "reading_template_id");


        request.whereClause = where;

        ElementList results = this.mManagedDataContext.queryIuids(request, false);
        return results.items.size();
    }

    /**
     * Picks a product for the assignment's start location in order. First the current plan's
     * preferred product if available and not DRM restricted. Then the reader's document. Then the
     * product stored for the reader's window (window 1 without a reader). Finally the default
     * document. Returns null when the chosen Bible's versification lacks the book; currentPlanId
     * must already name the plan.
     */
    public final ReadingLocation computeLocation(DataSourceProvider locationProvider, SharedMarker assignment) {
        ReadingLocation location = ReadingLocation.convertLocation(((DailyReadingAssignment) assignment).getStartLocationHandle().GetLocation());
        otVerseLocation verseLocation = BaseRecord.asType(location, otVerseLocation.class);
        if (verseLocation != null) {
            ManagedDataObject plan = ReadingPlanRecord.loadFrom(currentPlanId, this);
            LibraryProduct product;
            if (plan != null) {
                long preferredProductId = plan.getInt64AtColumnNamed("preferred_product_id");
                product = otLibrary.Instance().getProduct(preferredProductId);
                if (product != null && (!product.isAvailable() || product.isDrmRestricted())) {
                    product = null;
                }
            } else {
                product = null;
            }

            DocumentReader reader = locationProvider.getSource();
            if (product == null) {
                product = reader == null ? null : reader.GetDocument();
            }

            if (product == null) {
                long windowId = reader != null ? reader.GetWindowId() : 1L;
                ManagedDataObject windowState = AppNavigator.getInstance().getEventForWindow(windowId);
                long productId = windowState == null ? 0L : windowState.getInt64AtColumnNamed("productId");
                product = otLibrary.Instance().getProduct(productId);
            }

            if (product == null || !product.isAvailable() || product.isDrmRestricted()) {
                product = otLibrary.Instance().getDefaultDocument();
            }

            if (product != null) {
                location.SetProductId(product.GetObjectId());
                Book text = product.getContent();
                VerseRepository versification = text == null ? null : text.getVerseInfo();
                // When the exact verse is missing but the book exists, the location is moved back
                // instead of being rejected.
                if (versification != null && !versification.containsLocation(verseLocation)) {
                    if (!versification.hasBook(verseLocation.book)) {
                        return null;
                    }
                    // Step back until the verse exists in this Bible's versification
                    ChapterIndex chapterIndex = ChapterIndex.getInstance();
                    // Steps back one verse index at a time until the versification contains the
                    // location or moveToIndex reports no move; for example a missing chapter 3
                    // verse 17 tries verse 16, then 15, and so on.
                    for (boolean moved = true; moved && !versification.containsLocation(verseLocation); moved = chapterIndex.moveToIndex(chapterIndex.getVerseIndex(verseLocation) - 1, verseLocation)) {}
                }
            }
        }
        return location;
    }

    /**
     * Registers a template SQLite file as a template row keyed by the id in its name, moving it
     * into the user-data folder when needed. Returns true only when a new row was inserted;
     * re-registering an existing template returns false even though its row is updated.
     * Non-original imports also invalidate the template caches and post notifications.
     */
    public final boolean installTemplateFile(DatabaseStore file, boolean originalImport) {
        // Checkpointing first writes pending WAL contents into the main file before the file may
        // be moved below.
        if (SqliteDatabase.hasWriteAheadLog(file)) {
            SqliteDatabase.checkpoint(file, null);
        }

        String fileName = file.GetName();

        OtString fileNameString = new OtString(fileName);

        StorageFolder libraryDir = AppServices.getUserData();
        StorageFolder parentDirectory = BaseRecord.asType(file.getParentFolder(), StorageFolder.class);
        FileDirectory libraryStore = (FileDirectory) libraryDir;
        String libraryPath = libraryStore.dir.getPath();
        FileDirectory parentStore = (FileDirectory) parentDirectory;

        // Paths are compared by reference and then by value; only a file outside the user-data
        // folder is moved, and the handle is replaced by the moved copy.
        if (libraryPath != parentStore.dir.getPath() && !StringUtils.equals(libraryStore.dir.getPath(), parentStore.dir.getPath())) {
            SqliteDatabase.moveJournalFiles(file, libraryDir, file.GetName());
            file = libraryStore.getFile(fileNameString.value);
        }

        // The id sits between the 16-character readingtemplate_ prefix and .sqlite; for
        // readingtemplate_123.sqlite the substring runs from 16 to 19, giving "123" and id 123.
        int prefixStart = "readingtemplate_".length();
        int extensionStart = FormatUtils.indexOfIgnoreCase(0, fileNameString.value, ".sqlite");
        OtString substring = fileNameString.substring(prefixStart, extensionStart);
        long templateId = FormatUtils.parseLeadingLong(substring.value);

        boolean installSucceeded = false;
        ManagedDataObject existingTemplate = ReadingTemplateFileInfo.tryLoad(templateId, this);
        if (existingTemplate != null) {
            // A scan (originalImport true) keeps the stored visibility, while an explicit install
            // marks the template visible again; the file name is refreshed in both cases.
            if (!originalImport) {
                existingTemplate.putInt64AtColumnNamed("visible", 1L);
            }
            existingTemplate.putStringAtColumnNamed("file_name", fileNameString);
        } else {
            ManagedDataContext context = this.GetManagedDataContext();
            if (context != null) {
                SettingsMap values = new SettingsMap();
                values.putValue("file_name", fileNameString);
                long tableId = templateId;

                TableBuilder db = ReadingTemplateFileInfo.TableModel();
                boolean updated = context.insertObjectRow(tableId, values, db.GetTableName());
                if (updated) {
                    existingTemplate = new ReadingTemplateFileInfo(tableId, this);
                } else {
                    existingTemplate = null;
                }
            } else {
                existingTemplate = null;
            }

            installSucceeded = existingTemplate != null;
        }

        boolean hasProduct = false;
        if (existingTemplate != null) {
            // Opens the template database to copy its product_id into the row when that column
            // exists; OnLibraryChange later finds templates by this product id.
            TemplateDatabaseSchema sigDb = new TemplateDatabaseSchema();
            sigDb = sigDb.openDatabase(file, 1) ? sigDb : null;

            hasProduct = sigDb != null && sigDb.hasProductIdColumn;
            if (hasProduct) {
                long productId = sigDb.database.GetInt64ForColumn(templateId, "reading_templates", "product_id");
                existingTemplate.putInt64AtColumnNamed("product_id", productId);
            }
            existingTemplate.Save();
        }

        // Assigning one new token to both fields makes the next getTemplateList discard both cache
        // levels, and any rebuild already running will not cache its result.
        if (!originalImport) {
            ComparableObject key = new ComparableObject();
            synchronized (mLock) {
                pendingUpdate = key;
                pendingUpdateSnapshot = key;
            }

            otNotificationCenter notificationCenter = otNotificationCenter.Instance();
            notificationCenter.PostNotification(this, "TEMPLATE_LIST_UPDATED_NOTIFICATION");
            notificationCenter.PostNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION", new LongValue(templateId));
        }

        return installSucceeded;
    }

    /**
     * Drops all three cached lists but leaves the change tokens alone; the next getTemplateList
     * reads rows again and scans files only if templatesNeedScan is set.
     */
    public final void clearCaches() {
        synchronized (mLock) {
            this.cachedPlans = null;
            this.cachedAssignments = null;
            this.cachedTemplates = null;
        }
    }

    /**
     * Applies the delete rules to any managed object; repairDuplicateAssignments also uses it for
     * assignments and days. Only for a ReadingPlanRecord is the plan cache cleared, and if it is
     * the current plan, the reading state is torn down. The return value is the delete result
     * alone.
     */
    public final boolean deleteReadingPlan(ManagedDataObject plan) {
        boolean deleted = GetManagedDataContext().applyDeleteRules(plan);

        if (plan instanceof ReadingPlanRecord) {
            clearCachedPlans();

            // Clears the button, plan id and assignment, removes the buttons from the page, zeroes
            // setting 1348 so restoreCurrentAssignment finds nothing next launch, and posts
            // NotifReadingStopped.
            if (plan.GetObjectId() == currentPlanId) {
                DataSourceProvider locationProvider = WebTextViewProvider.getInstance();

                DailyReadingManager.pendingButton = null;
                currentPlanId = -1L;
                setCurrentAssignment(null);

                DocumentReader docReader = locationProvider.getSource();
                String script = OtString.joinVarargs(".", "BiblePlus", "DailyReading", "removeDailyReadingButtons");
                if (docReader != null) {
                    docReader.RunJavascriptOnPage(WebScriptCalls.buildCall(script, null));
                }

                CoreSettings coreSettings = SettingsManager.getInstance();
                coreSettings.saveInt64(1348, false, 0L);
                otNotificationCenter.Instance().PostNotification(this, "NotifReadingStopped", null);
            }
        }

        return deleted;
    }

    /**
     * Acts only on change type 11. Each template row whose product_id is among the changed
     * products, and whose file name is non-empty and resolves in the user-data folder, is deleted.
     * The caches are then cleared and TEMPLATE_DELETED_NOTIFICATION is posted with the template
     * id.
     */
    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs event) {
        if (event.changeType == 11) {
            for (Long changedId : (HashSet<Long>) event.productIds.set) {
                long productId = changedId;

                SelectQuery query = new SelectQuery(ReadingTemplateFileInfo.TableModel().GetTableName());

                WhereClause findPredicate = new WhereClause();
                findPredicate.addEqualsCondition(productId, "product_id");
                query.whereClause = findPredicate;

                ElementList templates = this.PerformFetchRequest(query);
                if (templates != null) {
                    for (LongValue templateId : (ArrayList<LongValue>) templates.items) {
                        ManagedDataObject template = ReadingTemplateFileInfo.tryLoad(templateId.value, this);
                        OtString fileName = template == null ? null : template.getStringAtColumnNamed("file_name");

                        if (fileName != null) {
                            String fileNameStr = fileName.value;
                            if (fileNameStr.length() != 0) {
                                FileDirectory libraryDir = (FileDirectory) AppServices.getUserData();
                                DatabaseStore templateFile = libraryDir.getFile(fileNameStr);
                                if (templateFile != null) {
                                    FileEntry2 localFile = (FileEntry2) templateFile;
                                    String baseName = localFile.file.getName();
                                    // Sibling file names are built by replacing the extension in
                                    // place, so readingtemplate_7.sqlite becomes
                                    // readingtemplate_7.sqlite-wal.
                                    MutableText filePath = new MutableText(baseName);
                                    filePath.replaceAll2(".sqlite", ".sqlite-wal", false);

                                    StorageFolder parentDir = localFile.getParentFolder();

                                    String path = filePath.buffer.toString();
                                    DatabaseStore walFile = ((FileDirectory) parentDir).getFile(path);
                                    if (walFile != null) {
                                        ((FileEntry2) walFile).exists();
                                    }

                                    // The buffer already holds the -wal name, so replacing
                                    // .sqlite-wal yields readingtemplate_7.sqlite-shm.
                                    filePath.replaceAll2(".sqlite-wal", ".sqlite-shm", false);
                                    parentDir = localFile.getParentFolder();

                                    path = filePath.buffer.toString();
                                    DatabaseStore shmFile = ((FileDirectory) parentDir).getFile(path);

                                    if (shmFile != null) {
                                        ((FileEntry2) shmFile).exists();
                                    }

                                    localFile.exists();
                                    this.GetManagedDataContext().applyDeleteRules(template);

                                    this.clearCaches();
                                    otNotificationCenter.Instance().PostNotification(this, "TEMPLATE_DELETED_NOTIFICATION", new LongValue(templateId.value));
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Stores 1 or 0 in metadata row 103, creating the row with its title if missing;
     * repairDuplicateAssignments reads this flag and writes false when it finishes.
     */
    public final void setReadingPlansNeedUpdate(boolean z) {
        MetaDataTable metaData = findMetaDataById(103L);
        if (metaData == null) {
            metaData = findMetaDataByTitle(103L, "reading_plans_need_updating");
        }

        long flag = z ? 1 : 0;
        metaData.putInt64AtColumnNamed("meta_data_value", flag);
        metaData.Save();
    }

    /**
     * Clears the current assignment first, so a plan with no next day or no incomplete assignment
     * ends with none set. currentPlanId is assigned before showReadingButton because
     * computeLocation and createReadingButton load the plan by it. Returns true once an assignment
     * is found, even if no reader is open to show it.
     */
    public final boolean startReadingPlan(long planId) {
        DataSourceProvider locationProvider = WebTextViewProvider.getInstance();
        SharedMarker readingAssignment = null;
        setCurrentAssignment(null);

        ReadingPlanRecord plan = ReadingPlanRecord.loadFrom(planId, this);
        if (plan != null) {
            TemplateDay currentDay = (TemplateDay) plan.findNextReadingDay();
            if (currentDay != null) {
                readingAssignment = currentDay.getFirstIncompleteAssignment(planId);
            }

            if (readingAssignment != null) {

                currentPlanId = planId;

                showReadingButton(locationProvider, readingAssignment);
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing without a reader or when computeLocation returns null. The page is moved to the
     * location before the button script runs, and the chosen day reading row id is saved in
     * setting 1348 for restoring at the next start.
     */
    public final void showReadingButton(DataSourceProvider locationProvider, SharedMarker readingAssignment) {
        DocumentReader reader = locationProvider.getSource();
        if (reader != null) {
            ReadingLocation verseLocation = computeLocation(locationProvider, readingAssignment);

            if (verseLocation != null) {
                // createReadingButton must succeed first, because it is what sets pendingButton,
                // which is serialized below.
                if (this.createReadingButton(readingAssignment)) {
                    reader.ChangeLocation(verseLocation);

                    DailyReadingNode button = DailyReadingManager.pendingButton;

                    String scriptPath = OtString.joinVarargs(".", "BiblePlus", "DailyReading", "addDailyReadingButton");
                    Object[] args = new Object[]{button.AsJson().ToJsonValue().toString()};

                    // The script receives the page document and the button's JSON as its two
                    // arguments, for example addDailyReadingButton(document, {...}).
                    String json = OtString.format("document, %1$s", args).value;

                    reader.RunJavascriptOnPage(WebScriptCalls.buildCall(scriptPath, json));

                    otNotificationCenter notificationCenter = otNotificationCenter.Instance();
                    BaseRecord assignmentRecord = BaseRecord.asType(readingAssignment, BaseRecord.class);
                    notificationCenter.PostNotification(this, "NotifReadingAssignmentBegan", assignmentRecord);

                    long planId = this.currentPlanId;
                    ManagedDataObject planRow = ((DailyReadingAssignment) readingAssignment).getOrCreateDayReading(planId);

                    if (planRow != null) {
                        CoreSettings prefs = SettingsManager.getInstance();
                        long prefValue = planRow.GetObjectId();
                        prefs.saveInt64(1348, false, prefValue);
                    }
                }

            }
        }
    }

    /**
     * Two phases. First, non-custom plans whose recorded template revision differs from their
     * template (or all of them when flag 103 is 1) are collected; a plan recorded at revision 3
     * whose template is now 5 qualifies. Then each collected plan goes through three cleanup
     * passes with its template database attached, its days are rebuilt, and it receives the new
     * revision number.
     */
    public final void repairDuplicateAssignments() {
        boolean plansNeedUpdate = false;
        ElementList plans = this.getReadingPlans();
        if (plans != null) {
            boolean isForced = false;
            ElementList plans2 = this.getReadingPlans();
            if (plans2 != null && plans2.items.size() > 0) {
                ManagedDataObject metaData = this.findMetaDataById(103L);
                isForced = metaData == null ? false : metaData.getInt64AtColumnNamed("meta_data_value") == 1;
            }

            for (int i = 0; i < plans.items.size(); i++) {
                ReadingPlanRecord plan = (ReadingPlanRecord) plans.getItem(i);
                if (plan == null) continue;

                boolean custom = plan.isCustom();

                if (!custom) {
                    ReadingTemplate template = ReadingTemplate.loadById(plan.getInt64AtColumnNamed("reading_template_id"));
                    if (template != null) {
                        long planRevision = plan.getInt64AtColumnNamed("template_revision_number");
                        long templateRevision = template.getRevisionNumber();
                        boolean needsUpdate = isForced || templateRevision != planRevision;
                        if (needsUpdate) {
                            if (this.outdatedPlans == null) {
                                this.outdatedPlans = new ElementList();
                            }

                            this.outdatedPlans.add(plan);
                            plansNeedUpdate = true;
                        }
                    }
                }
            }
        }

        if (plansNeedUpdate) {
            for (int i = 0; i < this.outdatedPlans.items.size(); i++) {
                ReadingPlanRecord plan = (ReadingPlanRecord) this.outdatedPlans.getItem(i);
                if (plan != null) {
                    boolean refreshed = false;
                    if (plan.getTemplate() != null) {
                        ReadingPlanObject template = plan.getTemplate();
                        boolean repaired = false;

                        if (template != null) {
                            OtString fileName = ((ReadingTemplate) template).getDatabase().getDatabaseFilePath();
                            DailyReadingManager manager = DailyReadingManager.getInstance();

                            // Attaching the template file as templateDB on the main connection
                            // lets the queries below check plan rows against template tables with
                            // a NOT IN subquery.
                            if (manager.GetManagedDataContext().database.database.attachDatabase(fileName.value, "templateDB")) {
                                // Remove plan assignments whose template assignment no longer exists
                                DailyReadingManager assignmentManager = DailyReadingManager.getInstance();
                                SortSpec assignmentDayLink = assignmentManager.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(), ReadingPlanAssignment.TableName());
                                OtString assignmentsTable = ReadingPlanAssignment.TableName();
                                OtString templateAssignmentsTable = new OtString("template_assignments");

                                String planIdDbField = assignmentDayLink.getSortColumnFor(ReadingPlanRecord.TableName());
                                Long planId = plan.GetObjectId();

                                Object[] findArgs = new Object[]{
                                        assignmentsTable.value,
                                        "zz_template_assignment_id",
                                        "templateDB",
                                        templateAssignmentsTable.value,
                                        planIdDbField,
                                        planId
                                };

                                // Selects this plan's assignment rows whose template assignment id
                                // is no longer in the template; the plan id is inserted as a
                                // quoted literal, for example AND <plan column> = '42'.
                                OtString findAssignmentsSql = OtString.format("        SELECT rowid         FROM %1$s         WHERE %2$s NOT IN (SELECT rowid FROM %3$s.%4$s)              AND %5$s = '%6$d'", findArgs);
                                SelectQuery findAssignmentsQuery = new SelectQuery(ReadingPlanAssignment.TableName());
                                findAssignmentsQuery.setCustomSql(findAssignmentsSql, null);

                                ElementList orphanedAssignments = assignmentManager.PerformFetchRequest(findAssignmentsQuery);
                                boolean error = false;

                                if (orphanedAssignments != null) {
                                    for (int j = 0; j < orphanedAssignments.items.size(); j++) {
                                        LongValue assignmentKey = (LongValue) orphanedAssignments.getItem(j);
                                        long assignmentId = assignmentKey.value;

                                        if (assignmentId != 0) {
                                            otLogger.Instance().LogInfo(String.format("Deleting assignment %d", Long.valueOf(assignmentId)));

                                            ReadingPlanAssignment assignmentRow = ReadingPlanAssignment.findById(assignmentId);
                                            if (assignmentRow != null) {
                                                // A failed delete stops this loop and, through
                                                // error, skips the duplicate and day passes.
                                                if (!assignmentManager.deleteReadingPlan(assignmentRow)) {
                                                    error = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                if (!error) {
                                    // Remove assignments duplicated for the same template assignment
                                    WhereClause findPredicate = new WhereClause();
                                    // For every assignment of the plan, the expected row id is
                                    // HashUtil.hashLong(template assignment id, plan id). A row
                                    // whose own id differs is deleted when the row with the
                                    // expected id exists. Example: template assignment 9 in plan
                                    // 42 hashes to K; rows K and 77 both point at 9, so 77 is
                                    // removed and K stays; without row K, 77 is kept.
                                    String dbField = assignmentDayLink.getSortColumnFor(ReadingPlanRecord.TableName());
                                    findPredicate.addEqualsCondition(plan.GetObjectId(), dbField);

                                    SelectQuery dupQuery = new SelectQuery();
                                    dupQuery.setTableName(ReadingPlanAssignment.TableName());
                                    dupQuery.whereClause = findPredicate;

                                    ElementList duplicateItems = assignmentManager.PerformFetchRequest(dupQuery);
                                    int deleteCount = 0;
                                    if (duplicateItems != null) {
                                        for (int j = 0; j < duplicateItems.items.size(); j++) {
                                            LongValue itemKey = (LongValue) duplicateItems.getItem(j);
                                            if (itemKey == null) continue;

                                            ManagedDataObject duplicateRow = ReadingPlanAssignment.findById(itemKey.value);
                                            if (duplicateRow == null) continue;

                                            long sequenceId = duplicateRow.getInt64AtColumnNamed("zz_template_assignment_id");
                                            long compositeKey = HashUtil.hashLong(sequenceId, plan.GetObjectId());

                                            ReadingPlanAssignment templateRow = ReadingPlanAssignment.findById(compositeKey);

                                            if (compositeKey != itemKey.value && templateRow != null) {
                                                if (!assignmentManager.deleteReadingPlan(duplicateRow)) {
                                                    error = true;
                                                    break;
                                                }

                                                otLogger.Instance().LogInfo(String.format("Deleted a duplicate reading assignment (ID %1$d) for template assignment %2$d",
                                                        Long.valueOf(itemKey.value), Long.valueOf(sequenceId)));

                                                deleteCount++;
                                            }
                                        }
                                    }

                                    // Logs the count of deletions made before any failure, as info
                                    // on success or as a warning after a failed delete.
                                    if (!error) {
                                        otLogger.Instance().LogInfo(OtString.format("Deleted %1$d duplicate reading plan assignment(s)", Integer.valueOf(deleteCount)));
                                    } else {
                                        otLogger.Instance().LogWarning(OtString.format("Deleted %1$d duplicate reading plan assignment(s) and then failed", Integer.valueOf(deleteCount)));
                                    }
                                }

                                if (!error) {
                                    // Remove plan days whose template day no longer exists, moving their assignments
                                    DailyReadingManager dayManager = DailyReadingManager.getInstance();
                                    // An orphaned day's assignments are first detached from it.
                                    // Each one whose template assignment now lies on another
                                    // template day is attached to the plan's day for that template
                                    // day (found or created), whose completion is recomputed. The
                                    // orphaned day is then deleted. Example: template day 12 is
                                    // gone and the assignment now sits on day 13, so it moves to
                                    // the plan's day for 13.
                                    SortSpec dayMappings = dayManager.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(), ReadingPlanDayRecord.TableName());
                                    OtString daySchema = ReadingPlanDayRecord.TableName();
                                    OtString templateDayTable = TemplateDay.TableName();

                                    String dbDayTableName = dayMappings.getSortColumnFor(ReadingPlanRecord.TableName());
                                    Long mappedColumnId = plan.GetObjectId();

                                    Object[] args = new Object[]{daySchema.value, "zz_template_day_id", "templateDB", templateDayTable.value, dbDayTableName, mappedColumnId};

                                    OtString findDaysSql = OtString.format("        SELECT rowid         FROM %1$s         WHERE %2$s NOT IN (SELECT rowid FROM %3$s.%4$s)              AND %5$s = '%6$d'", args);

                                    SelectQuery findDaysQuery = new SelectQuery(ReadingPlanDayRecord.TableName());
                                    findDaysQuery.setCustomSql(findDaysSql, null);

                                    ElementList orphanedDays = dayManager.PerformFetchRequest(findDaysQuery);
                                    if (orphanedDays != null && orphanedDays.items.size() > 0) {
                                        for (int j = 0; j < orphanedDays.items.size(); j++) {
                                            long dayId = ((LongValue) orphanedDays.getItem(j)).value;

                                            if (dayId != 0) {
                                                otLogger.Instance().LogInfo(String.format("Deleting day %d", Long.valueOf(dayId)));

                                                ManagedDataObject day = new ManagedDataObject(dayId, ReadingPlanDayRecord.TableName(), dayManager.GetManagedDataContext());

                                                long dayNumber = day.getInt64AtColumnNamed("zz_template_day_id");

                                                ElementList assignments = dayManager.GetAssociatedObjectIds(day, ReadingPlanAssignment.TableName(), 0);

                                                ReadingPlanObject dayTemplate = plan.getTemplate();

                                                if (assignments != null && assignments.items.size() > 0 && dayTemplate != null) {
                                                    Iterator itAssign = assignments.items.iterator();
                                                    while (itAssign.hasNext()) {
                                                        Object[] assignIdArgs = new Object[1];
                                                        LongValue assignmentKey = (LongValue) itAssign.next();
                                                        otLogger logger = otLogger.Instance();
                                                        assignIdArgs[0] = assignmentKey.value;
                                                        logger.LogInfo(String.format("Deassociating assignment %d", assignIdArgs));

                                                        ManagedDataObject assignment = new ManagedDataObject(assignmentKey.value, ReadingPlanAssignment.TableName(),
                                                                dayManager.GetManagedDataContext());

                                                        dayManager.DeassociateManagedDataObjects(assignment, day);

                                                        long templateAssignmentId = assignment.getInt64AtColumnNamed("zz_template_assignment_id");

                                                        TemplateDatabaseSchema database3 = ((ReadingTemplate) dayTemplate).getDatabase();

                                                        DailyReadingAssignment readingAssignment = null;
                                                        if (database3.rowExists(templateAssignmentId, "template_assignments")) {
                                                            readingAssignment = new DailyReadingAssignment(templateAssignmentId, database3);
                                                        }

                                                        TemplateDay templateDay = null;
                                                        if (readingAssignment != null) {
                                                            templateDay = readingAssignment.getTemplateDay();
                                                        }

                                                        if (templateDay != null) {
                                                            long templateDayId = templateDay.id;

                                                            if (templateDayId != dayNumber) {
                                                                otLogger.Instance().LogInfo(String.format("Moving assignment %d from day %d to day %d",
                                                                        Long.valueOf(assignmentKey.value), Long.valueOf(dayNumber), Long.valueOf(templateDayId)));

                                                                ReadingPlanDayRecord res = ReadingPlanDayRecord.findByTemplateDay(plan.GetObjectId(), templateDay);
                                                                if (res == null) {
                                                                    res = ReadingPlanDayRecord.createForPlan(plan, templateDay);
                                                                }

                                                                if (res != null) {
                                                                    dayManager.AssociateManagedDataObjects(res, assignment);
                                                                    res.updateCompletion();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                dayManager.deleteReadingPlan(day);
                                            }
                                        }
                                    }
                                    // Set only when the first two passes finished without error;
                                    // failures inside the day pass are not checked.
                                    repaired = true;
                                }
                                // detach the attached database "templateDB"
                                manager.GetManagedDataContext().database.database.detachDatabase("templateDB");
                            }
                        }

                        // Days are rebuilt only after a full repair; rebuildDays is not called
                        // otherwise.
                        refreshed = repaired && plan.rebuildDays();
                    }

                    // The revision is written only on success, so a plan that failed still differs
                    // from its template and is collected again on the next run.
                    if (refreshed) {
                        plan.putInt64AtColumnNamed("template_revision_number", ((ReadingTemplate) plan.getTemplate()).getRevisionNumber());
                        plan.Save();
                    }
                }
            }
        }

        // The forced-update flag is cleared even if some plans failed; those are still picked up
        // later through their revision mismatch.
        setReadingPlansNeedUpdate(false);
    }

    /**
     * After the sync client swaps the database handle, the database is prepared and the cached
     * lists are dropped before the base class handles the change.
     */
    @Override
    public final void SyncClientDatabaseHandleChanged() {
        this.PrepareDatabaseForFirstUse();
        this.clearCaches();
        super.SyncClientDatabaseHandleChanged();
    }

    /**
     * One-time migration gated by metadata row 104. For plans whose template lacks
     * book/chapter/verse data, a preferred product of document type 2 (reported as audio by
     * logReadingPlanEvent) is reset to 0. The done flag is written only when the plan list loads,
     * so a failed load repeats the cleanup next start.
     */
    public final void cleanupAudioPreferences() {
        MetaDataTable metaData = this.findMetaDataById(104L);
        long metaDataValue = 0;
        if (metaData != null) {
            metaDataValue = metaData.getInt64AtColumnNamed("meta_data_value");

        }

        boolean cleanupRequired = metaDataValue <= 0;
        if (cleanupRequired) {
            ElementList readingPlans = this.getReadingPlans();
            if (readingPlans != null) {
                for (ReadingPlanRecord plan : (ArrayList<ReadingPlanRecord>) readingPlans.items) {
                    ReadingPlanObject template = plan.getTemplate();

                    if (template != null && !((ReadingTemplate) template).hasBookChapterVerse()) {
                        long productId = plan.getInt64AtColumnNamed("preferred_product_id");
                        LibraryProduct product = otLibrary.Instance().getProduct(productId);

                        boolean isAudio = product != null && product.getDocumentType() == 2;
                        if (isAudio) {
                            plan.putInt64AtColumnNamed("preferred_product_id", 0L);
                            plan.Save();
                        }
                    }
                }

                if (metaData == null) {
                    metaData = this.findMetaDataByTitle(104L, "cleanup_audio_complete");
                }

                metaData.putInt64AtColumnNamed("meta_data_value", 1L);
                metaData.Save();
            }
        }
    }

    public final void clearCachedPlans() {
        synchronized (mLock) {
            cachedPlans = null;
        }
    }

    /**
     * Rebuilds the reading button from setting 1348 (default 0) by walking assignment row, then
     * day, then plan, then template, then template assignment. Any missing link stops the chain
     * and nothing is restored. Runs inside getInstance's first call, so its own getInstance call
     * returns this same object.
     */
    public final void restoreCurrentAssignment() {
        CoreSettings settings = SettingsManager.getInstance();

        ReadingPlanAssignment assignment = null;
        long currentAssignmentId = settings.readInt64(1348, 0);
        assignment = ReadingPlanAssignment.findById(currentAssignmentId);

        ReadingPlanDayRecord day = null;
        if (assignment != null) {
            DailyReadingManager manager = DailyReadingManager.getInstance();
            OtString table1 = ReadingPlanAssignment.TableName();
            OtString table2 = ReadingPlanDayRecord.TableName();

            // The day id is read from the assignment row's column for the assignment–day mapping.
            SortSpec mapping = manager.GetMappingTableStringsForTables(table1, table2);

            String field = mapping.primarySortColumn;
            long value = assignment.getInt64AtColumnNamed(field);

            day = ReadingPlanDayRecord.find(value, null);
        }

        ReadingPlanRecord plan = null;
        if (day != null) {
            long planId = day.getInt64AtColumnNamed("reading_plan_id");
            plan = ReadingPlanRecord.load(planId);
        }

        ReadingPlanObject template = null;
        if (plan != null) {
            template = plan.getTemplate();
        }

        DailyReadingAssignment planAssignment = null;
        if (template != null) {
            long assignmentId = assignment.getInt64AtColumnNamed("zz_template_assignment_id");
            TemplateDatabaseSchema database = ((ReadingTemplate) template).getDatabase();

            boolean found = database.rowExists(assignmentId, "template_assignments");
            if (found) {
                planAssignment = new DailyReadingAssignment(assignmentId, database);
            }
        }

        // currentPlanId is set before createReadingButton, which loads the plan by it to count
        // completed days; the page itself is not navigated here.
        if (planAssignment != null) {
            currentPlanId = plan.GetObjectId();
            WebTextViewProvider.getInstance();
            createReadingButton(planAssignment);
        }
    }

    /**
     * Runs under mLock so readers through getCurrentAssignment see the change.
     */
    public final void setCurrentAssignment(SharedMarker assignment) {
        synchronized (mLock) {
            if (assignment != currentAssignment) {
                currentAssignment = assignment;
            }
        }
    }

    /**
     * Upserts templates_last_scanned_version: updates the row, and if not exactly one row changed,
     * inserts it instead. Returns false when there is no database or the insert fails.
     * templatesNeedScan is cleared only when the stored version equals GetExpectedVersion (4).
     */
    public final boolean setLastScannedVersion(int version) {
        DatabaseAccessor database = this.mManagedDataContext.database;
        boolean success = false;
        if (database != null) {
            success = true;
            database.beginTransaction();
            SettingsMap values = new SettingsMap();
            values.putId((long) version, "value");
            MutableText sbWhere = new MutableText(" WHERE ");
            sbWhere.appendString("key");
            sbWhere.appendString(" == ? ");
            ItemList whereArgs = new ItemList();
            whereArgs.addString("templates_last_scanned_version");

            OtString where = new OtString(sbWhere);
            PooledSqliteDatabase updateHandle = database.database;
            long updated = updateHandle == null ? -1L : updateHandle.update("__7_metadata__", values, where.value, whereArgs);

            // Insert the row when no existing row was updated
            if (updated != 1) {
                // Reached when no row existed yet, or when there is no database handle, in which
                // case both calls yield -1 and success becomes false.
                values = new SettingsMap();
                values.putText("key", "templates_last_scanned_version");
                values.putId((long) version, "value");

                PooledSqliteDatabase insertHandle = database.database;
                long id = insertHandle == null ? -1L : insertHandle.Insert("__7_metadata__", values);
                success = id != -1;
            }
            database.endTransaction();
        }
        if (success && (version == this.GetExpectedVersion())) {
            this.templatesNeedScan = false;
        }

        return success;
    }

    /**
     * Returns false for null input without touching pendingButton; otherwise pendingButton is
     * cleared first, so a failure leaves no button. On success the assignment becomes current and
     * the button's owner is this manager.
     */
    public final boolean createReadingButton(SharedMarker readingItem) {
        if (readingItem == null) return false;
        DailyReadingManager.pendingButton = null;

        DailyReadingAssignment assignment = (DailyReadingAssignment) readingItem;
        int assignmentOrder;
        // A negative cachedValue means assignment_order has not been read yet; it is loaded once
        // from the template database and reused after that.
        if (assignment.cachedValue < 0) {
            assignment.cachedValue = assignment.store.database.GetInt64ForColumn(assignment.assignmentId, "template_assignments", "assignment_order");
        }

        assignmentOrder = (int) assignment.cachedValue;
        TemplateDay day = assignment.getTemplateDay();

        int completedDayCount = 0;
        ReadingPlanRecord readingPlan = ReadingPlanRecord.loadFrom(this.currentPlanId, this);
        if (readingPlan != null) {
            completedDayCount = readingPlan.countCompletedDays();
        }


        ObjectList2 dayAssignments = null;
        long assignmentIndex = assignmentOrder;
        dayAssignments = day.getAssignments();
        SharedMarker nextAssignment = null;
        // The assignment at index assignment_order in the day's list supplies the locations; an
        // index at or beyond the list size leaves it null.
        if (dayAssignments == null || assignmentIndex >= dayAssignments.items.size()) {
            nextAssignment = null;
        } else {
            nextAssignment = (SharedMarker) dayAssignments.get(assignmentIndex);
        }

        VerseAssignment nextLocation = null;
        if (nextAssignment != null) {
            nextLocation = ((DailyReadingAssignment) nextAssignment).getStartLocationHandle();
        }

        otVerseLocation startLocation = BaseRecord.asType(nextLocation == null ? null : nextLocation.GetLocation(), otVerseLocation.class);
        otVerseLocation endLocation = BaseRecord.asType(nextLocation == null ? null : ((DailyReadingAssignment) nextAssignment).getEndLocation(), otVerseLocation.class);

        OtString nextReference = null;
        if (nextLocation != null) {
            // The anchor is loaded lazily from assignment_locations, and only when that table has
            // the anchor column.
            if (nextLocation.anchor == null) {
                TemplateDatabaseSchema locationStore = nextLocation.database;
                if (locationStore.hasAnchorColumn) {
                    nextLocation.anchor = locationStore.lookupStringColumn("anchor", nextLocation.rowId, "assignment_locations");
                }
            }
            nextReference = nextLocation.anchor;
        }


        if (nextReference != null) {

            String referenceStr = nextReference.value;
            // 35 is '#', the start of the anchor fragment
            int refOffset = referenceStr.lastIndexOf(35);

            // Only the fragment from the last '#' onward is kept, so "page.html#v12" gives "#v12";
            // a reference without '#' is dropped.
            if (refOffset >= 0) {
                nextReference = nextReference.substring(refOffset, referenceStr.length());
            } else {
                nextReference = null;
            }
        }

        DailyReadingNode button = null;
        // A button needs either an anchor fragment or both verse bounds; when both exist, the
        // verse bounds are used and the anchor is not set.
        if (nextReference != null || startLocation != null && endLocation != null) {
            button = new DailyReadingNode(1);
            button.owner = null;
            button.lock = day;
            button.position = completedDayCount;
            button.nextReading = false;
            button.count = assignmentOrder;
            ObjectList2 assignments = day.getAssignments();
            // readingSource is the entry after assignment_order; for example, with order 2 in a
            // day of 5 assignments it is entry 3, and with order 4 it is null.
            if (assignmentOrder < assignments.items.size() - 1) {
                button.readingSource = (SharedMarker) assignments.get((long) assignmentOrder + 1);
            } else {
                button.readingSource = null;
            }

            otNotificationCenter notificationCenter = otNotificationCenter.Instance();
            // The button subscribes to DAILY_READING_BUTTON_PRESSED itself, so presses go to the
            // button object rather than this manager.
            notificationCenter.Register(button, "DAILY_READING_BUTTON_PRESSED");

            if (startLocation != null && endLocation != null) {
                button.startLocation = startLocation;
                button.endLocation = endLocation;
            } else if (nextReference != null) {
                button.anchor = nextReference.value;
            }
        }

        // pendingButton is set even when it is null, so showReadingButton only serializes it after
        // a true result.
        DailyReadingManager.pendingButton = button;
        if (button != null) {
            this.setCurrentAssignment(readingItem);
            DailyReadingNode pendingButton = DailyReadingManager.pendingButton;
            if ((DailyReadingManager) pendingButton.owner != this) {
                pendingButton.owner = this;
            }
            return true;
        }

        return false;
    }
}
