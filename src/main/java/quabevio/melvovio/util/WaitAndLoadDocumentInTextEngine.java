/*
 * Polls the library every 250 ms on a background thread until it has a default document. It then
 * opens that document in the given text-engine fragment on the UI thread, using the engine id
 * passed as the first argument.
 */
package quabevio.melvovio.util;

import android.os.AsyncTask;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import core.otBook.library.otLibrary;

import unnamed.LibraryProduct;

public class WaitAndLoadDocumentInTextEngine extends AsyncTask<Long, Long, Long> {

	WebTextEngineFragment fragment;
	/**
	 * Static, so the document lookups of all instances are serialized against each other.
	 */
	private static final Object lock = new Object();
	boolean done = false;
	LibraryProduct doc = null;
	long engine;

	public WaitAndLoadDocumentInTextEngine(WebTextEngineFragment fragement) {
		this.fragment = fragement;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public Long doInBackground(Long... values) {
		engine = values[0];

		while (!done) {
			synchronized (lock) {
				doc = otLibrary.getInstance().getDefaultDocument();
			}

			if (doc != null) {
				done = true;
			} else {
				try {
					Thread.sleep(250);
				} catch (Throwable error) {
					error.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Long result) {
		fragment.OpenDocumentInWindow(doc, engine, null);
	}

	@Override
	public void onProgressUpdate(Long... progress) {
	}

}
