/*
 * Shows a DRM problem prompt for the product key of one NotificationSender and walks it toward a
 * resolution. `show` stores the sender in a companion field, which `onCreate` copies, so `show`
 * has to run before the fragment is created; `onDestroy` clears the field again. `onViewCreated`
 * registers the product and waits for `onManifestDownloadFinished`, which ends in one of three
 * states: success, expired-subscription volume reselection, or a restore-purchases action.
 * Choosing restore sets `PendingRegisterInAppPurchases`; a matching "DocumentDownloadFinished"
 * core notification then runs `onInAppPurchasesRegistered` and `updateAfterPurchaseCheck`. The
 * `status` field decides which of these callbacks still act.
 */
package quabevio.melvovio.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.RequestReloadEvent
import quabevio.melvovio.store.network.RestorePurchases
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.SupportEmailUtil
import quabevio.melvovio.util.UIUtils
import core.otBook.library.drm.DRMManager
import core.otBook.library.otLibrary
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.CalendarDate
import unnamed.ComparableObject
import unnamed.DownloadManager2
import unnamed.LongValue
import unnamed.NotificationSender
import unnamed.ObjectArray
import unnamed.OtString
import unnamed.SubscriptionRecord

class DRMDialogFragment : OTFragment(), OTBridgeableObject {

    /**
     * Copied from `currentInteraction` in `onCreate`; when it is null the view shows the
     * unknown-error state, and the callbacks below return early.
     */
    var interaction: NotificationSender? = null
    private lateinit var close: FrameLayout
    /**
     * Set once the manifest callback finds the dialog still attached. `onDestroy` then posts a
     * notification on the companion `currentInteraction`, not on this field.
     */
    private var launch_success_notification : Boolean = false
    /**
     * Starts as `PendingManifestDownload`; `HandleNotification` and `onInAppPurchasesRegistered`
     * only act while it is `PendingRegisterInAppPurchases`.
     */
    private var status = Status.PendingManifestDownload
    private lateinit var status_message: BaseTextView

    private lateinit var action_button:BaseButton
    private lateinit var progress:ProgressBar
    private lateinit var error_message:BaseTextView
    private lateinit var card_view: CardView

    /**
     * Routes core notifications to `HandleNotification`; registration uses the same
     * "DocumentDownloadFinished" name in `registerForCoreEvents` and `unregisterForCoreEvents`.
     */
    private val bridge = OTBridgeObject(this)
    /**
     * Callbacks from DRMManager are posted here so that view updates run on the main looper,
     * whatever thread the callback arrives on.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun reset() {
    }

    override fun getCoreBridge(): OTBridgeObject {
        return bridge
    }
    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
    override fun onBackPressed() {
        val container: OTFragmentContainerInterface? = getContainer()
        container?.pop()
    }

    companion object {
        //
        // A temporarily retained reference to the interaction intended to
        // present this dialog.
        //
        var currentInteraction: NotificationSender? = null

        //
        // Present this dialog, for the specified interaction, from
        // the specified activity.
        //
        fun show(activity: Activity,
                 interaction: NotificationSender)
        {
            // Set before the activity is launched, because the new fragment reads it in
            // `onCreate`; a second `show` before destruction overwrites the first sender.
            DRMDialogFragment.currentInteraction = interaction

            val args = Bundle()
            // Tells the hosting DialogActivity which container the fragment is placed into.
            args.putInt(
                FragmentTargetContainers.TargetKey,
                R.id.dialog_fragment_container
            )

            DialogActivity.launch(activity, DRMDialogFragment::class.java, args)
        }

        /**
         * Opens the volume choice of the expired subscription in the library.
         */
        @JvmStatic
        fun onSubscriptionVolumeClick(dialog: DRMDialogFragment, expired_subscription: SubscriptionRecord, v: View) {
            // The library screen route is keyed by the expired subscription's billing id.
            LibraryLauncher.launchLibrary(
                dialog.getActivity(),
                LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(expired_subscription.GetBillingId())
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribes to RequestReloadEvent through the `onEvent` handler; `onDestroy` unregisters
        // it.
        EventBusStore.getDefault().register(this)

        // Read before `registerForCoreEvents`, so a notification arriving early already sees the
        // sender.
        interaction = DRMDialogFragment.currentInteraction
        registerForCoreEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nux_drm_prompt, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close = view.findViewById(R.id.close)
        status_message = view.findViewById(R.id.status_message)
        action_button = view.findViewById(R.id.action_button)
        progress = view.findViewById(R.id.progress)
        error_message = view.findViewById(R.id.error_message)
        card_view = view.findViewById(R.id.card_view)

        close.setOnClickListener { onBackPressed() }

        status_message.text = getString(R.string.drm_problem)

        // The progress bar stays visible until the manifest callback or the unknown-error path
        // swaps it for the action button.
        action_button.visibility = View.GONE
        progress.visibility = View.VISIBLE

        // Local copy lets Kotlin smart-cast the mutable property to non-null.
        val interaction = interaction
        if (interaction == null) {
            showUnknownError()
        } else {
            setErrorMessage()

            val drm = DRMManager.getInstance()
            // Registers only this product's key, wrapped in a one-element Long ObjectArray; the
            // completion is bounced to the main looper before touching views.
            drm.registerProducts(ObjectArray(Long::class.javaObjectType, arrayOf(interaction.key), 1, false)) {
                mainHandler.post { onManifestDownloadFinished() }
            }
        }

        // Resize the dialog for different screen sizes
        resizeDialog()
    }

    override fun onDestroy() {
        // Only posted when the manifest callback ran on a live dialog, whatever outcome it then
        // showed.
        if (launch_success_notification) {
            currentInteraction?.postNotification()
        }

        EventBusStore.getDefault().unregister(this)
        unregisterForCoreEvents()
        // Cleared so a later `show` must supply a fresh sender instead of reusing this one.
        currentInteraction = null
        super.onDestroy()
    }

    //
    // Update the visualization of this dialog after an attempt was made to
    // register the user's In-App-Purchases, depending on whether the
    // product is now licensed.
    //
    fun updateAfterPurchaseCheck(interaction: NotificationSender,
                                         dialog: DRMDialogFragment)
    {
        // Called on the main looper from `onInAppPurchasesRegistered` with `dialog` equal to this;
        // every view change goes through that parameter.
        val drm_manager = DRMManager.getInstance()
        val product_key = interaction.key
        // Licensing is checked again here because the restore may have added a license for this
        // key.
        val is_unlicensed = drm_manager.isUnlicensed(product_key)
        if (!is_unlicensed) {
            //
            // We're licensed for this product now, show an "all resolved"
            // dialog that will allow the user to return to the library
            //
            dialog.status_message.text = dialog.getString(R.string.drm_problem_resolved)
            dialog.action_button.text = dialog.getString(R.string.close)
            dialog.action_button.setOnClickListener { dialog.onBackPressed() }

            dialog.status = Status.Success
        } else {
            //
            // We are still not associated with a matching user purchased
            // product, show an "unable to resolve" dialog, which offers
            // an option to launch support.
            //
            val library = otLibrary.getInstance()
            // With a matching document the failure text names its title; without one, a generic
            // message without a title is used.
            val doc = library.getDocument(product_key)
            val fmt: CharSequence
            if (null != doc) {
                val title = doc.GetTitle()
                val c_obj = OtString.formatNamed(dialog.getString(R.string.drm_restore_unable), title)
                fmt = c_obj
            } else {
                fmt = dialog.getString(R.string.drm_restore_unable_no_title)
            }

            dialog.status_message.text = fmt
            dialog.action_button.text = dialog.getString(R.string.drm_contact_support)
            dialog.action_button.setOnClickListener {
                // `sendSupportEmail` suspends, so it is launched as a coroutine on the main
                // dispatcher from the click listener.
                GlobalScope.launch(Dispatchers.Main) { dialog.sendSupportEmail() }
            }

            dialog.status = Status.Failure
        }

        // Both outcomes end by revealing the action button and hiding the progress bar.
        dialog.action_button.visibility = View.VISIBLE
        dialog.progress.visibility = View.GONE
    }

    @Subscribe
    fun onEvent(event: RequestReloadEvent) {
        // Calls `registerProducts` with a null product list; after it completes, the current
        // sender's product is downloaded on the IO dispatcher with the flag set to true.
        DRMManager.getInstance().registerProducts(null) {
            GlobalScope.launch(Dispatchers.IO) {
                val interaction = interaction
                if (interaction != null) {
                    DownloadManager2.getInstance().downloadProduct(interaction.key, true)
                }
            }
        }
    }

    //
    // Handle post processing following an attempt by this dialog to register
    // all In-App-Purchases for the current billing provider.
    //
    private fun onInAppPurchasesRegistered() {
        val dialog = this
        val interaction = interaction

        // Ignores the call unless a restore started by `registerInAppPurchases` is still pending,
        // so stale download notifications change nothing.
        if (dialog.status != Status.PendingRegisterInAppPurchases) return
        // Guards against touching views after the fragment has left its context.
        if (dialog.isDetached || (dialog.context == null)) return
        if (interaction == null) return

        //
        // If the product is now licensed, record the outcome from its
        // license record on the interaction and notify.
        //
        val product_key = interaction.key
        // Only a level 1 interaction is promoted: level 3 when the license's expiration holder failed,
        // level 2 when it succeeded, and level 6 when there is no expiration holder and the violation policy
        // is 2. Any other case leaves the level unchanged and posts nothing.
        if ((product_key > 0) && interaction.level == 1) {
            val drm_manager = DRMManager.getInstance()
            val is_unlicensed = drm_manager.isUnlicensed(product_key)
            if (!is_unlicensed) {
                val license =
                    drm_manager.findLicense(product_key)
                if (license != null) {
                    if (null != license.expiration) {
                        if (license.expiration.failed) {
                            interaction.level = 3
                            interaction.postNotification()
                        } else {
                            interaction.level = 2
                            interaction.postNotification()
                        }
                    } else {
                        if (license.status == 2) {
                            interaction.level = 6
                            interaction.postNotification()
                        }
                    }
                }
            }
        }

        // The dialog view is updated whether or not the level was promoted or a notification was
        // posted.
        mainHandler.post { updateAfterPurchaseCheck(interaction, this) }
    }

    fun onManifestDownloadFinished() {
        //
        // Verify that our dialog is still active.
        //
        val dialog = this
        val interaction = interaction
        // Views are only touched while the fragment is attached and has a sender; otherwise the
        // dialog keeps its progress state.
        if (!dialog.isDetached && (null != dialog.context) &&
            (null != interaction)
        ) {

            val drm_manager = DRMManager.getInstance()
            val product_key = interaction.key
            val is_unlicensed = drm_manager.isUnlicensed(product_key)
            // Set before branching, so the success notification is posted on destroy for licensed
            // and unlicensed outcomes alike.
            launch_success_notification = true
            if (is_unlicensed) {
                //
                // If after DRM all products registration, the requested
                // product remains unlicensed, scan this users subscription
                // records for one containing the product whose volume
                // selection has expired.
                //
                var expired_subscription: SubscriptionRecord? = null
                val library = otLibrary.getInstance()
                val subscriptions = library.getSubscriptions()
                // The first record that has content type 2, whose selection-slot expiration is
                // earlier than now, and that contains the product key wins; the loop stops there.
                for (info in subscriptions.items) {
                    if (info is SubscriptionRecord) {
                        val subscription = info
                        val selection_expiration = subscription.getSelectionSlotExpiration()
                        if ((subscription.getContentType() == 2) &&
                            (selection_expiration.toUnixSeconds() < CalendarDate().toUnixSeconds()) &&
                            subscription.Contains(product_key)
                        ) {
                            expired_subscription = info
                            break
                        }
                    }
                }

                if (null != expired_subscription) {
                    val interaction_doc = library.getDocument(product_key)
                    val interaction_doc_title: String
                    if (null != interaction_doc) {
                        // A missing title becomes an empty string, so the formatted message never
                        // receives null.
                        interaction_doc_title = interaction_doc.GetTitle() ?: ""
                    } else {
                        interaction_doc_title = ""
                    }

                    status_message.text = getString(R.string.subscription_select_volumes)
                    val fmt = getString(R.string.subscription_access_expired)
                    // Fills the format with two arguments, in order: the document title, then the
                    // subscription name.
                    val msg = String.format(fmt,
                            interaction_doc_title,
                            expired_subscription.GetName() ?: ""
                    )

                    action_button.text = msg
                    action_button.setOnClickListener { v -> onSubscriptionVolumeClick(dialog, expired_subscription, v) }
                    status = Status.NeedsVolumeReselection
                }

                // Reached when no expired subscription matched, so `status` was not set to
                // `NeedsVolumeReselection`; the dialog then falls back to offering a purchase
                // restore.
                if (status != Status.NeedsVolumeReselection) {
                    status_message.text = getString(R.string.drm_restore)
                    action_button.text = getString(R.string.store_restore_purchases)
                    action_button.setOnClickListener { registerInAppPurchases() }
                    status = Status.NeedsRegisterInAppPurchases
                }
            } else {
                status_message.text = getString(R.string.drm_problem_resolved)
                action_button.text = getString(R.string.close)
                action_button.setOnClickListener { onBackPressed() }
                status = Status.Success
            }

            this.action_button.visibility = View.VISIBLE
            this.progress.visibility = View.GONE
        }
    }

    private fun registerForCoreEvents() {
        // This name must stay identical to the literal compared in `HandleNotification`.
        bridge.RegisterForNotification("DocumentDownloadFinished")
    }

    private fun registerInAppPurchases() {
        val dialog = this
        val activity = dialog.getActivity()

        // No restore is started without a live activity, because `RestorePurchases` is handed that
        // activity.
        if ((activity == null) || dialog.isDetached || dialog.context == null) return

        // This status is what lets the later download notification reach
        // `onInAppPurchasesRegistered`.
        dialog.status = Status.PendingRegisterInAppPurchases
        dialog.action_button.visibility = View.GONE
        dialog.progress.visibility = View.VISIBLE

        Toast.makeText(activity, "Attempting to restore purchases", Toast.LENGTH_SHORT).show()
        val weak_ref = WeakReference(activity)
        // Passes the activity only through a WeakReference, so the restore does not keep it
        // strongly reachable.
        RestorePurchases.restore(weak_ref)
    }

    private fun resizeDialog() {
        val displaymetrics = DisplayMetrics()
        // Without an activity the metrics stay at zero, neither threshold is exceeded, and the
        // card keeps its layout size.
        getActivity()?.getWindowManager()?.getDefaultDisplay()?.getMetrics(displaymetrics)

        val screen_width = displaymetrics.widthPixels
        val screen_height = displaymetrics.heightPixels

        val max_dialog_width = UIUtils.convertDpToPixels(450f)
        val screen_width_threshold = UIUtils.convertDpToPixels(460f)
        val max_dialog_height = UIUtils.convertDpToPixels(750f)
        val screen_height_threshold = UIUtils.convertDpToPixels(800f)

        // Both sides of each comparison come from `convertDpToPixels`. For example, a screen wider
        // than 460 dp gets a card 450 dp wide; a narrower screen keeps the layout width.
        if (screen_width > screen_width_threshold) {
            val layout_params = card_view.getLayoutParams()
            layout_params.width = max_dialog_width.toInt()
            card_view.setLayoutParams(layout_params)
        }

        // Likewise, a screen taller than 800 dp caps the card at 750 dp; width and height are
        // decided independently.
        if (screen_height > screen_height_threshold) {
            val layout_params = card_view.getLayoutParams()
            layout_params.height = max_dialog_height.toInt()
            card_view.setLayoutParams(layout_params)
        }
    }

    suspend fun sendSupportEmail() {
        // Returns without showing anything when the fragment has no activity.
        val context: Context = getActivity() ?: return
        val loadingDialog = SupportEmailUtil.createLoadingDialog(context)
        loadingDialog.show()

        // Build the support message intent
        val supportMessage = SupportEmailUtil.startBuildMessageTask(
                context,
                arrayOf("\n", "\n", "\n"),
                true
        )

        // No longer need the loading dialog
        loadingDialog.cancel()

        // Start email intent - make sure the intent exists before starting because onBackPressed will be called.
        val chooser = Intent.createChooser(supportMessage, "Request Help…")
        if (chooser.resolveActivity(context.packageManager) != null) {
            startActivity(chooser)
            onBackPressed()
        }
    }


    /**
     * The error text is only replaced when the library has a document for the key; otherwise the
     * layout's text stays.
     */
    private fun setErrorMessage() {
        val dialog = this
        val interaction = dialog.interaction
        if (interaction != null) {
            val library = otLibrary.getInstance()
            val doc = library.getDocument(interaction.key)
            val fmt = dialog.getString(R.string.drm_error_registering_to_account)
            if (doc != null) {
                val c_obj = OtString.formatNamed(fmt, doc.GetTitle())
                // `formatNamed` returns an OtString, which is converted before being set on the
                // view.
                dialog.error_message.text = c_obj.ToPlatformString()
            }
        }
    }

    /**
     * Used when no sender reached `onCreate`: no registration is attempted, and the only action
     * offered is contacting support.
     */
    private fun showUnknownError() {
        val dialog = this
        dialog.progress.visibility = View.GONE
        dialog.error_message.text = getString(R.string.unknown_error)

        dialog.status_message.text = getString(R.string.drm_restore_unable_no_title)

        dialog.action_button.visibility = View.VISIBLE
        dialog.action_button.text = getString(R.string.drm_contact_support)
        dialog.action_button.setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) { sendSupportEmail() }
        }
        dialog.status = Status.Failure
    }

    private fun unregisterForCoreEvents() {
        bridge.UnregisterForNotification("DocumentDownloadFinished")
    }

    override fun HandleNotification(sender: ComparableObject?,
                                    notificationName: String?,
                                    notificationData: ComparableObject?)
    {
        // Acts only on download notifications that carry a LongValue while a restore is pending.
        if (("DocumentDownloadFinished" == notificationName) &&
            (status == Status.PendingRegisterInAppPurchases) &&
            (notificationData is LongValue)

        ) {
            val interaction = interaction
            // `notificationData` is smart-cast to LongValue by the `is` check above.
            val product_key = notificationData.value

            // Downloads of other products are ignored; only the dialog's own key continues the
            // restore flow.
            if ((interaction != null) && (interaction.key == product_key)) {
                val library = otLibrary.getInstance()
                // The library is fetched before the license check in `onInAppPurchasesRegistered`.
                library.fetchLibrary(false, "DRMDialogFragment-PendingRegisterInAppPurchases", null)
                onInAppPurchasesRegistered()
            }
        }
    }
}
