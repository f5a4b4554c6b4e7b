/*
 * Runs an AsyncRunnable on a background thread through AsyncTask, then passes its result to a
 * ResultRunnable on the main thread in onPostExecute.
 */
package quabevio.melvovio.tasks

import android.annotation.SuppressLint
import android.os.AsyncTask

class GenericAsyncTask<A, B, C>(private val asyncRunnable: AsyncRunnable<C>, private val finishedRunnable: ResultRunnable<C>) : AsyncTask<A, B, C>() {

    companion object {
        fun <C> runAsync(asyncRunnable: AsyncRunnable<C>, finishedRunnable: ResultRunnable<C>) {
            @SuppressLint("StaticFieldLeak")
            val genericAsyncTask = GenericAsyncTask<Any, Any, C>(asyncRunnable, finishedRunnable)
            // The shared thread pool lets several of these tasks run at the same time, instead of
            // one after another on AsyncTask's default serial executor.
            genericAsyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR)
        }
    }

    override fun doInBackground(vararg params: A): C {
        return asyncRunnable.run()
    }

    override fun onPostExecute(result: C) {
        super.onPostExecute(result)
        finishedRunnable.run(result)
    }

}
