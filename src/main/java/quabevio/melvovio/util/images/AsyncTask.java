package quabevio.melvovio.util.images;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground off the main thread and then onPostExecute on the main thread, unless the
 * task was cancelled meanwhile. execute runs tasks one after another on one background
 * thread; executeOnExecutor runs the task on the given executor, e.g. THREAD_POOL_EXECUTOR.
 */
public abstract class AsyncTask<Params, Progress, Result>
{
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
	private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled = false;
	private volatile Future<?> mFuture;

	protected abstract Result doInBackground( Params... params );

	protected void onPreExecute()
	{
	}

	protected void onPostExecute( Result result )
	{
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute( Params... params )
	{
		onPreExecute();
		mFuture = SERIAL_EXECUTOR.submit(() -> runInBackground(params));
		return this;
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnExecutor( Executor executor, Params... params )
	{
		onPreExecute();
		executor.execute(() -> runInBackground(params));
		return this;
	}

	/** Marks the task cancelled, so onPostExecute will not run; true unless it was already cancelled. */
	public final boolean cancel( boolean mayInterruptIfRunning )
	{
		if (mCancelled)
			return false;
		mCancelled = true;
		Future<?> future = mFuture;
		if (future != null)
			future.cancel(mayInterruptIfRunning);
		return true;
	}

	public final boolean isCancelled()
	{
		return mCancelled;
	}

	private void runInBackground( Params[] params )
	{
		if (mCancelled)
			return;
		final Result result = doInBackground(params);
		sMainHandler.post(() -> {
			if (!mCancelled)
				onPostExecute(result);
		});
	}
}
