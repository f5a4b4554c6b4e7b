/*
 * Collects the user's consent answers in a shared map keyed by href and saves them through
 * ConsentManager. Screens read the manifest's consent groups through getTotal and getItem, and
 * yesToAll marks every item true. writeConsents saves on a background task, then runs the given
 * callback whether the save succeeded or not. purge clears both the manifest and the map.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.WorkerThread
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable
import java.lang.ref.WeakReference
import unnamed.ConsentManager
import unnamed.ConsentManifest
import unnamed.ContentSection
import unnamed.TocEntry
import unnamed.TypedMap

/**
 * Utilities for collecting and saving the user's consents during first run.
 */
class FirstRunConsentUtil {
	companion object {

		var consentManifest: ConsentManifest? = null

		var index: Long = -1L

		/**
		 * Starts as an empty map, and after purge sets it to null, yesToAll records nothing.
		 */
		var consents: MutableMap<String, Boolean>? = HashMap()

		/**
		 * Marks yes on all the consents.
		 */
		fun yesToAll() {
			// Every entry of every group is set to true, keyed by its href.
			consentManifest?.consentGroups?.forEach { contentSection ->
				val items = (contentSection as ContentSection?)?.items
				items?.forEach {item ->
					consents?.set((item as TocEntry).href, true)
				}
			}
		}

		@WorkerThread
		internal fun doWriteConsents(): Boolean {
			// Without a manifest nothing is saved and the write counts as failed.
			if (consentManifest == null) {
				return false
			}

			// Go through all the consents we've collected so far
			consents!!.let {

				// Save consents
				val vector = TypedMap(String::class.java)

				// Each href is copied with its answer into the typed map that ConsentManager
				// accepts.
				it.keys.forEach { href ->
					vector.put(href, it[href])
				}

				// Any exception from the save is swallowed and falls through to return false.
				try {
					return ConsentManager.getInstance().saveConsents(vector, TrustRegionHolder.trustRegion)
				} catch (e: Exception) {

				}


			}
			return false
		}

		fun writeConsents(context: Context, successRunnable: Runnable) {
			// Held weakly so the background task does not keep the screen alive; if it is gone,
			// the failure toast is skipped.
			val contextRef = WeakReference<Context>(context)
			GenericAsyncTask.runAsync(
			object : AsyncRunnable<Boolean> {
				override fun run(): Boolean {
					return doWriteConsents()
				}
			}, object : ResultRunnable<Boolean> {
				override fun run(success: Boolean) {
					val dialogContext = contextRef.get()

					if (!success && dialogContext != null) {
						Toast.makeText(dialogContext, "There was an error setting consents.", Toast.LENGTH_LONG).show()
					}

					// Called on both success and failure, so the flow always moves on.
					successRunnable.run()
				}
			})
		}

		fun getItem(position: Long): ContentSection? {
			return if (consentManifest != null) {
				val size = consentManifest?.consentGroups?.length ?: 0
				// With three groups, for example, positions 0 to 2 return a section and position 3
				// or more returns null.
				if (position >= size || size < 0) {
					null
				} else consentManifest?.consentGroups?.get(position) as ContentSection?
			} else {
				null
			}
		}

		fun getTotal(): Int {
			return consentManifest?.consentGroups?.length ?: 0
		}

		fun purge() {
			consentManifest = null
			consents = null
		}

		fun resetCounter() {
			index = -1
		}
	}
}
