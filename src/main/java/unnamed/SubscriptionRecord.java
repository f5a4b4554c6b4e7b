/*
 * Wraps one subscription row of a library's managed data and answers questions about it: billing
 * fields, dates, status and the books it covers. Column getters read the row directly, while
 * queryBookIds builds a join through the library's mapping table that both Contains and
 * getProducts walk and then dispose. addVariableSubscriptionSelections posts product choices for
 * this subscription to the store API and reports back through a callback.
 */
package unnamed;

import core.otBook.library.otLibrary;

import java.util.ArrayList;

public final class SubscriptionRecord extends ManagedDataObject implements LibraryCollection, SubscriptionInfo {
	public final otLibrary library;
	public static final Cache TABLE_CACHE = new Cache(new ObjectFactory2(12));

	public SubscriptionRecord(long subscriptionId, otLibrary library) {
		super(subscriptionId, TableName(), library.GetManagedDataContext());
		this.library = library;
	}

	/**
	 * Null when the library has no subscription row with this id.
	 */
	public static SubscriptionRecord load(long subscriptionId, otLibrary library) {
		ManagedDataContext context = library != null ? library.GetManagedDataContext() : null;
		// Null is returned, not thrown, when the library or its context is missing or the row is
		// not available.
		return context != null && context.isObjectAvailable(subscriptionId, TableName(), false) ? new SubscriptionRecord(subscriptionId, library) : null;
	}

	public static ObjectList2 forBillingId(long billingId, otLibrary library) {
		ObjectList2 list = new ObjectList2(SubscriptionInfo.class);
		// Scans every subscription the library lists and keeps those whose billing id matches;
		// with no match the list is empty.
		for (SubscriptionInfo subscription : (ArrayList<SubscriptionInfo>) library.getSubscriptions().items) {
			if (subscription.GetBillingId() == billingId) {
				list.addItem(subscription);
			}
		}
		return list;
	}

	public static OtString TableName() {
		return ((TableBuilder) TABLE_CACHE.get()).GetTableName();
	}

	public final void addVariableSubscriptionSelections(IndexedSequence productIds, Callback callback) {
		// Only content type 2 with at least one product id goes to the server; anything else
		// completes the callback at once with 1.
		if ((getContentType() != 2) || (productIds == null) || (productIds.Length() == 0)) {
			callback.invoke(1);
			return;
		}
		long objectId = GetObjectId();
		final String url = UrlBuilder2.buildUrl(new String[]{"www.", "readerapp.example", "/store/br5/app/json/account", "/add_variable_subscription_selections/", String.format("%1$d", new Object[]{objectId})});
		FormBodyBuilder body = new FormBodyBuilder(true);
		body.addStringParam("current", "period");
		String joinedIds = OtString.joinLongs(productIds);
		body.addStringParam(joinedIds, "productIds");
		MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
		request.applyRequest(body);
		// The SubscriptionCallback is handed the joined ids and this object id along with the
		// caller's callback.
		new ApiClient().enqueue(request, new SubscriptionCallback(this, joinedIds, objectId, callback));
	}

	@Override
	public boolean Contains(long bookId) {
		// Walks the rows until one equals bookId. A null cursor or running out of rows means
		// false, and once a cursor is obtained the finally block disposes it on every path.
		DataReader cursor = this.queryBookIds();
		if (cursor == null) {
			if (cursor != null) {
				cursor.Dispose();
			}

			return false;
		}

		try {
			do {
				if (!cursor.hasRow()) {
					return false;
				}
			} while (bookId != cursor.readLong(0));
		} finally {
			cursor.Dispose();
		}

		return true;
	}

	@Override
	public int GetBillPeriod() {
		return (int) this.getInt64AtColumnNamed("billing_period");
	}

	@Override
	public long GetBillingId() {
		return this.getInt64AtColumnNamed("billing_id");
	}

	@Override
	public IndexedSequence GetDocumentProductIds() {
		ObjectList2 ids = new ObjectList2(Long.class);
		OtString productTable = LibraryProduct.TableName();
		// Ids of product rows associated with this subscription are unwrapped into Longs; no
		// associations give an empty list.
		ObjectList associated = this.library.GetAssociatedObjectIds(this, productTable, 0);
		if (associated != null) {
			for (LongValue id : (ArrayList<LongValue>) associated.items) {
				ids.addItem(id.value);
			}
		}
		return ids;
	}

	@Override
	public CalendarDate GetExpires() {
		long timestamp = this.getInt64AtColumnNamed("expire_date");
		return new CalendarDate(timestamp, 1);
	}

	@Override
	public String GetName() {
		OtString name = this.getStringAtColumnNamed("name");
		String value;
		if (name == null) {
			value = null;
		} else {
			value = name.value;
		}
		return value;
	}

	@Override
	public int GetPlatform() {
		return (int) this.getInt64AtColumnNamed("platform");
	}

	@Override
	public CalendarDate GetPurchased() {
		long timestamp = this.getInt64AtColumnNamed("purchase_date");
		return new CalendarDate(timestamp, 1);
	}

	@Override
	public int GetStatus() {
		return (int) this.getInt64AtColumnNamed("status");
	}

	@Override
	public long GetSubscriptionId() {
		return this.getInt64AtColumnNamed("subscription_id");
	}

	@Override
	public OtString GetTableName() {
		return TableName();
	}

	@Override
	public boolean IsValid() {
		int status = this.GetStatus();
		// Statuses 1, 3 and 4 count as valid; any other value, such as 2, does not.
		return status == 1 || status == 3 || status == 4;
	}

	@Override
	public boolean IsWillRenew() {
		return this.getInt64AtColumnNamed("will_renew") != 0L ? true : false;
	}

	public final CalendarDate getSelectionSlotExpiration() {
		long timestamp = this.getInt64AtColumnNamed("selection_slot_expiration");
		return new CalendarDate(timestamp, 1);
	}

	public final int getContentType() {
		return (int) this.getInt64AtColumnNamed("content_type");
	}

	public final DataReader queryBookIds() {
		OtString tableName = TableName();
		OtString productTable = LibraryProduct.TableName();
		otLibrary library = this.library;
		SortSpec mapping = library.GetMappingTableStringsForTables(tableName, productTable);
		OtString productTableName = LibraryProduct.TableName();
		String mappingTable = mapping.name;
		String productColumn = mapping.primarySortColumn;
		String subscriptionColumn = mapping.secondarySortColumn;
		// Selects product rowids mapped to this subscription, keeping rows with user_hidden 0,
		// display_in_library 1, and either store_info_set at least 1 or local_file_info_set 1.
		// Results are sorted by title ignoring case, and the subscription id is bound to the
		// single parameter.
		String query = String.format("        SELECT %1$s.rowid         FROM %2$s             LEFT JOIN %1$s ON %2$s.%3$s = %1$s.rowid         WHERE %1$s.%5$s = 0             AND %1$s.%6$s = 1             AND (%1$s.%7$s >= 1 OR %1$s.%8$s = 1)             AND %9$s = ?         ORDER BY %1$s.%4$s COLLATE NOCASE", new Object[]{productTableName.value, mappingTable, productColumn, "title", "user_hidden", "display_in_library", "store_info_set", "local_file_info_set", subscriptionColumn});
		ManagedDataContext dataContext = library.GetManagedDataContext();
		DatabaseAccessor database;
		if (dataContext == null) {
			database = null;
		} else {
			database = dataContext.database;
		}
		// No managed context or no database gives a null cursor, which callers treat as no books.
		if (database == null) {
			return null;
		}
		return (DataReader) database.prepareQuery(query, ItemList.fromId(this.GetObjectId()));
	}

	@Override
	public ElementList getProducts() {
		ElementList items = new ElementList();
		DataReader cursor = this.queryBookIds();

		try {
			while (cursor != null && cursor.hasRow()) {
				LibraryProduct product = this.library.getDocument(cursor.readLong(0));
				// Missing products and those of book-set kind 3 are skipped; on any throwable the
				// cursor is disposed before the throwable is rethrown.
				if (product == null || product.getBookSetKind() == 3) {
					continue;
				}
				items.add(product);
			}
		} catch (Throwable e) {
			cursor.Dispose();
			throw e;
		}

		if (cursor != null) {
			cursor.Dispose();
		}

		return items;
	}
}
