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
public final class ObjectFactory2 implements ValueSupplier, UnaryFunction, Callback, BinaryFunction {
    public final int kind;

    @Override
    public Object invoke_2() {
        switch (kind) {
            case 0: {
                TableDefinition table = TableDefinitions.create("lexemes", 1, "lemma", true, 1);
                table.addColumn(1, 0, "gloss");
                table.addColumn(1, 0, "location");
                return table;
            }
            case 1: {
                TableDefinition table = TableDefinitions.create("lexeme_verse_info", 2, "lexeme", true, 1);
                table.addColumn(1, 1, "verse");
                table.addColumn(1, 0, "subsection");
                return table;
            }
            case 5: {
                DatabaseSchema schema = new DatabaseSchema();
                TableDefinition products = LibraryProduct.TableModel();
                TableDefinition groups = (TableDefinition) ProductGroupRecord.table.get();
                products.addRelation(CategoryRecord.TableModel(), 1, false, 1);
                products.addRelation(PublisherRecord.TableModel(), 1, false, 1);
                products.addRelation(ProductVersionRecord.TableModel(), 1, true, 1);
                // The group table is fetched again from its supplier for each use, so the relation
                // and the schema entry may get separate instances.
                products.addRelation((TableDefinition) ProductGroupRecord.table.get(), 1, false, 1);
                schema.addTable(products);
                schema.addTable((TableDefinition) ProductGroupRecord.table.get());
                schema.addTable(ProductVersionRecord.TableModel());
                schema.addTable(CategoryRecord.TableModel());
                schema.addTable(PublisherRecord.TableModel());
                schema.addTable(ResourceRecord.TableModel());
                schema.addTable((TableDefinition) CollectionProductRecord.table.get());
                schema.addTable((TableDefinition) BookSetUpgradeRecord.table.get());
                schema.addTable(LibraryEntryRecord.TableModel());
                schema.addTable((TableDefinition) FavoriteRecord.table.get());
                schema.addTable((TableDefinition) LibraryMetaDataRecord.table.get());
                schema.addTable(SubscriptionRecord.tableModel());
                schema.addTable((TableDefinition) ProductAliasRecord.table.get());
                schema.addTable((TableDefinition) ProductTagRecord.table.get());
                TableDefinition categoryLinks = CategoryMembershipRecord.TableModel();
                // The link table gets foreign keys to both the products and categories tables
                // before it is added to the schema.
                categoryLinks.addForeignKey(LibraryProduct.TableModel(), 1, 2);
                categoryLinks.addForeignKey(CategoryRecord.TableModel(), 1, 2);
                schema.addTable(categoryLinks);
                return schema;
            }
            case 6: {
                TableDefinition table = TableDefinitions.create("collection_products", 2, "collection_product_id", false, 0);
                table.addColumn(2, 0, "component_product_id");
                table.addColumn(2, 0, "component_order");
                table.addColumn(1, 0, "volume_name");
                table.addDefaultColumn(2, "default_volume", true);
                table.setPrimaryKey("collection_product_id", "component_product_id");
                // The migration to version 2 runs kind 7, which adds the "role" column with
                // default 0.
                table.addMigration(2, new ObjectFactory2(7));
                return table;
            }
            case 8: {
                TableDefinition table = TableDefinitions.create("book_set_upgrade_components", 2, "legacy_product_id", false, 0);
                table.addColumn(2, 0, "component_product_id");
                return table;
            }
            case 9:
                return new ProductCatalog();
            case 10: {
                TableDefinition table = TableDefinitions.create("favorites", 2, "product_id", true, 2);
                table.addColumn(2, 2, "sort_order");
                return table;
            }
            case 11: {
                TableDefinition table = TableDefinitions.create("library_meta_data", 1, "meta_data_title", false, 0);
                table.addColumn(2, 0, "meta_data_value");
                return table;
            }
            case 12: {
                TableDefinition table = TableDefinitions.create("subscriptions", 1, "name", false, 0);
                table.addColumn(2, 0, "subscription_id");
                table.addColumn(2, 0, "billing_id");
                table.addColumn(2, 0, "platform");
                table.addColumn(2, 0, "status");
                table.addColumn(2, 0, "will_renew");
                table.addColumn(2, 0, "expire_date");
                table.addColumn(2, 0, "purchase_date");
                table.addColumn(2, 0, "billing_period");
                // The migration to version 2 runs kind 13, which adds content_type (default 1) and
                // the two selection slot columns (default 0).
                table.addMigration(2, new ObjectFactory2(13));
                return table;
            }
            case 14:
                return new SyncManager();
            case 15:
                return new StoreManager();
            case 16: {
                TableDefinition table = TableDefinitions.create("manifest_items", 1, "identifier", true, 4);
                table.addColumn(1, 0, "href");
                table.addColumn(1, 0, "media_type");
                return table;
            }
            case 17:
                return new ContentManager();
            case 18: {
                ManagedService service = new LocalManagedService();
                service.InitContextManager(false, false);
                return service;
            }
            case 20: {
                ApiClient client = new ApiClient();
                RemoteDataService service = new RemoteDataService();
                service.lock = new Object();
                service.client = client;
                service.cache = new ResponseCache();
                return service;
            }
            case 22:
                return otNotificationCenter.CreateInstance();
            case 23: {
                ApiClient client = new ApiClient();
                MelvoVioAccountManager manager = MelvoVioAccountManager.getInstance();
                TrialStore store = new TrialStore();
                TrialManager trialManager = new TrialManager();
                Object lock = trialManager.lock = new Object();
                trialManager.client = client;
                trialManager.accountManager = manager;
                trialManager.store = store;
                Long[] ids = new Long[0];
                trialManager.ids = new IdSet(ids);
                TypedMap trials = trialManager.trials = new TypedMap(CalendarDate.class);
                SyncManager.getInstance().addListener(trialManager);
                // The trial map is rebuilt under the manager's lock. Entries are kept only when
                // the id is positive and the start date parses. A missing file or array leaves the
                // map empty.
                synchronized (lock) {
                    trials.Clear();
                    // Restore the saved trial start dates
                    JsonArray trialList = null;
                    JsonObject saved = TrialManager.loadJsonFile("trials.json");
                    if (saved != null) {
                        trialList = saved.getArray("trials");
                    }
                    if (trialList != null) {
                        for (int i = 0; i < trialList.array.length(); i++) {
                            JsonObject trial = trialList.getObject(i);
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
                trialManager.reload();
                trialManager.initialize();
                MelvoVioAccountManager.getInstance().addListener(trialManager);
                return trialManager;
            }
            case 24: {
                TableDefinition table = TableDefinitions.create("parsings", 1, "code", true, 6);
                table.addColumn(1, 2, "description");
                return table;
            }
            default: {
                ApiClient client = new ApiClient();
                otLibrary library = otLibrary.getInstance();
                LibrarySyncService service = new LibrarySyncService();
                service.lock = new Object();
                service.library = library;
                service.client = client;
                Long[] ids = new Long[0];
                service.ids = new IdSet(ids);
                service.refresh(false, null);
                // Any unlisted kind builds a library sync service, refreshes it, and schedules
                // LibrarySyncRunnable on the main thread before returning.
                IoC.Graph().ThreadDelegate().runInMainThread(new LibrarySyncRunnable(service, 0));
                return service;
            }
        }
    }

    @Override
    public void invoke(Object o) {
        switch (kind) {
            case 7:
                ((TableDefinition) o).addColumnWithDefault(2, 2, 0L, "role");
                return;
            case 13: {
                TableDefinition table = (TableDefinition) o;
                table.addColumnWithDefault(2, 2, 1L, "content_type");
                table.addColumnWithDefault(2, 2, 0L, "selection_slot_count");
                table.addColumnWithDefault(2, 2, 0L, "selection_slot_expiration");
                return;
            }
            default: {
                HttpResponse response = (HttpResponse) o;
                return;
            }
        }
    }

    @Override
    public Object apply(Object o) {
        LibraryProduct product = (LibraryProduct) o;
        switch (kind) {
            case 2: {
                // A product passes when it is not archived, is in the library and has a valid
                // document.
                return !product.isArchived() && product.isInLibrary() && product.getDocument().isValid()
                        ? Boolean.TRUE : Boolean.FALSE;
            }
            case 3: {
                return product.isInLibrary() && product.isLocal() && product.getContentType() == 1;
            }
            default: {
                if (!product.isInLibrary()) {
                    return Boolean.FALSE;
                }
                int state = product.getLicenseState();
                // License states 1, 2 and 3 exclude a product. Otherwise it passes when its
                // document is valid or it is local.
                if (state == 2 || state == 1 || state == 3) {
                    return Boolean.FALSE;
                }
                return !product.getDocument().isValid() && !product.isLocal() ? Boolean.FALSE : Boolean.TRUE;
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        switch (kind) {
            case 19: {
                String key = (String) o;
                TypedMap values = (TypedMap) o1;
                JsonArray result = new JsonArray();
                Iterator iterator = values.keys().iterator();
                while (iterator.hasNext()) {
                    Long id = (Long) iterator.next();
                    long longValue = id;
                    JsonObject entry = new JsonObject();
                    // Each entry maps the id to key, plus a "subscribed" flag taken from the map
                    // value.
                    entry.putLong(longValue, key);
                    entry.putBoolean("subscribed", (Boolean) values.get(id));
                    result.add(entry);
                }
                return result;
            }
            case 25: {
                Long id = (Long) o;
                DatabaseContext context = (DatabaseContext) o1;
                return new RecordLoader(id, context);
            }
            case 26: {
                Long id = (Long) o;
                DatabaseContext context = (DatabaseContext) o1;
                return new RecordQuery(id, context);
            }
            case 27: {
                Long id = (Long) o;
                DatabaseContext context = (DatabaseContext) o1;
                return new RecordLoader(id, context);
            }
            default: {
                DatabaseContext context = (DatabaseContext) o;
                DataReader result = (DataReader) o1;
                if (result != null) {
                    SqliteQueryResult row = (SqliteQueryResult) result;
                    // Reads only the first row. Columns 0 to 3 feed the verse location, and the
                    // fourth argument is fixed at 0. A null or empty result gives null.
                    if (row.moveNext()) {
                        return new otVerseLocation(Sqlite3.sqlite3_column_int64(row.statement, 0),
                                (int) Sqlite3.sqlite3_column_int64(row.statement, 1),
                                (int) Sqlite3.sqlite3_column_int64(row.statement, 2), 0L,
                                (int) Sqlite3.sqlite3_column_int64(row.statement, 3));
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
