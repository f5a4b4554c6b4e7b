package unnamed;

import android.content.Context;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.math.otMath;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Records reading, image use and subscription cross-references for subscription-licensed documents
 * and posts them to the server on resume and suspend.
 */
public final class SubscriptionSyncManager extends DisposableBase implements MarkerItem, ResumeSuspendListener
{
	// MEMBER VARIABLES =======================================================================================

	public static final LazyValue INSTANCE_LAZY = new LazyValue(new ObjectFactory(29));
	public otLibrary catalog;
	public SqliteDataContext database;
	public AsyncPostCommand asyncPoster;
	public Object monitor;
	public MelvoVioAccountManager accountManager;
	public TypedMap propertyStore;
	public Context context;

	public otLibrary library;

	// counts the words before a location, so read ranges are kept as word indexes
	public AnnotationSearchHelper wordIndexer;

	public int readTimeout;
	public int imageTimeout;

	public static SubscriptionSyncManager getInstance() {
		return (SubscriptionSyncManager) INSTANCE_LAZY.get();
	}

	// PROPERTIES =============================================================================================

	public final CalendarDate getProductBuildDate(long productId)
	{
		long buildStamp = 0;

		Book book = library.getDocumentInfo(productId);
		if (book != null)
		{
			BookMetadata bookInfo = book.getBook();
			if (bookInfo != null) {
				buildStamp = bookInfo.getBuildTimeStamp();
			}
		}

		// A product with no book info gets a build stamp of 0.
		return new CalendarDate(buildStamp, 1);
	}

	// OBJECT CONSTRUCTION ====================================================================================

	@Override
	public final void Dispose(boolean disposing)
	{
		if (!disposing) {
			return;
		}

		// Only an explicit dispose releases the database.
		this.database.Dispose();
	}

	// store a read xref record for the window, keyed by window id

	public final void postSubscriptionUpdate(DocumentReader window, long documentID)
	{
		if (window == null) {
			// The error names "view" although the argument is window.
			throw new otArgumentNullException("view");
		}

		// build subscriptions record data for this user's active subscriptions
		// if document isn't licensed via subscription, no update necessary

		String subscriptions = this.buildSubscriptionsJson(documentID);
		// Owned or non-subscription documents leave no record.
		if (OtString.isNullOrBlank(subscriptions)) {
			return;
		}

		long userId = this.accountManager.getUserId();
		long windowId = window.GetWindowId();

		DatabaseRecord record = new ReadXrefRecord(this.database);
		record.PutInt64("customer", userId);
		record.PutString("subscriptions", subscriptions);
		record.PutInt64("productId", documentID);
		record.PutDate("productBuild", getProductBuildDate(documentID));

		// add the record to property store
		synchronized (this.monitor)
		{
			// The record is only held in the store, keyed by window id, replacing any earlier one
			// for that window; it is not saved here.
			this.propertyStore.put(windowId, record);
		}
	}

	// record image usage and post to server

	public final ImageUsageRecord saveImageUsage(long documentID, long width, long height, String idref)
	{
		if (OtString.isNullOrBlank(idref)) {
			throw new otArgumentNullException("idref");
		}

		// build subscriptions record data for this user's active subscriptions
		// if document isn't licensed via subscription, no update necessary

		String subscriptions = this.buildSubscriptionsJson(documentID);
		if (OtString.isNullOrBlank(subscriptions)) {
			return null;
		}

		long userId = this.accountManager.getUserId();

		// Saving and queuing happen under the monitor so they do not interleave with range
		// updates.
		synchronized (this.monitor)
		{
			ImageUsageRecord record = new ImageUsageRecord(this.database);
			record.PutInt64("customer", userId);
			record.PutInt64("productId", documentID);
			record.PutDate("productBuild", getProductBuildDate(documentID));
			record.PutString("subscriptions", subscriptions);
			record.PutString("idref", idref);
			record.PutInt64("width", width);
			record.PutInt64("height", height);

			// A failed save returns null and queues nothing.
			if (record.Save())
			{
				long objectId = record.GetObjectId();

				// asynchronously send the data to the server
				this.asyncPoster.PostAsync(objectId, new ScriptTask(5));
				return record;
			}
		}

		return null;
	}

	// post all of the unposted records of a table
	public final void postRecordsByQuery(String tableName, BiFunction2 referenceFactory,
			CancelToken cancel)
	{
		// Cancellation is also checked per row, so posting can stop partway; rows left unposted
		// are picked up by the next sync.
		if (cancel.cancelled.get()) {
			return; // operation cancelled
		}

		String whereClause = String.format("NOT %1$s", "posted");
		EmptyObjectList values = EmptyObjectList.EMPTY;
		SqliteDataContext source = this.database;

		// row ids of the unposted records
		Iterator rowIds = source.Query(tableName, whereClause, values).iterator();

		while (rowIds.hasNext())
		{
			long rowId = (Long) rowIds.next();

			// break loop if 'cancel' is set
			if (cancel.cancelled.get()) {
				break;
			}

			asyncPoster.PostAsync(rowId, referenceFactory);
		}
	}

	// extends a recent open read range of the window that overlaps the given range,
	// or completes the window's other open ranges and creates a new one
	public final ReadRangesRecord findOrCreateReadRange(long productId, long customerId, long windowId, long startPage, long endPage)
	{
		// if document isn't licensed via subscription, no update necessary

		String subscriptions = this.buildSubscriptionsJson(productId);
		if (OtString.isNullOrBlank(subscriptions)) {
			return null;
		}

		// open read ranges of this customer, window and product that overlap
		// or adjoin the given range and date from the last 2 hours
		String whereClause = String.format(
				"        NOT %1$s            /* completed          */         AND %2$s = ?        /* customerId         */         AND %3$s = ?        /* windowId           */         AND %4$s = ?        /* productId          */         AND %5$s <= ? + 1   /* start <= packedEnd */         AND %6$s >= ? - 1   /* end >= packedStart */         AND %7$s >= datetime('now', '-2 hours')",
				"completed",
				"customer",
				"windowId",
				"productId",
				"start",
				"end",
				"date"
		);

		synchronized (this.monitor)
		{
			SavepointTransaction transaction = this.database.BeginTransaction();

			ReadRangesRecord current = null;
			try
			{
			// Order must match the placeholders: customer, window, product, then endPage for the
			// start test and startPage for the end test.
			Object[] args = { customerId, windowId, productId, endPage, startPage };
			EmptyObjectList values = new EmptyObjectList(Object.class, args);
			SqliteDataContext source = this.database;
			LazyValue defaultFactory = ReadRangesRecord.factory;
			// Newest matching range wins.
			String orderClause = String.format("%1$s DESC", "date");

			current = (ReadRangesRecord) source.Query("rowid", "read_ranges", whereClause, values, orderClause, new ScriptTask(3));

			boolean commit = true;

			if (current != null)
			{
				// set range to unposted and widen it
				current.PutBool("posted", false);
				current.PutInt64("start", otMath.min(startPage, current.GetInt64("start")));
				current.PutInt64("end", otMath.max(endPage, current.GetInt64("end")));
			}

			// otherwise complete the window's other open ranges and create a new one
			else
			{
				String openClause = String.format("NOT %1$s AND NOT %2$s AND %3$s = ?", "completed", "posted", "windowId");
				Object[] windowArgs = { windowId };
				values = new EmptyObjectList(Object.class, windowArgs);

				Iterator openRanges = this.database.Query("read_ranges", openClause, values).iterator();

				// post each open range, then mark it completed
				while (openRanges.hasNext())
				{
					long rowId = (Long) openRanges.next();
					// Each old range is queued for posting before it is marked completed.
					asyncPoster.PostAsync(rowId, new ScriptTask(4));

					ReadRangesRecord range = new ReadRangesRecord(rowId, this.database);
					range.PutBool("completed", true);

					// save the completed status of the read range, otherwise do not commit
					commit = commit & range.Save();
				}

				current = new ReadRangesRecord(this.database);
				current.PutInt64("customer", customerId);
				current.PutString("subscriptions", subscriptions);
				current.PutInt64("windowId", windowId);
				current.PutInt64("productId", productId);
				current.PutDate("productBuild", getProductBuildDate(productId));
				current.PutInt64("start", startPage);
				current.PutInt64("end", endPage);
			}

			// Disposing the transaction without commit is what discards the changes on failure.
			if (current.Save() & commit)
			{
				transaction.commit();
				return current;
			}
			}
			finally {
				if (transaction != null) {
					transaction.Dispose();
				}
			}
		}

		return null;
	}

	// post all unposted read ranges, image usages and read xrefs

	public final void syncAll(CancelToken cancel)
	{
		// A null token is replaced by CancelToken.INSTANCE.
		if (cancel == null) {
			cancel = CancelToken.INSTANCE;
		}

		LazyValue readRangeFactory = ReadRangesRecord.factory;
		// Tables are posted in this fixed order; a cancel stops the remaining ones too, since each
		// call checks the token first.
		this.postRecordsByQuery("read_ranges", new ScriptTask(0), cancel);

		LazyValue imageUsageFactory = ImageUsageRecord.imageUsageCache;
		this.postRecordsByQuery("image_usage", new ScriptTask(1), cancel);

		LazyValue readXrefFactory = ReadXrefRecord.factory;
		this.postRecordsByQuery("read_xrefs", new ScriptTask(2), cancel);
	}

	// JSON array of the active subscriptions that contain the document,
	// or null if the product is owned or no subscription contains it
	public final String buildSubscriptionsJson(long documentID)
	{
		otLibrary catalog = this.catalog;
		LibraryProduct product = catalog.getDocument(documentID);

		if (product != null)
		{
			// An owned product needs no subscription record even if a subscription also contains
			// it.
			if (product.ownsProduct()) {
				return null;
			}
		}

		//--------------------------------------------------------------------------------------------------------
		// get a list of active subscriptions that contain this product, in this library
		//--------------------------------------------------------------------------------------------------------
		ObjectList2 subs = catalog.getSubscriptions();
		ObjectList2 list = new ObjectList2(SubscriptionInfo.class);

		for (SubscriptionInfo sub : (ArrayList<SubscriptionInfo>) subs.items)
		{
			if (sub != null)
			{
				if (sub.Contains(documentID)) {
					list.addItem(sub);
				}
			}
		}

		//--------------------------------------------------------------------------------------------------------
		// build JSON array of subscription info
		//--------------------------------------------------------------------------------------------------------

		JsonArrayList items = new JsonArrayList();

		for (SubscriptionInfo sub : (ArrayList<SubscriptionInfo>) list.items)
		{
			if (sub == null) {
				continue;
			}

			JsonObjectWrapper item = new JsonObjectWrapper();
			item.putLong(sub.GetUniqueId(), "id");
			item.putLong(sub.GetBillingId(), "billing_id");
			item.putLong(sub.GetSubscriptionId(), "subscription_product_id");
			item.putValue("purchased", JsonScalarValue.parseDate(sub.GetPurchased()));

			// get platform name
			String platform;

			switch (sub.GetPlatform())
			{
				// Platform codes map to names; any other value is sent as "unknown".
				case 1: { platform = "apple"; } break;
				case 2: { platform = "google"; } break;
				case 3: { platform = "microsoft"; } break;
				case 4: { platform = "melvovio"; } break;
				default: { platform = "unknown"; } break;
			}

			item.putString("platform", platform);
			items.addValue(item);
		}

		// write content as JSON string parameter
		String subscriptions = null;

		// An empty array becomes null, which callers treat as not subscription-licensed.
		if (items.array.length() > 0)
		{
			subscriptions = items.array.toString();
		}

		return subscriptions;
	}

	@Override
	public final void OnResume() {
		// Resume runs the full sync with the default token, which this class never sets.
		this.syncAll(CancelToken.INSTANCE);
	}

	@Override
	public final void OnSuspend(CancelToken cancel) {
		this.syncAll(cancel);
	}
}
