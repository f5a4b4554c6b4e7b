/*
 * One class serves as supplier, one-argument callback, product predicate and two-argument
 * function; the kind fixed in the constructor selects the branch inside whichever method is
 * called. invoke_2 builds table models, the library schema and app services; kinds 6 and 12 pass
 * new factories of kinds 7 and 13 to runInLevel, whose invoke(Object) branches add columns to a
 * TableBuilder. invoke_4 filters library products, and invoke(Object, Object) turns values into
 * JSON or records. A kind used with a method that has no branch for it falls into that method's
 * default.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Iterator;

/**
 * Creates table definitions, services, filters and records; the work done is chosen by {@code kind}.
 */
public final class ObjectFactory2 implements ValueSupplier, UnaryFunction, Callback, BiFunction2 {
    /**
     * Fixed at construction and read by every method to pick its branch.
     */
    public final int kind;

    @Override
    public Object invoke_2() {
        switch (kind) {
            case 0: {
                // The first column is named in the newTableModel call; each later column takes one
                // addColumn call.
                TableBuilder table = PathBuilderUtils.newTableModel("lexemes", 1, "lemma", true, 1);
                table.addColumn(1, 0, "gloss");
                table.addColumn(1, 0, "location");
                return table;
            }
            case 1: {
                TableBuilder table = PathBuilderUtils.newTableModel("lexeme_verse_info", 2, "lexeme", true, 1);
                table.addColumn(1, 1, "verse");
                table.addColumn(1, 0, "subsection");
                return table;
            }
            case 5: {
                // Products are linked to categories, publishers, subscriptions and authors before
                // registration, so the registered products table carries those links; the
                // subscriptions table comes from the same shared cache for both the link and the
                // registration.
                TableRegistry schema = new TableRegistry();
                TableBuilder products = LibraryProduct.TableModel();
                TableBuilder groups = Author.TableModel();
                products.linkWithOptions(LibraryCategory.TableModel(), 1, false, 1);
                products.linkWithOptions(PublisherRecord.TableModel(), 1, false, 1);
                products.linkWithOptions((TableBuilder) SubscriptionRecord.TABLE_CACHE.get(), 1, true, 1);
                // LibraryProduct.loadAuthors reads the product-author pair this link gives.
                products.linkWithOptions(Author.TableModel(), 1, false, 1);
                schema.registerTable(products);
                schema.registerTable(Author.TableModel());
                schema.registerTable((TableBuilder) SubscriptionRecord.TABLE_CACHE.get());
                schema.registerTable(LibraryCategory.TableModel());
                schema.registerTable(PublisherRecord.TableModel());
                schema.registerTable(ProductFile.TableModel());
                schema.registerTable((TableBuilder) CollectionComponent.TABLE_INFO.get());
                schema.registerTable((TableBuilder) LibraryRecord.tableCache.get());
                schema.registerTable(RecentTextLocation.TableModel());
                schema.registerTable((TableBuilder) MessagesTableBase.tableNameHolder.get());
                schema.registerTable((TableBuilder) MetaDataRecord.tableInfo.get());
                schema.registerTable(MultiTableRecord.getIgnoredLastReadLocations());
                schema.registerTable((TableBuilder) PlaybackPosition.tableNameFactory.get());
                schema.registerTable((TableBuilder) CachedTableObject.tableHolder.get());
                TableBuilder categoryLinks = DocumentAuthor.TableModel();
                // The link table gets foreign keys to both the products and authors tables
                // before it is added to the schema.
                categoryLinks.linkWith(LibraryProduct.TableModel(), 1, 2);
                categoryLinks.linkWith(Author.TableModel(), 1, 2);
                schema.registerTable(categoryLinks);
                return schema;
            }
            case 6: {
                TableBuilder table = PathBuilderUtils.newTableModel("collection_products", 2, "collection_product_id", false, 0);
                table.addColumn(2, 0, "component_product_id");
                table.addColumn(2, 0, "component_order");
                table.addColumn(1, 0, "volume_name");
                table.addBoolColumn(2, "default_volume", true);
                table.addIndex("collection_product_id", "component_product_id");
                // The level-2 step is a kind-7 factory, which adds a long role column defaulting
                // to 0.
                table.runInLevel(2, new ObjectFactory2(7));
                return table;
            }
            case 8: {
                TableBuilder table = PathBuilderUtils.newTableModel("book_set_upgrade_components", 2, "legacy_product_id", false, 0);
                table.addColumn(2, 0, "component_product_id");
                return table;
            }
            case 9:
                return new HandlerRegistry();
            case 10: {
                TableBuilder table = PathBuilderUtils.newTableModel("favorites", 2, "product_id", true, 2);
                table.addColumn(2, 2, "sort_order");
                return table;
            }
            case 11: {
                TableBuilder table = PathBuilderUtils.newTableModel("library_meta_data", 1, "meta_data_title", false, 0);
                table.addColumn(2, 0, "meta_data_value");
                return table;
            }
            case 12: {
                TableBuilder table = PathBuilderUtils.newTableModel("subscriptions", 1, "name", false, 0);
                table.addColumn(2, 0, "subscription_id");
                table.addColumn(2, 0, "billing_id");
                table.addColumn(2, 0, "platform");
                table.addColumn(2, 0, "status");
                table.addColumn(2, 0, "will_renew");
                table.addColumn(2, 0, "expire_date");
                table.addColumn(2, 0, "purchase_date");
                table.addColumn(2, 0, "billing_period");
                // The level-2 step is a kind-13 factory, which adds content_type with default 1
                // and two selection-slot columns with default 0.
                table.runInLevel(2, new ObjectFactory2(13));
                return table;
            }
            case 14:
                return new AppLifecycleObserver();
            case 15:
                return new AccountDataStoreManager();
            case 16: {
                TableBuilder table = PathBuilderUtils.newTableModel("manifest_items", 1, "identifier", true, 4);
                table.addColumn(1, 0, "href");
                table.addColumn(1, 0, "media_type");
                return table;
            }
            case 17:
                return new VerseImageManager();
            case 18: {
                ManagedDataSet service = new ManagedMessagesTable();
                service.InitContextManager(false, false);
                return service;
            }
            case 20: {
                ApiClient client = new ApiClient();
                DeviceRegistry service = new DeviceRegistry();
                // The registry gets its own lock object, a new ApiClient and a ReadyGate before it
                // is returned.
                service.lock = new Object();
                service.network = client;
                service.deviceNotifier = new ReadyGate();
                return service;
            }
            case 22:
                return otNotificationCenter.CreateInstance();
            case 23: {
                ApiClient client = new ApiClient();
                MelvoVioAccountManager manager = MelvoVioAccountManager.getInstance();
                TrialStore store = new TrialStore();
                PaidFeatureManager trialManager = new PaidFeatureManager();
                // The lock object stored on the manager is the same one held while trials are
                // restored below.
                Object lock = trialManager.lock = new Object();
                trialManager.client = client;
                trialManager.accountManager = manager;
                trialManager.store = store;
                Long[] ids = new Long[0];
                trialManager.ids = new ObjectSet(ids);
                TypedMap trials = trialManager.trials = new TypedMap(CalendarDate.class);
                // The manager is registered with SyncManager before its trials are loaded, and
                // with the account manager only after initialize.
                SyncManager.getInstance().addListener(trialManager);
                synchronized (lock) {
                    trials.Clear();
                    // Restore the saved trial start dates
                    JsonArrayList trialList = null;
                    JsonObjectWrapper saved = PaidFeatureManager.loadJsonFile("trials.json");
                    if (saved != null) {
                        trialList = saved.getArray("trials");
                    }
                    if (trialList != null) {
                        for (int i = 0; i < trialList.array.length(); i++) {
                            JsonObjectWrapper trial = trialList.getObjectAt(i);
                            if (trial != null) {
                                long id = trial.getLong("id");
                                CalendarDate startDate = CalendarDate.parse(trial.getString("start_date"));
                                if (id > 0L && startDate != null) {
                                    trialManager.trials.put(id, startDate);
                                }
                            }
                        }
                    }
                }
                // Runs after the trials map has been filled from the saved file.
                trialManager.refreshPaidFeatures();
                trialManager.initialize();
                MelvoVioAccountManager.getInstance().addListener(trialManager);
                return trialManager;
            }
            case 24: {
                TableBuilder table = PathBuilderUtils.newTableModel("parsings", 1, "code", true, 6);
                table.addColumn(1, 2, "description");
                return table;
            }
            default: {
                ApiClient client = new ApiClient();
                otLibrary library = otLibrary.getInstance();
                UpdateManager service = new UpdateManager();
                service.lock = new Object();
                service.library = library;
                service.dispatcher = client;
                Long[] ids = new Long[0];
                service.settings = new ObjectSet(ids);
                service.fetchUpdates(false, null);
                // Any unlisted kind builds the update manager, fetches updates, and registers it for
                // resume events on the main thread before returning.
                IoC.Graph().ThreadDelegate().runInMainThread(new DispatchTask(service, 0));
                return service;
            }
        }
    }

    @Override
    public void invoke(Object o) {
        // Only kinds 7 and 13 change the argument, a TableBuilder; they are the per-level steps
        // set up by kinds 6 and 12.
        switch (kind) {
            case 7:
                ((TableBuilder) o).addLongColumn(2, 2, 0L, "role");
                return;
            case 13: {
                TableBuilder table = (TableBuilder) o;
                table.addLongColumn(2, 2, 1L, "content_type");
                table.addLongColumn(2, 2, 0L, "selection_slot_count");
                table.addLongColumn(2, 2, 0L, "selection_slot_expiration");
                return;
            }
            default: {
                HttpResponse response = (HttpResponse) o;
                return;
            }
        }
    }

    @Override
    public Object invoke_4(Object o) {
        // The cast runs before the switch, so every kind needs a LibraryProduct argument.
        LibraryProduct product = (LibraryProduct) o;
        switch (kind) {
            case 2: {
                // Kind 2 accepts a product that is not user-hidden, is visible in the library and
                // has non-null valid content.
                return !product.isUserHidden() && product.isVisibleInLibrary() && product.getContent() != null && product.getContent().isValid()
                        ? Boolean.TRUE : Boolean.FALSE;
            }
            case 3: {
                // Kind 3 accepts visible, available products whose document type is 1; the result
                // is autoboxed to Boolean.
                return product.isVisibleInLibrary() && product.isAvailable() && product.getDocumentType() == 1;
            }
            default: {
                if (!product.isVisibleInLibrary()) {
                    return Boolean.FALSE;
                }
                int state = product.getLicense().getAggregateStatus();
                // License states 1, 2 and 3 exclude a product. Otherwise it passes when its
                // document (a product without one has none) is valid or it is local.
                if (state == 2 || state == 1 || state == 3) {
                    return Boolean.FALSE;
                }
                // Example: state 0, no content and available gives TRUE; state 0, invalid content
                // and not available gives FALSE.
                return (product.getContent() == null || !product.getContent().isValid()) && !product.isAvailable() ? Boolean.FALSE : Boolean.TRUE;
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        switch (kind) {
            case 19: {
                // Kind 19 builds one JSON object per key of values, storing the id with the given
                // key and its Boolean under subscribed, in the map's key order.
                String key = (String) o;
                TypedMap values = (TypedMap) o1;
                JsonArrayList result = new JsonArrayList();
                Iterator iterator = values.keys().iterator();
                while (iterator.hasNext()) {
                    Long id = (Long) iterator.next();
                    long longValue = id;
                    JsonObjectWrapper entry = new JsonObjectWrapper();
                    entry.putLong(longValue, key);
                    entry.putBoolean("subscribed", (Boolean) values.getValue(id));
                    result.addObject(entry);
                }
                return result;
            }
            // Kinds 25 and 27 both build a LexemeRecord, and 26 a ParsingRecord, from an id and a
            // database connection.
            case 25: {
                Long id = (Long) o;
                DatabaseConnection context = (DatabaseConnection) o1;
                return new LexemeRecord(id, context);
            }
            case 26: {
                Long id = (Long) o;
                DatabaseConnection context = (DatabaseConnection) o1;
                return new ParsingRecord(id, context);
            }
            case 27: {
                Long id = (Long) o;
                DatabaseConnection context = (DatabaseConnection) o1;
                return new LexemeRecord(id, context);
            }
            default: {
                // The default reads one row from a statement: if step yields a row, columns 0 to 3
                // become a verse location, with column 0 kept as a long and columns 1 to 3
                // narrowed to int; no row or a null statement gives null.
                DatabaseConnection context = (DatabaseConnection) o;
                MarkerSource result = (MarkerSource) o1;
                if (result != null) {
                    SqlStatement row = (SqlStatement) result;
                    // step is called once, so only the first row is read.
                    if (row.step()) {
                        return new otVerseLocation(Sqlite3.sqlite3_column_int64(row.statementHandle, 0),
                                (int) Sqlite3.sqlite3_column_int64(row.statementHandle, 1),
                                (int) Sqlite3.sqlite3_column_int64(row.statementHandle, 2), 0L,
                                (int) Sqlite3.sqlite3_column_int64(row.statementHandle, 3));
                    }
                }
                return null;
            }
        }
    }

    public ObjectFactory2(int kind) {
        this.kind = kind;
    }
}
