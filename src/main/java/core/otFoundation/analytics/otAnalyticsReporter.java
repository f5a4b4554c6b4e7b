/*
 * Sends stored analytics batches to the batch-report endpoint and removes each batch row once the
 * server accepts it. Every post builds a ReportingTask that shares the reporter's context factory
 * and HTTP client. The task opens a database session, loads one batch by row id through the
 * caller's factory and closes the session. It then signs the batch JSON with an HMAC and enqueues
 * a POST whose callback handles the response. PostAsync either starts the task at once or hands it
 * to the internal queue, and Post starts it with the caller's cancel token.
 */
package core.otFoundation.analytics;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.tasks.otAsyncTask;
import core.otFoundation.text.otEncoding;

import unnamed.MelvoVioAuthHeaders;
import unnamed.ContextFactory;
import unnamed.ServiceConnector;
import unnamed.HttpResponse;
import unnamed.JsonBody;
import unnamed.ByteArrayBuffer;
import unnamed.MultiplexAdapter;
import unnamed.BiFunction2;
import unnamed.Callback;
import unnamed.DisposableHandle2;
import unnamed.FbExtension;
import unnamed.TaggedTarget;
import unnamed.SqliteDataContext;
import unnamed.ComparableObject;
import unnamed.AsyncTaskQueue;
import unnamed.ByteStore2;
import unnamed.CancelToken;
import unnamed.ApiClient;
import unnamed.HttpMethod;

public class otAnalyticsReporter extends ComparableObject implements IAnalyticsReporter
{
	private ContextFactory _contextFactory;
	private FbExtension _httpClient;
	private AsyncTaskQueue _taskPool;

	@Override
	public void PostAsync(long id, BiFunction2 factory)
	{
		// Defaults wifi to false, so this overload always routes the task through _taskPool.
		PostAsync(id, false, factory);
	}

	@Override
	public void PostAsync(long id, boolean wifi, BiFunction2 factory)
	{
		otAsyncTask task = Task(id, factory);

		// With wifi true the task skips the queue: it gets a MultiplexAdapter as completion and
		// starts right away with the shared CancelToken.INSTANCE.
		if (wifi)
		{
			MultiplexAdapter ma = new MultiplexAdapter(24);
			task.SetCompletion(ma);
			task.Start(CancelToken.INSTANCE);
		}
		else
		{
			_taskPool.enqueue(task);
		}
	}

	public otAnalyticsReporter(ContextFactory contextFactory, TaggedTarget httpHandler)
	{
		// Both dependencies are required up front; a null throws before any field is set, so a
		// built reporter never holds nulls here.
		if (contextFactory == null)
			throw new otArgumentNullException("contextFactory");

		if (httpHandler == null)
			throw new otArgumentNullException("httpHandler");

		_contextFactory = contextFactory;
		// One client wraps the handler and is shared by every task this reporter creates.
		_httpClient = new ApiClient(httpHandler);
		_taskPool = new AsyncTaskQueue();
	}

	public static void NoOp()
	{
	}

	@Override
	public void Post(long id, BiFunction2 factory, CancelToken ct)
	{
		otAsyncTask task = Task(id, factory);
		task.Start(ct);
	}

	/**
	 * Only builds the task; nothing runs until the caller starts or enqueues it.
	 */
	public otAsyncTask Task(long id, BiFunction2 factory)
	{
		return new ReportingTask(id, factory, _contextFactory, _httpClient);
	}

	public static class ReportingTask extends otAsyncTask
	{
		private long _rowid;
		BiFunction2 _factory;
		private ContextFactory _contextFactory;
		private FbExtension _httpClient;

		public ReportingTask(long reportingRowId, BiFunction2 factory, ContextFactory contextFactory, FbExtension httpClient)
		{
			_rowid = reportingRowId;
			_factory = factory;
			_contextFactory = contextFactory;
			_httpClient = httpClient;
		}

		/**
		 * HMAC is computed over the UTF-8 bytes of the JSON with the telemetry key, and only the
		 * first results.length bytes of the buffer are hex-encoded.
		 */
		private static String Sign(String json)
		{
			ByteArrayBuffer results = new HMACVerification(otTelemetry.Key()).GetSignature(otEncoding.Utf8().GetBytes(json));
			return ByteStore2.toHexString(results.data, results.length);
		}

		private void handleResponse(CancelToken ct, HttpResponse response)
		{
			response.readString();
			// The row is deleted only when the token is not cancelled and the response reports
			// success; any other outcome leaves the row in the table.
			if (!ct.cancelled.get() && response.isSuccess())
			{
				// Delete orig batch
				SqliteDataContext h = ((ServiceConnector)_contextFactory).openSession();
				try
				{
					// _rowid is a long formatted with %d, so only its digits reach the SQL text.
					String s = String.format("DELETE FROM %1$s WHERE id = %2$d", otAnalyticsBatch.TableName(), _rowid);
					h.Execute(s);
				}
				finally
				{
					// The session is disposed in finally, so it is closed even when the DELETE
					// throws.
					h.Dispose();
				}

			}

			// Runs on success, failure and cancellation alike, so the task is always marked
			// complete once a response arrives.
			OnComplete();
		}

		@Override
		public void doTask(CancelToken ct)
		{
			// A task cancelled before it starts completes without opening a session.
			if (ct.cancelled.get())
			{
				OnComplete();
				return;
			}

			DisposableHandle2 h = ((ServiceConnector)_contextFactory).openSession();

			String json;
			try
			{
				// The factory receives the open session and the row id, and its result must be an
				// otAnalyticsBatch or the cast throws.
				otAnalyticsBatch analyticsBatch = (otAnalyticsBatch)_factory.invoke(h, _rowid);

				// A null BatchJson means there is nothing to send, so the task completes without
				// making a request.
				if (ct.cancelled.get() || analyticsBatch.BatchJson() == null)
				{
					OnComplete();
					return;
				}

				json = analyticsBatch.BatchJson();
			}
			finally
			{
				// The session is closed before the network call, so no database handle stays open
				// while the request is in flight.
				h.Dispose();
			}

			MelvoVioAuthHeaders req = new MelvoVioAuthHeaders(HttpMethod.POST, otAnalyticsUrlManager.BatchReport(), 0);

			req.applyRequest(new JsonBody(json));

			// The signature is taken over the exact string used as the body, so header and body
			// match.
			String apiSig = Sign(json);
			req.addHeader("signature", apiSig);

			FbExtension client = _httpClient;
			// Completion moves to the callback; doTask returns before the response arrives, and
			// handleResponse sees the same token, so a cancel during the request still prevents
			// the delete.
			Callback callback = (response) -> handleResponse(ct, (HttpResponse)response);
			((ApiClient)client).enqueue(req, callback);
		}
	}
}
