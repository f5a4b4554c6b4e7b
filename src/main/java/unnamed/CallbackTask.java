/*
 * Packs several unrelated callbacks into one immutable object, using kind to pick the work and
 * value and target to carry the captured long and object. Each interface method switches on kind
 * on its own, so one kind number can mean different work in different methods, and a task must be
 * built with a kind the invoked method expects.
 */
package unnamed;

import quabevio.melvovio.iap.GooglePlayBillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.application.otTelemetry;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CallbackTask implements Callback, PurchasesResponseListener, BiFunction2, VoidAction {

	/**
	 * Selects the branch in each invoke method; values no case matches fall to that method's
	 * default branch.
	 */
	public final int kind;
	public final long value;
	public final Object target;

	public CallbackTask(long value, Object target, int kind) {
		this.kind = kind;
		this.value = value;
		this.target = target;
	}

	@Override
	public void invoke(Object l) {
		// Kind 0 hands the response to analytics with target as a String key; any other kind
		// treats target as the telemetry object.
		switch (this.kind) {
			case 0:
				{	JsonObjectWrapper response = (JsonObjectWrapper) l;
					AnalyticsParam.addLongParam((String) this.target, this.value, response);
					return;
				}
			default:
				{	HttpResponse response0 = (HttpResponse) l;
					otTelemetry.response((otTelemetry) this.target, this.value, response0);
					return;
				}
		}
	}

	public CallbackTask(Object target, long value, int kind) {
		this.kind = kind;
		this.target = target;
		this.value = value;
	}

	@Override
	public void invoke() {
		switch (this.kind) {
			case 3: {
				// Kind 3: value is a book-set id; if the library finds it, the component database
				// file is looked up without creating it (false) under the manager's lock, and its
				// existence is checked.
				BookSetManager tasks = (BookSetManager) this.target;
				long book_set_id = this.value;

				ProductComponents book_set = otLibrary.getInstance().getCollection(book_set_id);
				if (book_set != null) {
					synchronized (tasks.lock) {
						FileEntry2 entry = tasks.getComponentDatabaseFile(book_set, false);
						if (entry != null) {
							entry.exists();
						}
					}

				}
				return;
			}

			default: {
				// Default: applies store info for the single id in value and reports to the
				// CallbackDispatcher whether that id is in the returned set.
				StoreInfoSyncer sync = new StoreInfoSyncer(otLibrary.getInstance());
				long id = this.value;
				ObjectArray array = new ObjectArray(Long.class, new Long[]{ id }, 1, false);
				ObjectSet ok_objects = sync.applyStoreInfo(array, true);
				((CallbackDispatcher) this.target).invoke(ok_objects.set.contains(id));
				return;
			}
		}
	}

	@Override
	public Object invoke(Object c, Object p) {
		DatabaseConnection c2 = (DatabaseConnection) c;
		SqlStatement statement = (SqlStatement) p;

		// Each branch reads only the first row; a null statement or no row yields that branch's
		// fallback.
		switch (this.kind) {
			case 2:
				if (statement != null) {
					SqlStatement trans = statement;
					if (trans.step()) {
						long word_location_id = Sqlite3.sqlite3_column_int64(trans.statementHandle, 0);
						long word_index = Sqlite3.sqlite3_column_int64(trans.statementHandle, 1);
						String anchor_text = Sqlite3.sqlite3_column_text16(trans.statementHandle, 2);
						OtString anchor = new OtString(anchor_text);
						otEPubWordLocation location = new otEPubWordLocation(word_location_id);
						// Offset comes from value and anchor from target; the row supplies the id,
						// word index (column 1) and hash text (column 2).
						location.offset = this.value;
						location.hash = anchor;
						location.objectId = word_index;
						location.anchor = (OtString) this.target;
						return location;
					}
				}
				return null;

			case 4:
				if (statement != null) {
					SqlStatement trans2 = statement;
					if (trans2.step()) {
						// Column 4 must equal value, or FALSE is returned and the target verse
						// location is left unchanged.
						if (Sqlite3.sqlite3_column_int64(trans2.statementHandle, 4) != this.value) {
							return Boolean.FALSE;
						}
						long paragraphid = Sqlite3.sqlite3_column_int64(trans2.statementHandle, 0);
						int int1 = (int) Sqlite3.sqlite3_column_int64(trans2.statementHandle, 1);
						int int2 = (int) Sqlite3.sqlite3_column_int64(trans2.statementHandle, 2);
						int int3 = (int) Sqlite3.sqlite3_column_int64(trans2.statementHandle, 3);

						otVerseLocation verseLocation = (otVerseLocation) this.target;
						verseLocation.setLocation(verseLocation.productId, int1, int2, 0L, int3);
						verseLocation.rowId = paragraphid;
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;

			default: {
				if (statement != null) {
					SqlStatement trans3 = statement;
					if (trans3.step()) {
						// Column 1 goes to the LongValue target and column 0 is returned; with no
						// row, value itself is the result.
						long book_retrieved = Sqlite3.sqlite3_column_int64(trans3.statementHandle, 1);
						((LongValue) this.target).setValue(book_retrieved);
						return Sqlite3.sqlite3_column_int64(trans3.statementHandle, 0);
					}
				}
				return Long.valueOf(this.value);
			}
		}
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult result, List purchases) {
		GooglePlayBillingManager.onSubscriptionExpiryResult((Function1) this.target, this.value, result, purchases);
	}
}
