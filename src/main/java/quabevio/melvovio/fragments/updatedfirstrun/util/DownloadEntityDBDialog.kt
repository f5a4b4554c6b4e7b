/*
 * Shows a yes/no dialog asking whether downloads may use mobile data, with a shared isShown flag
 * so only one copy is up at a time. Showing it marks OpeningDialogChoreographer.dataDownloadUp,
 * and dismissal clears both flags. Yes records mobile-data permission, answers true, then
 * re-requests validation for each given product on a background coroutine. No just answers false.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.StoreManager

class DownloadEntityDBDialog
{
	companion object {
		/**
		 * Set after show() returns and cleared only by the dismiss listener, so repeat calls while
		 * the dialog is up do nothing.
		 */
		private var isShown: Boolean = false

		private var products: List<Long>? = null

		fun onNegativeClicked(answerCallback: (Boolean) -> Unit, di: DialogInterface, i: Int) {
			di.dismiss()
			answerCallback(false)
		}

		fun onDismissed(di: DialogInterface) {
			isShown = false
			OpeningDialogChoreographer.dataDownloadUp = false
		}

		fun onPositiveClicked(context: Context, answerCallback: (Boolean) -> Unit, productIds: List<Long>?, di: DialogInterface, i: Int) {
			di.dismiss()

			// Set that we can download.
			FirstRunUtil.setCanUseMobileData(context, true)

			answerCallback(true)

			// At this point, if productIds is not null, we should re-request downloads.
			GlobalScope.launch(Dispatchers.IO) {
				productIds?.forEach { productId ->
					val product = otLibrary.getInstance().getDocument(productId)
					// Documents of type 2 use the validation request that takes a callback, here a
					// no-op, and all others use the request by id alone.
					if (product?.getDocumentType() == 2) {
						StoreManager.getInstance().requestProductValidation(productId, null, { _ -> })
					} else {
						StoreManager.getInstance().requestProductValidationForId(productId)
					}
				}
			}
		}

		fun showDataDownloadDialog(context: Context, productIds: List<Long>?, answerCallback: (Boolean) -> Unit = {}) {
			if (!isShown) {
				FirstRunUtil.alreadyShowedDataDownloadDialog = true
				OpeningDialogChoreographer.dataDownloadUp = true

				// Show the typical dialog asking the user if they want to download over mobile data
				AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.first_run_download_over_data_title))
						.setMessage(context.getString(R.string.download_over_data_message))
						.setPositiveButton(R.string.yes) { di, i -> onPositiveClicked(context, answerCallback, productIds, di, i) }
						.setNegativeButton(R.string.no) { di, i -> onNegativeClicked(answerCallback, di, i) }
						.setOnDismissListener { di -> onDismissed(di) }
						.show()

				isShown = true
			}
		}

		/**
		 * Shows the data download dialog for the pending products, if there are any.
		 */
		fun showDataDownloadDialogAfterTutorialIfNecessary() {
			// Does nothing while no pending product list is held.
			if (products != null) {
				val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

				showDataDownloadDialog(mainActivity, products)
			}
		}
	}
}
