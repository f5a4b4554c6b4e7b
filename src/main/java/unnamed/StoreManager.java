/*
 * Store data set that combines a SQLite schema of products, files and fullscreen ad tables with
 * network requests for ad loading and product registration. All instances send requests through
 * their own ApiClient, and getInstance hands out the one held by a static cache. Each request
 * builds a POST with auth headers, wraps the callback in a DispatchingTask tagged 20 or 21
 * together with this manager, and enqueues it. Resuming starts an ad load with no callback. The
 * table model is built on the first GetDataModel call and then kept in a static field.
 */
package unnamed;

import quabevio.melvovio.fullscreenAd.repo.FullscreenAdFeedCallback;
import core.otFoundation.settings.MelvoVioAccountManager;

public class StoreManager extends ManagedDataSet implements ResumeSuspendListener {
    /**
     * getInstance casts whatever this cache yields to StoreManager.
     */
    public static final Cache instanceHolder = new Cache(new ObjectFactory(16));
    /**
     * Filled on the first GetDataModel call and returned to every later caller, from any instance.
     */
    public static TableRegistry dataModelCache = null;
    /**
     * Every request made by this class is enqueued here.
     */
    public final ApiClient requestQueue;

    public StoreManager() {
        super("managed_store", "Store");
        this.requestQueue = new ApiClient();
    }

    public static StoreManager getInstance() {
        return (StoreManager) instanceHolder.get();
    }

    /**
     * Posts a form with no parameters of its own to the store ads endpoint. The callback may be
     * null, as OnResume passes, and goes to the dispatching task with tag 20.
     */
    public final void loadAds(FullscreenAdFeedCallback callback) {
        String url = UrlBuilder2.buildUrl("www.", "melvovio.com", "/store/br5/app/json/store/", "ads");
        MelvoVioAuthHeaders builder = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        builder.applyRequest(new FormBodyBuilder(true));
        DispatchingTask dt = new DispatchingTask(this, callback, 20);
        requestQueue.enqueue(builder, dt);
    }

    /**
     * Handles a single product by wrapping its id in a one-element array and reusing the batch
     * registration call. The callback is first wrapped together with the id, so the reply can be
     * tied back to that product.
     */
    public final void requestProductValidation(long productId, String tokenBase, Callback callback) {
        Long item = productId;
        ObjectArray products = new ObjectArray(Long.class, new Long[]{item}, 1, false);
        WishListCallback callbackWrapper = new WishListCallback(callback, productId);
        requestProductRegistration(products, tokenBase, callbackWrapper);
    }

    /**
     * Builds a form holding the joined product ids and, when tokenBase is non-null, a
     * transactionId. It then adds a SHA-256 validationToken derived from named fields and posts
     * the form with dispatch tag 21. transactionId is sent but never part of the signed text.
     */
    public final void requestProductRegistration(ObjectArray productIds, String tokenBase, Callback callback) {
        FormBodyBuilder formBuilder = new FormBodyBuilder(true);
        formBuilder.addStringParam(OtString.joinLongs(productIds), "productIds");
        if (tokenBase != null) formBuilder.addStringParam(tokenBase, "transactionId");

        // Generate validationToken
        ValueHashTable formValues = formBuilder.params;
        // Fixed signing order: productIds, customerId, platudid, each resolved in turn and joined
        // with ':'. For example, with ids already joined into the form, the text becomes that
        // joined value, then ':' and the user id, then ':' followed by the form's platudid value
        // if it has one.
        MutableText productIdsStr = new MutableText("productIds:customerId:platudid");
        // If the field list is empty, any validationToken entry is removed instead of being
        // computed.
        if (productIdsStr.buffer.length() == 0) {
            OtString key = new OtString("validationToken");
            formValues.removeKey(key);
        } else {
            ObjectList fields = productIdsStr.splitToList(':');
            if (fields.items.size() == 0) {
                OtString key2 = new OtString("validationToken");
                formValues.removeKey(key2);
            } else {
                MutableText signatureTokenBuilder = new MutableText();
                int size = fields.items.size();
                for (int i = 0; i < size; ++i) {
                    // A ':' is written whenever some text already exists, before it is known
                    // whether this field has a value. So a later field absent from the form still
                    // leaves its separator in the signed text, which changes the hash.
                    if (signatureTokenBuilder.buffer.length() > 0) signatureTokenBuilder.appendChar(':');
                    OtString fieldName = (OtString) fields.getItem(i);
                    // customerId is never read from the form; the account manager's current user
                    // id is signed instead.
                    if (fieldName.equalsWithCase("customerId", true)) {
                        signatureTokenBuilder.appendLong(MelvoVioAccountManager.getInstance().getUserId());
                    } else {
                        ComparableObject value = formValues.get(fieldName);
                        if (value != null) signatureTokenBuilder.appendOTString(value.ToOTString());
                    }
                }

                // The hash of the joined text goes into the form under validationToken, alongside
                // productIds and any transactionId.
                MutableText hashResult = signatureTokenBuilder.sha256();
                formValues.putString("validationToken", hashResult);
            }
        }

        String url = UrlBuilder2.buildUrl("www.", "melvovio.com", "/store/br5/app/in-app/xml/register_products");
        MelvoVioAuthHeaders builder = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
        builder.applyRequest(formBuilder);
        DispatchingTask dt = new DispatchingTask(this, callback, 21);
        requestQueue.enqueue(builder, dt);
    }

    /**
     * Registers one product with no transaction id, using a LocationResolver built from the id and
     * mode 5 as the callback.
     */
    public final void requestProductValidationForId(long productId) {
        requestProductValidation(productId, null, new LocationResolver(productId, 5));
    }

    @Override
    public final TableRegistry GetDataModel() {
        // The new registry is stored in the static field first, and tables and relations are then
        // added to that same object, so later calls skip all of this and return it as built.
        TableRegistry dataModel = dataModelCache;
        if (dataModel == null) {
            TableRegistry dataModel2 = new TableRegistry();
            dataModelCache = dataModel2;

            // Each added column hands back a fresh definition for the next one
            if (LocationTables.productsTable == null) {
                // The products table lives in LocationTables and is built here only if no one has
                // built it yet. Columns are appended in the order title, thumbnail, collection,
                // primary_collection_id, main_metadata_last_updated, in_app_price and
                // price_metadata_last_updated.
                LocationTables.productsTable = new TableBuilder("products", false);
                SqlColumn titleColumn = new SqlColumn();
                titleColumn.columnName = "title";
                titleColumn.sqlType = 1;
                titleColumn.nullable = true;
                titleColumn.unique = false;
                SqlColumn thumbnailColumn = SchemaHelper.addColumn(LocationTables.productsTable, titleColumn);
                thumbnailColumn.columnName = "thumbnail";
                thumbnailColumn.sqlType = 1;
                thumbnailColumn.nullable = true;
                thumbnailColumn.unique = false;
                SqlColumn collectionColumn = SchemaHelper.addColumn(LocationTables.productsTable, thumbnailColumn);
                collectionColumn.columnName = "collection";
                collectionColumn.sqlType = 2;
                collectionColumn.nullable = true;
                collectionColumn.unique = false;
                SqlColumn primaryCollectionColumn = SchemaHelper.addColumn(LocationTables.productsTable, collectionColumn);
                primaryCollectionColumn.columnName = "primary_collection_id";
                primaryCollectionColumn.sqlType = 2;
                primaryCollectionColumn.nullable = true;
                primaryCollectionColumn.unique = false;
                SqlColumn metadataUpdatedColumn = SchemaHelper.addColumn(LocationTables.productsTable, primaryCollectionColumn);
                metadataUpdatedColumn.columnName = "main_metadata_last_updated";
                metadataUpdatedColumn.sqlType = 2;
                metadataUpdatedColumn.nullable = true;
                metadataUpdatedColumn.unique = false;
                SqlColumn priceColumn = SchemaHelper.addColumn(LocationTables.productsTable, metadataUpdatedColumn);
                priceColumn.columnName = "in_app_price";
                priceColumn.sqlType = 4;
                priceColumn.nullable = true;
                priceColumn.unique = false;
                SqlColumn priceUpdatedColumn = SchemaHelper.addColumn(LocationTables.productsTable, priceColumn);
                priceUpdatedColumn.columnName = "price_metadata_last_updated";
                priceUpdatedColumn.sqlType = 2;
                priceUpdatedColumn.nullable = true;
                priceUpdatedColumn.unique = false;
                // The last column goes through the builder's own addColumn, since no further
                // column definition is needed after it.
                LocationTables.productsTable.addColumn(priceUpdatedColumn);
            }
            // Whether built here or earlier, the shared table object from LocationTables is the
            // one registered, with whatever columns it already holds.
            TableBuilder products = LocationTables.productsTable;
            if (LocationTables.filesTable == null) {
                // Same pattern for files, with columns primary_product_id, doc_id, name, size,
                // modified, type and hash, built only when LocationTables has none.
                LocationTables.filesTable = new TableBuilder("files", false);
                SqlColumn primaryProductColumn = new SqlColumn();
                primaryProductColumn.columnName = "primary_product_id";
                primaryProductColumn.sqlType = 2;
                primaryProductColumn.nullable = true;
                primaryProductColumn.unique = false;
                SqlColumn docIdColumn = SchemaHelper.addColumn(LocationTables.filesTable, primaryProductColumn);
                docIdColumn.columnName = "doc_id";
                docIdColumn.sqlType = 2;
                docIdColumn.nullable = true;
                docIdColumn.unique = false;
                SqlColumn nameColumn = SchemaHelper.addColumn(LocationTables.filesTable, docIdColumn);
                nameColumn.columnName = "name";
                nameColumn.sqlType = 1;
                nameColumn.nullable = true;
                nameColumn.unique = false;
                SqlColumn sizeColumn = SchemaHelper.addColumn(LocationTables.filesTable, nameColumn);
                sizeColumn.columnName = "size";
                sizeColumn.sqlType = 2;
                sizeColumn.nullable = true;
                sizeColumn.unique = false;
                SqlColumn modifiedColumn = SchemaHelper.addColumn(LocationTables.filesTable, sizeColumn);
                modifiedColumn.columnName = "modified";
                modifiedColumn.sqlType = 2;
                modifiedColumn.nullable = true;
                modifiedColumn.unique = false;
                SqlColumn typeColumn = SchemaHelper.addColumn(LocationTables.filesTable, modifiedColumn);
                typeColumn.columnName = "type";
                typeColumn.sqlType = 1;
                typeColumn.nullable = true;
                typeColumn.unique = false;
                SqlColumn hashColumn = SchemaHelper.addColumn(LocationTables.filesTable, typeColumn);
                hashColumn.columnName = "hash";
                hashColumn.sqlType = 1;
                hashColumn.nullable = true;
                hashColumn.unique = false;
                LocationTables.filesTable.addColumn(hashColumn);
            }
            TableBuilder files = LocationTables.filesTable;
            // The ad tables come from their record classes' own TableModel methods, not from
            // LocationTables.
            TableBuilder ads = FullscreenAd.TableModel();
            TableBuilder adDetails = FullscreenAdDetailsRecord.TableModel();

            // Tables are registered in the order products, files, ads, ad details.
            dataModelCache.registerTable(products);
            dataModelCache.registerTable(files);
            dataModelCache.registerTable(ads);
            dataModelCache.registerTable(adDetails);

            // Files has primary_product_id
            TableRelation rel1 = new TableRelation(files);
            // Two relation objects, one added to each table, name each other as parent and point
            // at the opposite table, both with depth 1. Together they form a two-way link between
            // files and products.
            TableRelation rel2 = new TableRelation(products);
            rel1.linked = true;
            rel2.linked = true;
            rel1.parent = rel2;
            rel2.parent = rel1;

            rel1.relatedTable = products;
            rel2.relatedTable = files;

            rel1.depth = 1;
            rel2.depth = 1;

            files.addRelation(rel1);
            products.addRelation(rel2);

            // Ad details are tied to ads through linkDefault rather than an explicit relation
            // pair.
            adDetails.linkDefault(ads);
        }
        return dataModelCache;
    }

    @Override
    public final int GetExpectedVersion() {
        return 2;
    }

    @Override
    public final void OnResume() {
        // Each resume starts a fresh ad fetch, and its reply goes to no callback.
        this.loadAds(null);
    }

    @Override
    public final void OnSuspend(CancelToken cancelToken) {
    }

    @Override
    public final void SyncClientDatabaseHandleChanged() {
        // Database preparation runs before the base class handles the new handle.
        PrepareDatabaseForFirstUse();
        super.SyncClientDatabaseHandleChanged();
    }

    @Override
    public final boolean performUpgradePostDataManager() {
        return true;
    }

    @Override
    public final boolean performUpgradePreDataManager() {
        // Reads the current version, ignores it and reports success.
        GetCurrentDatabaseVersion();
        return true;
    }
}
