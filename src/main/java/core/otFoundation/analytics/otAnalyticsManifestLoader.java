/*
 * Loads analytics manifests, either today's manifest or a set covering a date range, into
 * IAnalyticsManifest objects. Today's manifest is read first from a year-month-day .json file in
 * the temporary analytics_manifests folder; if parsing it does not leave the manifest initialized,
 * it is fetched from the server, cached to that file and parsed. Range requests go to the server
 * unless the range starts today, and each loaded manifest is pushed onto the caller's queue.
 * Server replies come back through the static dispatch methods, and every completion action runs
 * once the work ends, whether it succeeded or not.
 */
package core.otFoundation.analytics;

import unnamed.AbstractFile;
import unnamed.ApiClient;
import unnamed.AppServices;
import unnamed.CalendarDate;
import unnamed.ComparableObject;
import unnamed.DatabaseStore;
import unnamed.FbExtension;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileEntry2;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.HttpResponse;
import unnamed.JsonArrayList;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.LinkedQueue;
import unnamed.DispatchRunnable;
import unnamed.ObjectArray;
import unnamed.OtString;
import unnamed.StringUtil;
import unnamed.TaggedTarget;
import unnamed.VoidAction;

public class otAnalyticsManifestLoader extends ComparableObject implements IAnalyticsManifestLoader {

	//region Variables
	private Object _writeLock = new Object();
	/**
	 * Holds an ApiClient wrapping the client given to the constructor; it is cast back to
	 * ApiClient at every enqueue.
	 */
	private FbExtension _httpClient;
	//endregion

	//region Static Methods
	// Entry points used by the callback classes.
	public static void dispatchManifestRangeLoaded(otAnalyticsManifest loaded, LinkedQueue manifests, VoidAction completion) {
		handleManifestRangeLoaded(loaded, manifests, completion);
	}

	public static void dispatchManifestRangeResponse(otAnalyticsManifestLoader loader, LinkedQueue manifests, VoidAction onCompletion, HttpResponse result) {
		loader.handleManifestRangeResponse(manifests, onCompletion, result);
	}

	public static void dispatchTodaysManifestResponse(otAnalyticsManifestLoader loader, IAnalyticsManifest manifest, VoidAction onCompletion, HttpResponse httpResponse) {
		loader.handleTodaysManifestResponse(manifest, onCompletion, httpResponse);
	}

	private static void handleManifestRangeLoaded(otAnalyticsManifest loaded, final LinkedQueue manifests, final VoidAction completion) {

		// Only a manifest whose parse succeeded reaches the queue, but the completion runs either
		// way.
		if (loaded.IsInitialized()) {
			manifests.push(loaded);
		}

		if (null != completion) {
			completion.invoke();
		}
	}
	//endregion

	//region IAnalyticsManifestLoader implementation
	//region Methods
	public void LoadManifestFromFile(IAnalyticsManifest manifest, String fileName) {
		// Shares _writeLock with the code that writes today's file, so reading the cache never
		// overlaps writing it.
		synchronized (_writeLock) {
			AbstractFile manifestFile = AbstractFile.CreateInstance();

			try {
				FileDirectory analyticsDirectory = ((FileDirectory)AppServices.getAppData().GetTemporaryFolder()).getOrCreateDirectory(3, "analytics_manifests");
				DatabaseStore analyticsFile;
				// On a miss the manifest is left untouched, so a caller that reset it to
				// uninitialized can detect the miss through IsInitialized.
				if (null != (analyticsFile = analyticsDirectory.getFile(fileName))) {
					manifestFile.SetFileReference(analyticsFile);
					manifest.ParseJsonManifest(manifestFile.FileContentsAsUTF8().buffer.toString());
				} else {
					ObjectArray dirFiles = analyticsDirectory.listEntries();
					if (null != dirFiles) {
						for (int i = 0; i < dirFiles.length; i++) {
							FileEntry f = (FileEntry) dirFiles.elements[i];
							f.exists();
						}
					}
				}
			} finally {
				if (null != manifestFile) {
					manifestFile.Dispose();
				}
			}
		}
	}

	@Override
	public void LoadManifestRange(final LinkedQueue manifests, CalendarDate from, CalendarDate to, VoidAction onCompletion) {
		String dateFormat = "yyyy-MM-dd";
		// Only the start date is compared, as year-month-day text; a range starting today is
		// served by today's manifest alone and the end date is never sent.
		if (0 == StringUtil.compareStrings(from.formatWith(dateFormat), CalendarDate.now().formatWith(dateFormat))) {
			otAnalyticsManifest diskManifest = new otAnalyticsManifest();
			// Passes the fresh manifest, the queue and the completion, the same arguments
			// dispatchManifestRangeLoaded takes.
			LoadTodaysManifest(diskManifest, new DispatchRunnable(diskManifest, 5, manifests, onCompletion));
			return;
		}

		// Ask the server for the range
		MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.GET, otAnalyticsUrlManager.EventManifestDateRange(from, to), 0);
		((ApiClient) _httpClient).enqueue(request, new DispatchRunnable(this, 6, manifests, onCompletion));
	}

	private void handleManifestRangeResponse(final LinkedQueue manifests, VoidAction onCompletion, final HttpResponse result) {
		if (result.isSuccess()) {
			ParseManifestIntoQueue(result.getJson(), manifests);
		}
		// Runs even when the request failed, leaving the queue unchanged.
		if (null != onCompletion) { onCompletion.invoke(); }
	}

	@Override
	public void LoadTodaysManifest(IAnalyticsManifest manifest, VoidAction onCompletion) {
		// ParseJsonManifest sets the flag only after a full parse, so clearing it first makes a
		// missing or malformed cached file send the request below.
		manifest.SetInitialized(false); // make sure we aren't doing calls because we're pre-initialized
		final OtString fileName = OtString.format("%1$s.json", CalendarDate.now().formatWith("yyyy-MM-dd"));
		LoadManifestFromFile(manifest, fileName.value);
		if (!manifest.IsInitialized()) {
			MelvoVioAuthHeaders req = new MelvoVioAuthHeaders(HttpMethod.GET, otAnalyticsUrlManager.EventManifest(), 0);
			((ApiClient) _httpClient).enqueue(req, new DispatchRunnable(this, 7, manifest, onCompletion));
		} else if (null != onCompletion) {
			// The cache hit completes synchronously, before this method returns.
			onCompletion.invoke();
		}
	}

	private void handleTodaysManifestResponse(final IAnalyticsManifest manifest, final VoidAction onCompletion, final HttpResponse httpResponse) {

		// On failure nothing is written or parsed and the manifest keeps whatever state it had.
		if (httpResponse.isSuccess()) {
			String s = httpResponse.readString();
			// The raw body is written before it is parsed, so even a body that fails to parse is
			// cached and will be read again on the next load of today's manifest.
			synchronized (_writeLock) {
				AbstractFile manifestFile = AbstractFile.CreateInstance();

				try {
					FileDirectory manifestFolder = ((FileDirectory)AppServices.getAppData().GetTemporaryFolder()).getOrCreateDirectory(3, "analytics_manifests");
					if (null != manifestFolder) {
						FileEntry2 analyticsFile = manifestFolder.openFile(2, OtString.format("%1$s.json", CalendarDate.now().formatWith("yyyy-MM-dd")).value);
						if (null != analyticsFile) {
							manifestFile.Open(analyticsFile, 1);
							manifestFile.otWriteStringAsUTF8(s);
						}
					}
				} finally {
					if (null != manifestFile) {
						manifestFile.Dispose();
					}
				}
			}
			// Parsing happens outside the lock because the manifest guards itself with its own
			// lock.
			manifest.ParseJsonManifest(s);
		}

		if (null != onCompletion) { onCompletion.invoke(); }
	}
	//endregion
	//endregion

	//region Constructors
	public otAnalyticsManifestLoader(TaggedTarget httpClient) {
		super();
		_httpClient = new ApiClient(httpClient);
	}
	//endregion

	//region functions
	public void ParseManifestIntoQueue(JsonValueNode root, LinkedQueue queue)
	{
		// Get the JSON into an object
		final JsonObjectWrapper node = asType(root, JsonObjectWrapper.class);
		
		// A root that is not an object, or has no manifests array, leaves the queue unchanged.
		if (null != node) {
			JsonArrayList manifests = node.getArray("manifests");
			if (null != manifests) {
				for (int i = 0; i < manifests.array.length(); ++i) {
					IAnalyticsManifest m = new otAnalyticsManifest();
					JsonObjectWrapper manifest = manifests.getObjectAt(i);
					// Each entry is turned back into text and parsed into its own manifest, which
					// is pushed whether or not the parse initialized it.
					m.ParseJsonManifest(manifest.json.toString());
					queue.push(m);
				}
			}
		}
	}
	//endregion
}
