package core.otFoundation.analytics;

import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

import unnamed.AppLifecycleObserver;
import unnamed.AppServices;
import unnamed.AnalyticsCallback;
import unnamed.ApiClient;
import unnamed.Cache;
import unnamed.CalendarDate;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ConsentManager;
import unnamed.ContextFactory;
import unnamed.ServiceConnector;
import unnamed.StorageFolder;
import unnamed.DatabaseConnection;
import unnamed.DispatchAction;
import unnamed.FbExtension;
import unnamed.FileDirectory;
import unnamed.FileEntry2;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.HttpResponse;
import unnamed.IndexedSequence;
import unnamed.JsonBody;
import unnamed.JsonObjectWrapper;
import unnamed.JsonScalarValue;
import unnamed.LongArrayList;
import unnamed.MultiplexAdapter;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.ReferenceMarker;
import unnamed.ResumeSuspendListener;
import unnamed.SavepointTransaction;
import unnamed.StringUtil;
import unnamed.TextRunIterable;
import unnamed.TrustChangeListener;
import unnamed.Callback;

public class otAnalyticsManager  extends ComparableObject implements IAnalyticsManager, ResumeSuspendListener, TrustChangeListener {

	//region Constants
	public static final String TRUST_SERVICE = "melvovio_analytics";

	public static final int MAX_EVENTS_PER_SESSION = 30;

	public static final int DAYS_BEFORE_EXPERIMENT_REFRESH = 4;

	private static final String EXPERIMENT_CONTEXT = "experiment";
	//endregion

	private Object _lock = new Object();

	//region IAnalyticsManager
	@Override
	public void LogEvent(String context, String event, boolean flush, AnalyticsParam... params)
	{
		LogEvent(context, event, flush, new ObjectArray(AnalyticsParam.class, params));
	}

	@Override
	public void LogEvent(String context, String event, AnalyticsParam... params)
	{
		LogEvent(context, event, false, new ObjectArray(AnalyticsParam.class, params));
	}

	/**
	 * This is the designated entry point for logging an event into the Analytics system.
	 */
	@Override
	public void LogEvent(String context, String event, boolean flush)
	{
		LogEvent(context, event, flush, (IndexedSequence) null);
	}

	@Override
	public void LogEvent(String context, String event, IndexedSequence keyVals)
	{
		LogEvent(context, event, false, keyVals);
	}

	@Override
	public void LogEvent(String context, String event)
	{
		LogEvent(context, event, false);
	}
	//endregion

	//region Variables
	private ContextFactory _contextFactory;
	private DatabaseConnection _context;
	private  ReferenceMarker _trustManager;

	private  IAnalyticsManifest _analyticsManifest;
	private  IAnalyticsBatchCreator _batchCreator;
	private FbExtension _httpClient;
	private int _isTrusted;
	private int _currentLoggingEvents;

	static Cache sInstance = new Cache(new MultiplexAdapter(23));
	//endregion

	//region Static Methods
	public static otAnalyticsManager Instance()
	{
		return (otAnalyticsManager) sInstance.get();
	}

	/**
	 * Builds a new default instance of the Analytics manager.
	 */
	public static otAnalyticsManager createDefaultInstance() {
		return buildDefaultInstance();
	}

	// Entry points used by the callback classes.
	public static void dispatchSetExperimentVariantResult(otAnalyticsManager manager, int experimentId, long customerId, Callback completionBlock, HttpResponse response) {
		manager.handleSetExperimentVariantResult(experimentId, customerId, completionBlock, response);
	}

	public static void dispatchGetExperimentVariantResult(otAnalyticsManager manager, int experimentId, long customerId, Callback callback, Integer responseVariantId) {
		manager.handleGetExperimentVariantResult(experimentId, customerId, callback, responseVariantId);
	}

	public static void dispatchGetExperimentVariantFromServerResult(otAnalyticsManager manager, int experimentId, Callback callback, HttpResponse response) {
		manager.handleGetExperimentVariantFromServerResult(experimentId, callback, response);
	}
	//endregion

	//region Methods
	@Override
	public void LogEvent(final String context, final String event, final boolean flush, final IndexedSequence keyVals)
	{
		// Events are stored only while the consent status for TRUST_SERVICE is not 1, so a status
		// of 1 drops the event entirely, including any flush it asked for.
		synchronized (_lock) {
			if (_isTrusted != 1) {
				// The event row is saved and committed before any batch is triggered, so a batch
				// run started below can already see it.
				final SavepointTransaction transaction = _context.BeginTransaction();
				try {
					final otAnalyticsEvent analyticsEvent = new otAnalyticsEvent(_context);
					analyticsEvent.SetEventContext(context);
					analyticsEvent.SetEventName(event);
					analyticsEvent.SetEventParams(keyVals);
					analyticsEvent.Save();
					transaction.commit();
				} finally {
					if (transaction != null) transaction.Dispose();
				}
				// Behavior flag 2 marks events that are logged to the server
				if (null != _analyticsManifest && _analyticsManifest.IsInitialized()
						&& (_analyticsManifest.GetEventBehavior(context, event) & 2) == 2) {
					// Only events the manifest marks with the log flag count toward a batch. With
					// a batch size of 10, the tenth such event, or any flushed one, resets the
					// counter and starts processing.
					_currentLoggingEvents += 1;
					if (_currentLoggingEvents >= _batchCreator.GetMaxEventsPerBatch() || flush) {
						_currentLoggingEvents = 0;
						_batchCreator.ProcessBatchesAsync(flush);
					}
				}
			}
		}
	}

	/**
	 * All six dependencies are required and each null throws otArgumentNullException. The
	 * constructor opens its own session, which the logging and result handlers use for their
	 * transactions.
	 */
	public otAnalyticsManager(ContextFactory context, ReferenceMarker trust, IAnalyticsManifestLoader manifestLoader, IAnalyticsManifest analyticsManifest, IAnalyticsBatchCreator batchCreator, FbExtension httpClient)
	{
		super();

		if (null == context) { throw new otArgumentNullException("contextFactory"); }
		if (null == trust) { throw new otArgumentNullException("trustManager"); }
		if (null == manifestLoader) { throw new otArgumentNullException("manifestLoader"); }
		if (null == analyticsManifest) { throw new otArgumentNullException("manifest"); }
		if (null == batchCreator) { throw new otArgumentNullException("batchCreator"); }
		if (null == httpClient) { throw new otArgumentNullException("httpClient"); }

		_contextFactory = context;
		_context = ((ServiceConnector) context).openSession();
		_trustManager = trust;
		_analyticsManifest = analyticsManifest;
		_batchCreator = batchCreator;
		_httpClient = httpClient;

		// Load today's manifest from disk or the server.
		manifestLoader.LoadTodaysManifest(analyticsManifest, null);

		// The consent status is read once here and refreshed only through OnTrustChanged.
		_isTrusted = ((ConsentManager) _trustManager).getConsentStatus(TRUST_SERVICE);
		_currentLoggingEvents = 0;
	}

	/**
	 * The entity is looked up by experiment and customer, and the first match is used. When there
	 * is no match, a new entity is saved, so a call always returns an entity and may leave a new
	 * row behind.
	 */
	public otAnalyticsExperimentEntity CreateExperimentEntityFromDatabase(int experimentId, long customerId) {
		DatabaseConnection dbConn = _context;
		try {
			otAnalyticsExperimentEntity result = null;
			final SavepointTransaction transaction = dbConn.BeginTransaction();

			try {
				// The experiment id is widened to long to match the customer id argument.
				TextRunIterable experimentEntityIds = dbConn.Query(otAnalyticsExperimentEntity.TableName(), String.format("%1$s = ? AND %2$s = ?",
						"experimentId", "customerId"),
						new ObjectArray(Object.class, new Object[] { (long) experimentId, customerId })
				);

				if (((LongArrayList) experimentEntityIds).size > 0) {
					result = new otAnalyticsExperimentEntity(((LongArrayList) experimentEntityIds).values[0], dbConn);
				} else {
					result = new otAnalyticsExperimentEntity(experimentId, customerId, dbConn);
					result.Save();
				}
				transaction.commit();
			} finally {
				if (transaction != null) transaction.Dispose();
			}
			return result;

		} catch (otException e) {
			// An otException is rethrown as a NullPointerException
			throw null;
		}
	}

	/**
	 * The file must exist or be creatable, otherwise otArgumentNullException is thrown. The
	 * listener is registered on the main thread, while OnResume runs at once on the calling
	 * thread.
	 */
	private static otAnalyticsManager buildDefaultInstance()
	{
		final StorageFolder networkAppData = (StorageFolder) AppServices.networkSlot.get();
		final FileEntry2 file = ((FileDirectory) networkAppData).openFile(3, "otAnalytics_v1.sqlite");
		final ServiceConnector context = new ServiceConnector();
		context.factory = otAnalyticsContext.Factory;
		if (null == file) { throw new otArgumentNullException("file"); }
		context.key = file;
		final HttpClient httpClient = new HttpClient();
		final otAnalyticsManifestLoader manifestLoader = new otAnalyticsManifestLoader(httpClient);
		final otAnalyticsReporter reporter = new otAnalyticsReporter(context, httpClient);

		final otAnalyticsBatchCreator bc = new otAnalyticsBatchCreator(context, reporter, manifestLoader);
		final otAnalyticsManifest manifest = new otAnalyticsManifest();
		final ApiClient apiClient = new ApiClient(httpClient);
		final otAnalyticsManager result = new otAnalyticsManager(context, ConsentManager.getInstance(), manifestLoader, manifest, bc, apiClient);

		IoC.Graph().ThreadDelegate().runInMainThread(new Runnable() {
			@Override
			public void run() {
				AppLifecycleObserver.getInstance().addListener(result);
			}
		});

		// This starts the batch creator without waiting for the listener registration queued
		// above.
		result.OnResume();
		return result;
	}

	/**
	 * Forces the variant of an experiment locally, so that later server assignments do not replace it.
	 *
	 * @param experimentId The id of the experiment to alter
	 * @param variantId The id of the Variant to assign
	 */
	public void ForceVariantLocally(int experimentId, int variantId)  {
		long currentUserId = MelvoVioAccountManager.getInstance().getUserId();
		final DatabaseConnection dbConn = _context;
		final SavepointTransaction transaction = dbConn.BeginTransaction();

		try {
			// A missing entity is created first, so forcing also works for experiments that were
			// never fetched.
			otAnalyticsExperimentEntity entity = CreateExperimentEntityFromDatabase(experimentId, currentUserId);
			entity.SetExperimentVariant(variantId);
			// The forced flag makes GetExperimentVariant return this value without asking the
			// server, and it stops server results from overwriting it.
			entity.SetLocalForced(true);
			entity.Save();

			transaction.commit();
		} finally {
			if (transaction != null) transaction.Dispose();
		}
	}


	/**
	 * This will return the value of the experiment variant saved in the database.
	 *
	 * @param experimentId The id of the experiment to look up
	 * @return The variant ID associated with the experiment.
	 */
	public int GetCachedExperimentVariant(int experimentId) {
		long currentUserId = MelvoVioAccountManager.getInstance().getUserId();
		otAnalyticsExperimentEntity entity = CreateExperimentEntityFromDatabase(experimentId, currentUserId);
		return entity.ExperimentVariant();
	}

	/**
	 * Return the locally forced or recently cached variant for this experiment. When no variant is cached or the
	 * cached one is older than DAYS_BEFORE_EXPERIMENT_REFRESH days, the server is asked to assign it.
	 * The result of this method is passed through a callback.
	 *
	 * @param experimentId The id of the experiment to look up
	 * @param callback The callback to be called with an integer representing the current variant of the experiment
	 */
	@Override
	public void GetExperimentVariant(int experimentId, Callback callback) {
		long currentUserId = MelvoVioAccountManager.getInstance().getUserId();
		otAnalyticsExperimentEntity entity = CreateExperimentEntityFromDatabase(experimentId, currentUserId);

		int currentAssignment = entity.ExperimentVariant();
		// A forced variant is returned as stored, even when it is zero or older than the refresh
		// window.
		if (entity.GetLocalForced()) {
			if (null != callback) {
				callback.invoke(currentAssignment);
			}
			return;
		}

		// Zero means no variant has been assigned. A cached variant five days old is past the
		// four-day limit and gets refetched, while one exactly four days old is still used.
		if (currentAssignment == 0 || (CalendarDate.now().daysSince(entity.LastUpdated()) > DAYS_BEFORE_EXPERIMENT_REFRESH)) {
			// we need to refresh the variant
			GetExperimentVariantFromServer(experimentId, new AnalyticsCallback(this, experimentId, currentUserId, callback, 0));
		} else {
			// We have cached some information so we should use it now.
			if (null != callback) {
				callback.invoke(currentAssignment);
			}
		}
	}

	/**
	 * Return the variant assigned by the server to this Customer.
	 *
	 * @param experimentId The id of the experiment to look up
	 * @param callback The callback to be called with an integer representing the current variant of the experiment or zero if it fails.
	 */
	public void GetExperimentVariantFromServer(int experimentId, Callback callback) {
		// Log event that we have initiated a request for this variant
		LogEvent(EXPERIMENT_CONTEXT, "variant_requested", true, AnalyticsParam.With("experiment_id", experimentId));
		// The request is logged with flush set, so the event is sent in a batch right away rather
		// than waiting for the per-batch count.
		String url = otAnalyticsUrlManager.TestVariant(experimentId);
		((ApiClient) _httpClient).enqueue(new MelvoVioAuthHeaders(HttpMethod.GET, url, 0), new DispatchAction(this, experimentId, callback));
	}

	/**
	 * Set the experiment variant for a given customer
	 *
	 * @param experimentId The id of the experiment to look up
	 * @param variantId The id of the Variant to set
	 * @param completionBlock The callback to be called with a boolean that is true if successful or false if an error occurred
	 */
	public void SetExperimentVariant(int experimentId, int variantId, Callback completionBlock) {

		MutableText installId = StringUtil.toMutableText(new OtString(otDevice.getInstance().getDisplayName()));
		long customerId = MelvoVioAccountManager.getInstance().getUserId();

		String url = otAnalyticsUrlManager.SetTestVariant();
		JsonObjectWrapper body = new JsonObjectWrapper();
		// The install id is taken from the device display name.
		body.putString("install_id", installId.buffer.toString());
		body.putLong(customerId, "customer_id");
		body.putLong(experimentId, "experiment_id");
		body.putLong(variantId, "variant_id");
		JsonBody jsonBody = JsonBody.fromValue(body);

		MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.PUT, url, 0);

		request.applyRequest(jsonBody);

		((ApiClient) _httpClient).enqueue(request, new AnalyticsCallback(this, experimentId, customerId, completionBlock, 1));
	}



	/**
	 * The callback runs after the transaction is disposed. The change notification is posted only
	 * when the server value was stored, even if it equals the old value.
	 */
	private void handleGetExperimentVariantResult(int experimentId, long customerId, Callback callback, Integer responseVariantId) {
		boolean experimentVariantChanged = false;
		Integer variantId = responseVariantId;

		final SavepointTransaction transaction = _context.BeginTransaction();

		try {
			// Get the entity from the database, creating it if it is missing.
			otAnalyticsExperimentEntity entity = CreateExperimentEntityFromDatabase(experimentId, customerId);

			// When the LocalForced variable is true, then we have defined something locally.
			// That means we don't allow anything from the server to change this definition.
			if (!entity.GetLocalForced()) {
				entity.SetExperimentVariant(variantId);
				entity.SetLastUpdated(CalendarDate.now());
				entity.Save();
				experimentVariantChanged = true;
			} else {
				// If we have local forced then we are returning whatever we have.
				variantId = entity.ExperimentVariant();
			}

			transaction.commit();
		} finally {
			if (transaction != null) transaction.Dispose();
		}
		if (null != callback) {
			callback.invoke(variantId);
		}
		if (experimentVariantChanged) {
			otExperimentVariantChangedEventArgs eventArgs = new otExperimentVariantChangedEventArgs(experimentId, variantId);
			otNotificationCenter.Instance().PostNotification(this, "AnalyticsExperimentVariantChanged", eventArgs);
		}
	}

	private void handleGetExperimentVariantFromServerResult(int experimentId, Callback callback, HttpResponse response) {
		final AnalyticsParam experimentIdParam = AnalyticsParam.With("experiment_id", experimentId);
		// Only status 200 counts as success. A missing response is reported with core error code
		// 0.
		boolean requestSuccessful = null != response && response.statusCode == 200;

		if (!requestSuccessful) {
			if (null != callback) {
				callback.invoke(0);
			}
			LogEvent(EXPERIMENT_CONTEXT, "variant_request_failed", true,
					experimentIdParam, AnalyticsParam.With("error_code", "invalid_response"), AnalyticsParam.With("core_error_code", null != response ? response.statusCode : 0));
			return;
		}

		// The callback receives 0 when the body has no variant id, which callers treat as
		// unassigned.
		int variantId = 0;

		final JsonObjectWrapper parsed = asType(response.getJson(), JsonObjectWrapper.class);
		final JsonObjectWrapper nestedValue = null == parsed ? null : parsed.getObject("variant");
		final JsonScalarValue idValue = null == nestedValue ? null : asType(nestedValue.getValue("id"), JsonScalarValue.class);
		if (idValue != null) {
			variantId = idValue.intValue();
			otLogger.Instance().LogDebug(OtString.format("variant \"%1$s\" assigned by: %2$s", nestedValue.getString("name"), nestedValue.getString("assignedBy")));
			LogEvent(EXPERIMENT_CONTEXT, "variant_assigned", true, experimentIdParam, AnalyticsParam.With("variant_id", variantId));
		} else {
			String errorCode = null != parsed ? parsed.getString("message") : null;
			// getInt is used only when the response parsed as an object.
			int coreErrorCode = null == parsed ? -1 : parsed.getInt("code"); // -1 when there is no parsed response
			LogEvent(EXPERIMENT_CONTEXT, "variant_request_failed", true, experimentIdParam, AnalyticsParam.With("error_code", null == errorCode ? "client_unknown" : errorCode), AnalyticsParam.With("core_error_code",coreErrorCode));
		}
		if (null != callback) {
			callback.invoke(variantId);
		}
	}

	private void handleSetExperimentVariantResult(int experimentId, long customerId, Callback completionBlock, HttpResponse response) {
		final boolean hasSucceeded = null != response && response.statusCode == 200;

		if (hasSucceeded) {
			// We need to be able to remove any entities since the server has overridden things for us.
			// CreateExperimentEntityFromDatabase will create one if it does not exist so it is quite
			// important to do check after the call.
			otAnalyticsExperimentEntity entity = CreateExperimentEntityFromDatabase(experimentId, customerId);
			// A successful server override deletes the local row, forced flag included, so the
			// next lookup creates a fresh row and fetches again from the server.
			if (entity.GetObjectId() > 0) {
				final SavepointTransaction transaction = _context.BeginTransaction();
				try {
					// The id is formatted straight into the SQL, which relies on GetObjectId being
					// numeric.
					_context.Execute(String.format("DELETE FROM %1$s WHERE id = %2$d", otAnalyticsExperimentEntity.TableName(), entity.GetObjectId()));
					transaction.commit();
				} finally {
					if (transaction != null) transaction.Dispose();
				}
			}
		} else {
			// Payload gets added as json
			JsonObjectWrapper payload = null == response ? null : asType(response.getJson(), JsonObjectWrapper.class);
			if (null != payload) {
				String message = payload.getString("message");
				String error = payload.getString("error");

				if (message != null && error != null) {
					otLogger.Instance().LogError(OtString.format("Experiment Override failed, message:%1$s, error: %2$s", message, error));
				} else {
					otLogger.Instance().LogError(new OtString("Experiment Override failed with an unknown error."));
				}
			}
		}

		if (null != completionBlock) {
			completionBlock.invoke(hasSucceeded);
		}

	}
	//endregion

	//region ResumeSuspendListener
	@Override
	public void OnResume()
	{
		_batchCreator.OnResume();
	}

	@Override
	public void OnSuspend(CancelToken completion)
	{
		// Suspending starts batch processing without using the completion token.
		_batchCreator.ProcessBatchesAsync();
	}
	//endregion


	//region TrustChangeListener
	@Override
	public void OnTrustChanged(ReferenceMarker trustManager, ObjectSet serviceNames) {
		// The passed trustManager and serviceNames are ignored, and the status is always reread
		// for TRUST_SERVICE.
		_isTrusted = ((ConsentManager) _trustManager).getConsentStatus(TRUST_SERVICE);
	}
	//endregion
}
