/*
 * Decides whether a product may be opened and supplies its content key, using license manifests
 * that are loaded through a ManifestLoader and cached by account id. Lookups try the signed-in
 * user's manifest first, then the ones stored under ids -1 and 0, and take the first that matches.
 * Cache reads and replacements run under one shared lock. Each cache replacement posts
 * DRMManifestUpdated after the lock is released. Registration runs a ProductManifestTask, either
 * from seekTo with locally known product ids or on resume when the user's manifest looks expired.
 */
package core.otBook.library.drm;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.tasks.otTask;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.BaseRecord;
import unnamed.Cache;
import unnamed.CalendarDate;
import unnamed.CancelToken;
import unnamed.Callback;
import unnamed.DRMLicenseRecord;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FormBodyBuilder;
import unnamed.FormatUtils;
import unnamed.FunctionDispatcher;
import unnamed.LibraryProduct;
import unnamed.ManifestLoader;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.ProductManifestTask;
import unnamed.ProductStateChecker;
import unnamed.ObjectArray;
import unnamed.ResumeSuspendListener;
import unnamed.SeekableTarget;
import unnamed.StringUtil;
import unnamed.TitleHolder;
import unnamed.TypedMap;
import unnamed.AppServices;
import unnamed.ByteStore2;

public class DRMManager extends BaseRecord implements SeekableTarget, ResumeSuspendListener {

	/**
	 * Holds the shared instance that getInstance returns; the cast there requires the cache to
	 * yield a DRMManager.
	 */
	public final static Cache instanceHolder = new Cache(new FunctionDispatcher(27));

	public static DRMManager getInstance() { return (DRMManager) instanceHolder.get(); }

	public final Object lock = new Object();
	public final ManifestLoader manifestLoader;
	public final MelvoVioAccountManager accountManager;
	public final otNotificationCenter notificationCenter;
	public final otApplication application;
	public final Cache libraryHolder;
	/**
	 * Parsed manifests keyed by account id (the user id, -1 or 0), touched only while holding
	 * lock.
	 */
	public final TypedMap manifestCache;

	/**
	 * The license lookup can load manifests as a side effect, and so may post DRMManifestUpdated
	 * before DRMBlockedAccess.
	 */
	public final void notifyBlockedAccess(LibraryProduct pProduct) {
		findLicense(pProduct.GetObjectId());

		TitleHolder holder = new TitleHolder();
		holder.title = pProduct;
		notificationCenter.PostNotification(this, "DRMBlockedAccess", holder);
	}

	/**
	 * Output goes to a customer folder named after the signed-in user; for user 42 that is
	 * customer_42 under the book data root.
	 */
	public final void registerProducts(ObjectArray productIds, Callback callback) {
		var userId = accountManager.getUserId();
		var requestBody = new FormBodyBuilder(true);
		// A null or empty list adds no registerProductIds field, which is how refreshIfStale calls
		// it.
		if (productIds != null && productIds.length > 0) {
			var ids = OtString.joinLongs(productIds);
			requestBody.addStringParam(ids, "registerProductIds");
		}

		var dataRoot = (FileDirectory) AppServices.getBookData();
		var outFolder = dataRoot.getOrCreateDirectory(3, String.format("customer_%1$d", userId));

		var task = new ProductManifestTask(this, requestBody, userId, outFolder, callback);
		otTask.Run(task);
	}

	/**
	 * Returns the first license entry for navId found in the user, -1 or 0 manifest, or null;
	 * unlike findManifest it ignores offline availability.
	 */
	public final DRMLicenseRecord findLicense(long navId) {
		DRMLicenseRecord checker = null;
		var existingChecker = loadManifest(accountManager.getUserId());
		if (existingChecker != null) {
			checker = existingChecker.findStatusEntry(navId);
		}

		boolean need_anon = (checker == null);
		if (need_anon) {
			var existingChecker2 = loadManifest(-1);
			if (existingChecker2 != null) {
				checker = existingChecker2.findStatusEntry(navId);
			}

			need_anon = (checker == null);
			if (need_anon) {
				var existingChecker3 = loadManifest(0);
				if(existingChecker3 != null)
				{
					checker = existingChecker3.findStatusEntry(navId);
				}
				need_anon = (checker == null);
				if (need_anon) {
					return null;
				}
			}
		}

		return checker;
	}
	
	/**
	 * A manifest that loads but whose isAvailableOffline rejects the product is skipped, and null
	 * means none of the three accepts it.
	 */
	public final ProductStateChecker findManifest(long productId)
	{
				
		ProductStateChecker checker = null;

		// try logged in user version first
		long userId = accountManager.getUserId();
		
		var existingChecker = loadManifest(userId);
		if(existingChecker != null)
		{
			if (existingChecker.isAvailableOffline(productId))
			{
				checker = existingChecker;
			}
		}
		
		// if not available, try the fallback manifests
		boolean needAnon = (checker == null);
		if(needAnon)
		{
			var existingChecker2 = loadManifest(-1);
			if(existingChecker2 != null)
			{
				if (existingChecker2.isAvailableOffline(productId))
				{
					checker = existingChecker2;
				}
			}

			needAnon = (checker == null);
			if(needAnon)
			{
				var existingChecker3 = loadManifest(0);
				if(existingChecker3 != null)
				{
					if (existingChecker3.isAvailableOffline(productId))
					{
						checker = existingChecker3;
					}
				}
				
				needAnon = (checker == null);
				if(needAnon)
				{
					return null;
				}
			}
		}
		
		return checker;

	}

	/**
	 * Null comes back when the product is judged unlicensed, no manifest offers it offline, the
	 * manifest has no entry for it, or the entry has no encoded key.
	 */
	public final ByteStore2 loadContent(long navId) {
		boolean isUnlicensed = isUnlicensed(navId);
		if (isUnlicensed) {
			return null;
		}

		ProductStateChecker checker = findManifest(navId);
		if (checker != null) {
			var statusRecord = checker.findStatusEntry(navId);
			var encodedKey = (statusRecord == null) ? null : statusRecord.encodedKey;
			if (encodedKey != null) {
				return StringUtil.toByteStore(encodedKey);
			}
		}

		return null;

	}

	public final ProductStateChecker loadManifest(long userId) {
		boolean didUpdate = false;
		ProductStateChecker checker;
		synchronized (lock) {
			checker = (ProductStateChecker) manifestCache.getValue(userId);
			// Reloads when nothing is cached or the cached manifest's productId differs from the
			// requested id; a cached manifest with productId 7 under key 7 is returned without
			// calling the loader.
			if(checker == null || checker.productId != userId)
			{
				// keep the cached manifest when reloading fails
				var loadedChecker = manifestLoader.loadManifest(userId);
				if(loadedChecker != null)
				{
					manifestCache.put(userId, loadedChecker);
					didUpdate = true;
					checker = loadedChecker;
				}
			}
			
		}

		// Posted outside the synchronized block, so observers run without holding lock.
		if(didUpdate)
		{
			notificationCenter.PostNotification(this, "DRMManifestUpdated", checker);
		}

		return checker;
	}

	public DRMManager(ManifestLoader manifestLoader, MelvoVioAccountManager accountManager, otNotificationCenter notificationCenter, otApplication application, Cache libraryHolder) {
		this.manifestLoader = manifestLoader;
		this.accountManager = accountManager;
		this.notificationCenter = notificationCenter;
		this.application = application;
		this.libraryHolder = libraryHolder;
		this.manifestCache = new TypedMap(ProductStateChecker.class);

		notificationCenter.Register(this, "ProductInstallComplete");
		this.accountManager.addListener(this);
	}
	
	@Override
	public final void seekTo(long navId) {
		var SUFFIX_OTPUB = ".otpub";
		var SUFFIX_PC_MAC = "_otpub";

		// Bundled ids and ids parsed from file names meet in one set, so an id found both ways is
		// registered once.
		ObjectSet productMetadata = new ObjectSet(new Long[0]);

		// Add bundled products to local metadata
		ObjectArray bundledIds = application.GetBundledProductIds();
		if (bundledIds != null) {
			Iterator bundledIterator = bundledIds.iterator();
			while (bundledIterator.hasNext()) {
				var longValue = (Long) bundledIterator.next();
				productMetadata.add(longValue);
			}
		}

		// Add product ids taken from the names of .otpub entries
		var settingsRootLocal = (FileDirectory) AppServices.getSettings();
		var libraryRootFolder = (settingsRootLocal == null) ? null : settingsRootLocal.listEntries();
		if (libraryRootFolder != null) {
			Iterator entryIterator = libraryRootFolder.iterator();
			while (entryIterator.hasNext()) {
				FileEntry child = (FileEntry) entryIterator.next();
				var entryName = child.GetName();
				var childName = new OtString(entryName);

				var isMelvoVioBook = childName.endsWithText(SUFFIX_OTPUB, false) ||
					childName.endsWithText(SUFFIX_PC_MAC, false);
				if (!isMelvoVioBook) {
					continue;
				}

				// Both suffixes are six characters, so cutting SUFFIX_OTPUB's length strips either
				// one; 1234.otpub becomes 1234 and parses to product id 1234, while a result of
				// zero or less is skipped.
				var safeNavigationIndex = childName.value.length() - SUFFIX_OTPUB.length();
				childName = childName.substring(0, safeNavigationIndex);

				long dotOTPubProductId = FormatUtils.parseLeadingLong(childName.value);
				if (dotOTPubProductId > 0) {
					productMetadata.add(dotOTPubProductId);
				}
			}
		}

		// Copies the set in its iteration order, which a HashSet does not define, so the order of
		// ids sent can vary.
		var resultSet = new ObjectArray(Long.class, productMetadata.set.size());
		int rIndex = 0;
		for (Long metadataRecordId : (HashSet<Long>) productMetadata.set) {
			var wrappedId = Long.valueOf(metadataRecordId);
			resultSet.setElement(rIndex, wrappedId);
			rIndex++;
		}

		registerProducts(resultSet, null);
	}

	/**
	 * Deletes the account-0 folder and its cached manifest, so the next loadManifest(0) goes to
	 * the loader. It is called inside updateManifest's synchronized block, which works because
	 * Java monitors are reentrant.
	 */
	public final void clearCustomerManifest() {
		synchronized (lock) {
			var customerAccountId = 0L;
			var customerDocumentName = ManifestLoader.customerFolderName(customerAccountId);

			var dataRoot = (FileDirectory) AppServices.getBookData();
			var customerBookshelfFolder = dataRoot.getSubdirectory(customerDocumentName);
			if (customerBookshelfFolder != null) {
				FileDirectory.deleteRecursively(customerBookshelfFolder.dir);
			}
			manifestCache.remove(customerAccountId);
		}
	}

	/**
	 * Reloads unconditionally, and returns false with the cache untouched when the loader yields
	 * null. Only a positive user id clears the account-0 manifest first.
	 */
	public final boolean updateManifest(long userId) {
		boolean fetchCompleted = false;

		ProductStateChecker newManifest = null;

		synchronized (lock) {
			newManifest = manifestLoader.loadManifest(userId);
			if (newManifest != null) {
				if (userId > 0) {
					clearCustomerManifest();
				}

				manifestCache.put(userId, newManifest);
				fetchCompleted = true;
			}
		}

		if(fetchCompleted && newManifest != null)
		{
			notificationCenter.PostNotification(this, "DRMManifestUpdated", newManifest);
		}

		return fetchCompleted;
	}

	public final boolean isUnlicensed(long navId)
	{
		boolean isUnlicensed = false;
		var libraryInterface = (otLibrary)libraryHolder.get();
		var openDocument = libraryInterface.getDocument(navId);
		// An open document without a DRM violation counts as status 4 and is accepted below
		// without consulting any manifest.
		int licenseStatus = (openDocument != null && !openDocument.hasDrmViolation()) ? 4 : 0;
		if (licenseStatus == 0)
		{
			var statusCache = findManifest(navId);
			// Status 3 is used when no manifest offers the product offline. For example, with
			// nothing open and no manifest listing navId, the status is 3, the offline search
			// finds nothing, and the result is true.
			licenseStatus = (statusCache != null) ? statusCache.findStatusEntry(navId).status : 3;
		}

		// Statuses 0, 2 and 4 pass straight through as licensed.
		boolean validLicense = (licenseStatus == 0 || licenseStatus == 4 || licenseStatus == 2);
		if (!validLicense) {
			long customerId = accountManager.getUserId();
			long markedId = -1L;

			var userCache = loadManifest(customerId);
			if (userCache != null && userCache.isAvailableOffline(navId)) {
				markedId = userCache.productId;
			} else {
				var anonCache = loadManifest(-1L);
				if (anonCache != null && anonCache.isAvailableOffline(navId)) {
					markedId = 0L;
				} else {
					var defaultCache = loadManifest(0L);
					if (defaultCache != null && defaultCache.isAvailableOffline(navId)) {
						markedId = 0L;
					}
				}
			}

			// markedId above -1 means some manifest offers the product offline, which overrides
			// statuses 1 and 3; any other status not accepted above also yields false.
			isUnlicensed = (markedId > -1) ? false : ((licenseStatus == 1) || (licenseStatus == 3));
		}

		return isUnlicensed;
	}

	public final void refreshIfStale() {
		// Refetch the manifest when it or one of its license entries has expired
		long userId = accountManager.getUserId();
		var latestLibrary = loadManifest(userId);
		if (latestLibrary != null) {
			// The manifest's metadata date works as its own expiry: a date already past marks the
			// manifest stale without checking the entries.
			boolean needsOfflineUpdate = (latestLibrary.metadata != null && latestLibrary.metadata.toUnixSeconds() < new CalendarDate().toUnixSeconds());
			if (!needsOfflineUpdate) {
				Iterator statusIterator = latestLibrary.statusList.items.iterator();
				while (statusIterator.hasNext()) {
					var statusItem = (DRMLicenseRecord) statusIterator.next();
					if (statusItem.expiration == null) {
						// if there's no status cache information, also needs offline update
						needsOfflineUpdate = true;
						break;
					}

					// An entry whose expiration holds no date is ignored, while one expiring
					// exactly now counts as expired because the comparison uses <=.
					var purchaseDate = (CalendarDate) statusItem.expiration.target;
					if (purchaseDate == null) {
						continue;
					}

					var currentDate = new CalendarDate();
					boolean isExpired = purchaseDate.toUnixSeconds() <= currentDate.toUnixSeconds();
					if (isExpired) {
						needsOfflineUpdate = true;
						break;
					}
				}
			}

			if (needsOfflineUpdate) {
				// Ok, queue updated manifest task.
				registerProducts(null, null);
			}
		}
	}

	@Override
	public final void OnResume() {
		refreshIfStale();
	}

	@Override
	public final void OnSuspend(CancelToken token) {
		// No-op
	}
}
