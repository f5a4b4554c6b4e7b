package quabevio.melvovio.subscriptions

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Shows UpgradeDowngradeDialogView as a dialog. The subscription and billing ids come from the
 * arguments under KEY_SUBSCRIPTION_ID and KEY_BILLING_ID; a missing one is -1, which the view shows
 * as an error.
 */
@Suppress("DEPRECATION")
class UpgradeDowngradeDialogCompat : DialogFragment(), UpgradeDowngradeDialogView.DialogCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        UpgradeDowngradeDialogView(inflater.context).apply {
            provide(
                this@UpgradeDowngradeDialogCompat,
                arguments?.getLong(KEY_SUBSCRIPTION_ID, -1L) ?: -1L,
                arguments?.getLong(KEY_BILLING_ID, -1L) ?: -1L,
            )
        }

    override fun activity(): Activity? = activity
}
