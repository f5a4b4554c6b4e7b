/*
 * Acts as a set of small lambdas behind several functional interfaces, each switching on kind.
 * invoke_4 returns one BookMetadata property for kinds 0 to 15, or wraps a DatabaseStore in a
 * VerseDatabase otherwise. invoke_2 builds objects: a store manager, a reading-template fetcher,
 * table models and registries, a ConsentManager and a SubscriptionSyncManager. The registry
 * builders pull other table models from LazyValue factories, so each of those factories must yield
 * a TableBuilder.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.settings.MelvoVioAccountManager;

public final class ObjectFactory implements UnaryFunction, ValueSupplier, Callback {
	/**
	 * The same number drives both switches, so one instance answers invoke_4 and invoke_2 with
	 * whichever branches its kind reaches.
	 */
	public final int kind;

	public ObjectFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public void invoke(Object param1) {
		ObjectSet localList = (ObjectSet) param1;
		LazyValue lazy = StoreManager.instanceHolder;
	}

	@Override
	public Object invoke_4(Object args) {
		switch (kind) {
			case 0:
				return ((BookMetadata)args).getCopyright();
			case 1:
				return ((BookMetadata)args).isApp();
			case 2:
				return ((BookMetadata)args).getResourceType();
			case 3:
				return ((BookMetadata)args).getDrmMaxDevices();
			case 4:
				return ((BookMetadata)args).isOnix();
			case 5:
				return ((BookMetadata)args).getAbbrTitle();
			case 6:
				return ((BookMetadata)args).getPublisherName();
			case 7:
				return ((BookMetadata)args).getBuildTimeStamp();
			case 8:
				return ((BookMetadata)args).isDisableBlockCache();
			case 9:
				return ((BookMetadata)args).getMinApiLevel();
			case 10:
				return ((BookMetadata)args).getDrmViolationAction();
			case 11:
				return ((BookMetadata)args).isForceSingleColumn();
			case 12:
				return ((BookMetadata)args).getTocItemId();
			case 13:
				return ((BookMetadata)args).getBuilderCoreHash();
			case 14:
				return ((BookMetadata)args).isForceAutoUpdate();
			case 15:
				return ((BookMetadata)args).getCreateTocFromVerseData();
			// Reached by 16 and above and by negatives, so the argument must then be a
			// DatabaseStore or the cast throws.
			default:
				DatabaseStore store = (DatabaseStore) args;
				return new VerseDatabase(store);
		}
	}

	@Override
	public Object invoke_2() {
		switch (kind) {
			// The context is initialised first, then a DispatchTask of kind 1 for this manager is
			// handed to the main-thread delegate.
			case 16: {
				ManagedDataSet syncManager = new StoreManager();
				syncManager.InitContextManager(false, false);
				IoC.Graph().ThreadDelegate().runInMainThread(new DispatchTask(syncManager, 1));
				return syncManager;
			}
			// The fetcher starts with the shared DailyReadingManager and an empty set of seen ids.
			case 18: {
				DailyReadingManager readingManager = DailyReadingManager.getInstance();
				DailyReadingTemplateFetcher fetcher = new DailyReadingTemplateFetcher();
				fetcher.templateFactory = new Object();
				fetcher.readingManager = readingManager;
				Long[] emptyList = new Long[0];
				fetcher.seenIds = new ObjectSet(emptyList);
				return fetcher;
			}
			case 19: {
				// Categories table: Title comes from newTableModel, followed by Version,
				// Identifier, and a long ResponseCounter column built with 1L.
				TableBuilder table = PathBuilderUtils.newTableModel("Categories", 1, "Title", true, 0);
				table.addColumn(2, 0, "Version");
				table.addColumn(1, 0, "Identifier");
				table.addLongColumn(2, 0, 1L, "ResponseCounter");
				return table;
			}
			case 20: {
				// CategoryResponses has the same shape as ServiceResponses in case 25:
				// ConsentValue plus ConsentCounter.
				TableBuilder table = PathBuilderUtils.newTableModel("CategoryResponses", 2, "ConsentValue", true, 0);
				table.addColumn(2, 0, "ConsentCounter");
				return table;
			}
			case 21: {
				// Gets or creates the trust directory under the local app folder and opens
				// trust.sqlite inside it, passing 3 to both calls.
				FileEntry2 trustFile = ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "trust").openFile(3, "trust.sqlite");
				ConsentManager manager2 = new ConsentManager(trustFile);
				manager2.listenerLock = new Object();
				ApiClient client2 = new ApiClient();
				manager2.settings = null;
				manager2.service = client2;
				manager2.receiptWaiter = new WaitableFlag(true);
				manager2.listeners = new WeakReferenceList(TrustChangeListener.class);
				// Every field is assigned before Open(2), so the manager is fully wired when it
				// opens its file.
				manager2.Open(2);
				return manager2;
			}
			case 22: {
				TableRegistry registry = new TableRegistry();
				// Each table model comes from its own lazy holder, and all six are needed before
				// the links below are made.
				TableBuilder queryTable = (TableBuilder) SqlQueries.factory.get();
				TableBuilder registryTable = (TableBuilder) CategoryRecord.factory.get();
				TableBuilder responseTable = (TableBuilder) ServiceRecord.instanceCache.get();
				TableBuilder categoryRegistryTable = (TableBuilder) CategoryResponses.cache.get();
				TableBuilder serviceResponseTable = (TableBuilder) ServiceResponseRecord.factory.get();
				TableBuilder receiptRequestTable = (TableBuilder) ConsentReceiptRequest.holder.get();
				// throws if the category table is missing
				registryTable.getClass();
				// The links run from the ServiceRecord and CategoryResponses tables to the
				// CategoryRecord table, and from the ServiceResponseRecord table to the
				// ServiceRecord table. The ConsentReceiptRequest table links to both the
				// CategoryResponses and ServiceResponseRecord tables.
				responseTable.linkDefault(registryTable);
				categoryRegistryTable.linkDefault(registryTable);
				serviceResponseTable.linkDefault(responseTable);
				receiptRequestTable.linkWithOptions(categoryRegistryTable, 0, false, 0);
				receiptRequestTable.linkWithOptions(serviceResponseTable, 0, false, 0);
				// Registration happens only after all links exist, with parent tables registered
				// before the tables that link to them.
				registry.registerTable(queryTable);
				registry.registerTable(registryTable);
				registry.registerTable(responseTable);
				registry.registerTable(categoryRegistryTable);
				registry.registerTable(serviceResponseTable);
				registry.registerTable(receiptRequestTable);
				return registry;
			}
			case 23: {
				// ReceiptRequests is built directly so that CreatedDate can carry the expression
				// datetime('now'), which SQLite evaluates to the current UTC date and time.
				TableBuilder tableBuilder = new TableBuilder("ReceiptRequests", true);
				SqlColumn column = new SqlColumn();
				column.sqlType = 1;
				column.columnName = "CreatedDate";
				column.expression = "datetime('now')";
				tableBuilder.addColumn(column);
				tableBuilder.addColumn(1, 0, "ResponseDate");
				tableBuilder.addColumn(1, 0, "RequestContents");
				tableBuilder.addColumn(1, 0, "ResponseContents");
				return tableBuilder;
			}
			case 24: {
				// Services has the same columns as Categories, minus ResponseCounter.
				TableBuilder table = PathBuilderUtils.newTableModel("Services", 1, "Title", true, 0);
				table.addColumn(2, 0, "Version");
				table.addColumn(1, 0, "Identifier");
				return table;
			}
			case 25: {
				TableBuilder table = PathBuilderUtils.newTableModel("ServiceResponses", 2, "ConsentValue", true, 0);
				table.addColumn(2, 0, "ConsentCounter");
				return table;
			}
			case 26: {
				// Sets table: Version comes from newTableModel, plus a CommitHash column.
				TableBuilder table = PathBuilderUtils.newTableModel("Sets", 2, "Version", true, 0);
				table.addColumn(1, 0, "CommitHash");
				return table;
			}
			case 28: {
				// Registry holding the three reading-record tables, each taken from its lazy
				// holder.
				TableRegistry registry = new TableRegistry();
				registry.registerTable((TableBuilder) ReadRangesRecord.factory.get());
				registry.registerTable((TableBuilder) ReadXrefRecord.factory.get());
				registry.registerTable((TableBuilder) ImageUsageRecord.imageUsageCache.get());
				return registry;
			}
			// Reached by 17, 27 and any other unlisted kind. Builds the subscription sync manager
			// on the reporting database, the library and the account manager, then starts it and
			// requests the timeouts file.
			default: {
				FileEntry2 reportingConnection = ((FileDirectory) AppServices.getBookData()).openFile(3, "reporting_v2.sqlite");
				ServiceConnector sqliteProvider = new ServiceConnector();
				sqliteProvider.factory = VerseDatabase.MIGRATION_SOURCE;
				// The reporting file is checked before it becomes the provider key, so a missing
				// file fails before any session is opened.
				if (reportingConnection == null) {
					throw new otArgumentNullException("file");
				}
				sqliteProvider.key = reportingConnection;

				otLibrary library = otLibrary.getInstance();
				AnnotationSearchHelper fileLock = new AnnotationSearchHelper();
				fileLock.product = library;
				if (library == null) {
					throw new otArgumentNullException("provider");
				}

				ApiClient client = new ApiClient();
				AsyncPostCommand apiClient = new AsyncPostCommand();
				apiClient.sender = sqliteProvider;
				apiClient.assignment = client;
				apiClient.clock = new AppDeviceHolder();
				apiClient.listener = new BaseNode();
				apiClient.dispatcher = new ThrottledTaskRunner(1);

				MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();

				SubscriptionSyncManager manager = new SubscriptionSyncManager();
				manager.monitor = new Object();
				if (accountManager == null) {
					throw new otArgumentNullException("accountManager");
				}
				// openSession runs only after all three null checks have passed.
				manager.database = sqliteProvider.openSession();
				manager.accountManager = accountManager;
				manager.wordIndexer = fileLock;
				manager.library = library;
				manager.catalog = library;
				manager.propertyStore = new TypedMap(ReadXrefRecord.class);
				manager.asyncPoster = apiClient;
				// The timeouts start at -1 until the timeouts file has been read.
				manager.readTimeout = -1;
				manager.imageTimeout = -1;

				// The DispatchTask of kind 2 is handed to the main thread first, and OnResume is
				// then called directly on the current thread.
				IoC.Graph().ThreadDelegate().runInMainThread(new DispatchTask(manager, 2));
				manager.OnResume();

				ApiClient timeoutClient = new ApiClient();
				// The GET for timeouts.json is queued with an ActionDispatcher of kind 27, bound
				// to this manager, as its callback.
				ActionDispatcher timeoutCallback = new ActionDispatcher(manager, 27);
				HttpMethod method = HttpMethod.GET;
				timeoutClient.enqueue(new MelvoVioAuthHeaders(method, "https://www.reader.example/static/app_assets/timeouts.json", 0), timeoutCallback);

				return manager;
			}
		}
	}
}
