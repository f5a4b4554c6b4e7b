/*
 * Registers the device's installed products with the store from a background task, either at once
 * or only when setting 1232 has changed since the copy saved under 1291. Installed, available,
 * in-manifest library documents are split by document type into book-set IDs and other IDs. The
 * other IDs are sent for registration, and the book-set IDs are carried along in a
 * CallbackAdapter2.
 */
package quabevio.melvovio.fragments.updatedfirstrun;

import android.os.AsyncTask;

import androidx.annotation.WorkerThread;

import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.util.DrmUtil;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoreSettings;
import unnamed.VoidAction;
import unnamed.SettingsManager;
import unnamed.LongValue;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.ObjectSet;
import unnamed.ObjectArray;
import unnamed.TaskResultHandler;
import unnamed.DrmItemState;
import unnamed.StoreManager;
import unnamed.LibraryDispatcher;
import unnamed.LibraryProduct;
import unnamed.OtString;
import unnamed.CallbackAdapter2;

/**
 * Registers the products installed on the device.
 */
public class RegisterProductsTask extends AsyncTask<Boolean, Void, Void> {

	/**
	 * Register products
	 *
	 * @param params false, check tovl and register if newer
	 *               true, force register
	 */
	@Override
	public Void doInBackground(Boolean... params) {

		// params[0] must be supplied and non-null, since it is unboxed here.
		if (params[0]) {//force update
			registerInstalledProductsAsync();
		} else {//check the manifest and register if something changed
			CoreSettings coreSettings = SettingsManager.getInstance();
			OtString tovl = coreSettings.readString(1232, null);

			// A missing or empty value, or one starting with '0', leaves nothing to compare, so
			// nothing is registered.
			if (tovl != null && tovl.value.length() != 0 && tovl.charAtIndex(0) != '0') {//check that field
				OtString tovlTemp = coreSettings.readString(1291, null);
				// Compared ignoring case with the value from the last registration; no saved value
				// counts as changed.
				if (tovlTemp == null || !tovl.equalsIgnoreCase(tovlTemp)) {
					registerInstalledProductsAsync();
					// Saved once registration has been started, whatever its outcome, so later
					// runs skip registration until 1232 changes.
					coreSettings.saveString(1291, tovl, false);
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void aVoid) {
	}

	/**
	 * Returns null for null input, otherwise the object IDs of available, in-manifest items in
	 * list order, possibly empty.
	 */
	private static List<Long> DRMFilter(ObjectList items) {
		if (items != null) {
			List<Long> drmIDs = new ArrayList<>(items.items.size());
			for (LibraryProduct item : (ArrayList<LibraryProduct>) items.items) {
				if (item.isAvailable() && DrmUtil.inManifest(item)) {
					drmIDs.add(new LongValue(item.GetObjectId()).value);
				}
			}
			return drmIDs;
		}
		return null;
	}

	public static void runNonBookSetCallback(VoidAction function0, ObjectSet it) {

		function0.invoke();
	}

	public static void onInstalledProductsRegistered() {

	}

	public static void registerBookSetIdsFor(ArrayList arrayList, VoidAction nonBookSetError) {
		registerBookSetIds(arrayList, nonBookSetError);
	}

	public static void onBookSetIdsRegistered(Boolean bool) {

	}

	private static Boolean isInstalledProduct(LibraryProduct item) {
		DrmItemState state = new DrmItemState(item);
		return item.isVisibleInLibrary() && state.getAvailability() != 2;
	}

	/**
	 * @param callback where to go next
	 */
	private static void registerBookSetIds(List<Long> IDs, final VoidAction callback) {

		for (final Long bookSetID : IDs) {
			// The order map is keyed by the ID as a decimal string; IDs without an order ID get no
			// validation request.
			final String orderID = (String) GooglePlayBillingManager.INSTANCE.getProductIdToOrderIdMap().get(String.valueOf(bookSetID.longValue()));
			if (orderID != null) {
				StoreManager.getInstance().requestProductValidation(bookSetID, orderID, new LibraryDispatcher(20));
			}
		}
		// Invoked once after the loop, even when no request was made.
		callback.invoke();
	}

	public static void registerInstalledProducts(final VoidAction callback) {

		//build a list of what is installed
		otLibrary library = otLibrary.getInstance();
		ObjectList items = library.getSortedDocuments();

		ElementList installedProducts = new ElementList();
		for (LibraryProduct item : (ArrayList<LibraryProduct>) items.items) {
			if (item != null && isInstalledProduct(item)) {
				installedProducts.add(item);
			}
		}

		List<Long> IDs = DRMFilter(installedProducts);
		final ArrayList<Long> nonBookSetIDs = new ArrayList<>();
		final ArrayList<Long> bookSetIDs = new ArrayList<>();
		// With no qualifying IDs the callback runs right away and no store request is made.
		if (IDs != null && IDs.size() > 0) {
			final int size = IDs.size();
			for (int i = 0; i < size; i++) {
				final otLibrary library2 = otLibrary.getInstance();
				final long productID = IDs.get(i).longValue();
				LibraryProduct product = library2.getDocument(productID);

				if (product != null) { //even though its from the database it might be deleted - better be mindful

					// Types 3, 4 and 5 count as book sets; every other type goes to the
					// non-book-set list.
					if ((product.getDocumentType() == 3 || product.getDocumentType() == 4 || product.getDocumentType() == 5)) {
						bookSetIDs.add(IDs.get(i));
					} else {
						nonBookSetIDs.add(IDs.get(i));
					}

				}
			}
			// Sent even when nonBookSetIDs is empty; the book-set IDs travel with the caller's
			// callback inside the adapter.
			registerNonBookSetIds(nonBookSetIDs, new CallbackAdapter2(bookSetIDs, callback, 29));
		} else {
			callback.invoke();
		}
	}

	@WorkerThread
	public static void registerInstalledProductsAsync() {
		registerInstalledProducts(new LibraryDispatcher(19));
	}

	/**
	 * @param callback what we return to
	 */
	private static void registerNonBookSetIds(List<Long> IDs, VoidAction callback) {
		// Copies the IDs, in order, into a Long-typed ObjectArray for the store request.
		ObjectArray trueIDs = new ObjectArray(Long.class, IDs.size());
		for (int i = 0, sz = IDs.size(); i < sz; i++) {
			trueIDs.setElement(i, IDs.get(i));
		}
		StoreManager.getInstance().requestProductRegistration(trueIDs, null, new TaskResultHandler(callback, 0));
	}
}
