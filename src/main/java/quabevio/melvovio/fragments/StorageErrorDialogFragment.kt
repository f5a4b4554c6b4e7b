/*
 * A dialog fragment that inflates the storage error layout and wires its contact support button to
 * open the email support help screen. Callers create it through newInstance, so the arguments
 * bundle is attached before the dialog is shown.
 */
package quabevio.melvovio.fragments

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import quabevio.melvovio.R
import quabevio.melvovio.fragments.help.HelpLauncher
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes

class StorageErrorDialogFragment : DialogFragment {

    constructor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.storage_error_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeButton = view.findViewById<Button>(R.id.contact_support_button)
        closeButton.setOnClickListener { v -> handleContactSupportClick(v) }
    }

    fun handleContactSupportClick(view: View) {
        HelpLauncher.launchHelpActivity(HelpScreenRoutes.EmailSupportScreen.withArgs(false, true), context)
    }

    companion object {
        /**
         * setArguments has to run before the fragment is attached to a manager, so the bundle is
         * set here on the new instance and not by callers afterwards.
         */
        fun newInstance(args: Bundle): StorageErrorDialogFragment {
            val fragment: StorageErrorDialogFragment = StorageErrorDialogFragment()
            fragment.setArguments(args)

            return fragment
        }
    }
}
