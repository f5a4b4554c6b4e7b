/*
 * Lets the user choose a preferred Bible product for a reading plan, then saves that choice and
 * moves on. onCreateView reads the template, plan, title and flags from the fragment arguments,
 * then loadPreferredBibles builds grouped product rows on an IO coroutine and hands them to
 * PreferredParentAdapter on the main thread. A row click goes through onItemClicked, which records
 * the product id and enables the continue button. Continue writes that id into the plan, saves it,
 * and then returns, starts the first assignment, or navigates to the next setup screen. Event-bus
 * and bridge registrations are made in onCreate and undone in onDestroy, and a download-finished
 * notification rebuilds the list.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.nrp.adapters.PreferredChildAdapter
import quabevio.melvovio.fragments.nrp.adapters.PreferredParentAdapter
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.NamedGroup
import quabevio.melvovio.fragments.nrp.data.PreferredBible
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanStarted
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import core.otBook.library.otLibrary
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseRecord
import unnamed.ComparableObject
import unnamed.LibraryProduct
import unnamed.ClassKeyedRecord
import unnamed.DailyReadingManager
import unnamed.DocumentTitleWrapper
import unnamed.ItemInfo
import unnamed.ObjectArray
import unnamed.ObjectList2
import unnamed.ObjectSet
import unnamed.ProductFilter
import unnamed.ReadingPlanRecord
import unnamed.ReadingTemplate
import unnamed.StringResources

/**
 * Acts as the row-click callback for the product adapters and as the bridgeable object whose
 * bridge delivers notifications to HandleNotification.
 */
class ReadingPlanPreferredTranslations : Fragment(), PreferredChildAdapter.Callback,
    OTBridgeableObject {

    private var mImageUrl: String? = null
    private var mPlan: ReadingPlanRecord? = null
    /**
     * Bound to the main looper so bridge notifications, which may arrive on another thread, can be
     * moved to the main thread before they touch views.
     */
    private var mMainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Created with this fragment as its owner, registered for downloads in onCreate and returned
     * by getCoreBridge.
     */
    private var mDownloadBridge: OTBridgeObject? = OTBridgeObject(this)
    /**
     * Stays -1 until onCreateView reads TEMPLATE_ID, which happens before getTemplateTitle and
     * loadPreferredBibles load the template by this id.
     */
    private var mTemplateID = -1L
    private var mPlanName: String? = null
    internal lateinit var progressBar: ProgressBar
    internal lateinit var recyclerView: RecyclerView
    private lateinit var continueButton: Button
    /**
     * Only picks the navigation target in continuePlanCreation; onContinueClicked checks the
     * plan's own calendar flag instead.
     */
    private var isLockedToCalendar = false
    private var isEditing = false
    /**
     * Product id of the last non-store row clicked, and -1 until a row is clicked;
     * onContinueClicked writes it into the plan.
     */
    private var mPreferredBible = -1L

    /**
     * Empty marker event posted on UXEventBus once the chosen product has been saved to the plan.
     */
    class PreferredTranslationSaved

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so ReadingPlanStarted reaches
        // onEvent for the fragment's whole life, even while its view is rebuilt.
        EventBusRP.getDefault().register(this)
        mDownloadBridge?.RegisterForNotification("ProductDownloadFinished")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_rp_preferred_translations, container, false)

        val background = v.findViewById<ImageView>(R.id.image_background)

        val back = v.findViewById<View>(R.id.back)
        back.setOnClickListener { view -> onBackClicked(this, view) }


        progressBar = v.findViewById(R.id.progress_bar) as ProgressBar
        recyclerView = v.findViewById(R.id.recycler_view) as RecyclerView
        continueButton = v.findViewById(R.id.continue_button) as Button

        // A missing arguments bundle or a missing key both give -1.
        mTemplateID = arguments?.getLong("TEMPLATE_ID", -1L)?: -1L
        mImageUrl = arguments?.getString("IMAGE_URL")
        // mPlan may end up null, so later code reaches it through safe calls or null checks.
        mPlan = ReadingPlanRecord.load(arguments?.getLong("PLAN_ID", -1L)?: -1L)
        isLockedToCalendar = arguments?.getBoolean("IS_CALENDAR_LOCKED", false)?: false
        // getTemplateTitle falls back to a default title. If TITLE_ID is absent and the template id
        // does not load, that default is used.
        mPlanName = arguments?.getString("TITLE_ID")?: getTemplateTitle()
        // Comparing with true turns a null arguments bundle into false.
        isEditing = arguments?.getBoolean("PREFERRED_TRANSLATIONS_IS_EDITING", false) == true

        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))

        if (isEditing) {
            continueButton.text = getString(R.string.ok)
        } else {
            continueButton.text = getString(R.string.settings_continue)
        }

        // Must run after progressBar and recyclerView are assigned, because it uses both and they
        // are lateinit.
        loadPreferredBibles()
        continueButton.setOnClickListener { view -> onContinueClicked(this, view) }


        // Hides the toolbar for either host type; a popup host also gets a dark theme and loses
        // its container padding.
        if (activity is OTFragmentActivity) {
            val otActivity = activity as OTFragmentActivity
            otActivity.hideToolbar()
            otActivity.hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            val popup = activity as OTFragmentPopup
            popup.hideToolbar()
            popup.hideToolbarShadow()
            popup.forceDarkTheme()
            popup.removeContainerPadding()
        }


        // A missing URL becomes an empty string, which loadBackgroundImage treats as blank and
        // skips.
        val url = mImageUrl ?: ""
        loadBackgroundImage(url, background)

        return v
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        mDownloadBridge?.UnregisterForNotification("ProductDownloadFinished")

        super.onDestroy()
    }

    /**
     * Finishes the host activity and closes the toolbar, then starts the audio player for this
     * plan and product on the main activity, tagged with this screen as the source.
     */
    private fun continueListening(id: Long, productId: Long) {
        activity?.finish()

        UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())

        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        AudioPlayerFragment.launchPlan(activity, id, productId, "reading_plan_preferred_translations")
    }

    /**
     * Any ReadingPlanStarted event pops this screen off the navigation stack.
     */
    @Subscribe
    fun onEvent(event: ReadingPlanStarted) {
        findNavController().popBackStack()
    }

    /**
     * Store-link rows open the store and return early, so they never change the selection or
     * enable continue.
     */
    override fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible) {
        if (preferredBible is AudioStoreLink && activity != null && !isDetached) {
            preferredBible.showAudioStoreLink(requireActivity())
            return
        }
        continueButton.isEnabled = true
        continueButton.setTextColor(Color.WHITE)
        mPreferredBible = preferredBible.productId
    }

    /**
     * Forwards the same template, plan, title and image values, with PLAN_ID set to -1 when there
     * is no plan and NEW_PLAN set to true.
     */
    private fun continuePlanCreation() {
        val args = Bundle()
        args.putLong("TEMPLATE_ID", mTemplateID)
        args.putLong("PLAN_ID", mPlan?.GetObjectId() ?: -1L)
        args.putString("TITLE_ID", mPlanName)
        args.putString("IMAGE_URL", mImageUrl)
        args.putBoolean("NEW_PLAN", true)

        val navigationId = when {
            isLockedToCalendar -> {
                R.id.preferred_translations_to_reminders
            }
            else -> {
                R.id.preferred_translations_to_set_goal
            }
        }

        findNavController().navigate(navigationId, args)
    }

    /**
     * Reads preferred_product_id back from the plan, so it relies on onContinueClicked having
     * written and saved that column first.
     */
    private fun startFirstAssignment() {
        if (mPlan == null) return

        val planId = mPlan!!.GetObjectId()
        val productId = mPlan!!.getInt64AtColumnNamed("preferred_product_id")
        val product = otLibrary.getInstance().getDocument(productId)
        // Audio products continue in the audio player
        if (product != null && product.documentType == 2) {
            continueListening(planId, productId)
            return
        }

        DailyReadingManager.getInstance().startReadingPlan(mPlan!!.GetObjectId())
        activity?.finish()

        UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())
    }

    /**
     * Falls back to "Reading Plan" both when the template does not load and when its title text is
     * null.
     */
    private fun getTemplateTitle(): String {
        val template = ReadingTemplate.loadById(mTemplateID) ?: return "Reading Plan"
        val titleParts = template.title

        return titleParts.text ?: "Reading Plan"
    }

    /**
     * Returns early without a context or a URL; the blurred bitmap arrives later through the
     * listener.
     */
    private fun loadBackgroundImage(imageUrl: String, imageView: ImageView) {
        val ctx = context ?: return
        if (imageUrl.isBlank()) return

        // Store weak reference to ImageView to prevent memory leaks
        val imageViewWeakRef = WeakReference(imageView)

        ReadingPlanBlurCache.getBlurredImageAsync(
            ctx,
            imageUrl,
            object : ImageListener {
                override fun onLoadFinished(bitmap: Bitmap?) {
                    // Only update if the ImageView is still alive
                    imageViewWeakRef.get()?.setImageBitmap(bitmap)
                }
            }
        )
    }

    /**
     * Shows the progress bar, and the main-thread block at the end hides it again.
     */
    private fun loadPreferredBibles() {
        progressBar.setVisibility(View.VISIBLE)

        val ctx = context
        val recommended = "Plan Recommended"
        // The localized title is resolved before the coroutine starts, while the context is read
        // on the calling thread.
        val recommendedTitle =
            ctx?.getString(R.string.plan_recommended) ?: recommended
        
        // The template and library are queried on the IO dispatcher; views are touched only in the
        // nested Main launch.
        GlobalScope.launch(Dispatchers.IO) {
            val template = ReadingTemplate.loadById(mTemplateID)

            var drm = DailyReadingManager.getInstance()
            val groups = if (template != null) {
                val library = otLibrary.getInstance()

                // One filter built from the template's flags is reused for both the recommended
                // and the library groups.
                val nonRefFilter = ProductFilter(
                    ObjectSet(),  //no exclusion set
                    template.hasAnchor(),
                    library,
                    template.hasBookInRange(1, 39),
                    template.hasBookInRange(40, 66),
                )

                //Recently Opened | Recommended | Your Library

                // Recently Opened
                val recentlyOpened = ClassKeyedRecord("")
                // The recently-opened group holds a single stub entry.
                recentlyOpened.addItem(unnamed.DailyReadingManager.RecentlyOpenedStub())

                // Recommended
                val recommendedGroup =
                    ClassKeyedRecord(StringResources.localizer
                            .getStringResource("plan_recommended"))

                // Each template product id is looked up, and it is kept only when the filter
                // returns exactly true, so a null result drops it.
                for (line in template.bibleProductIds) {
                    val doc = library.getDocument(line as Long)
                    if (nonRefFilter.invoke_4(doc) == true) {
                        recommendedGroup.addItem(
                            DocumentTitleWrapper(doc)
                        )
                    }
                }

                // Your Library
                val libraryItems = ClassKeyedRecord("")
            
                val availableDocuments = library.filterDocuments(
                    0,
                    nonRefFilter
                )

                // Every document the library filter returns becomes a row in the last group.
                for (doc in availableDocuments.items) {
                    libraryItems.addItem(
                        DocumentTitleWrapper(doc as LibraryProduct)
                    )
                }


                // Combine all groups
                ObjectArray(
                    ClassKeyedRecord::class.java,
                    recentlyOpened, recommendedGroup, libraryItems
                )
            } else {
                // Without a template there are no groups, so the store link and the default
                // selection below are both skipped.
                ObjectArray(ClassKeyedRecord::class.java, 0)
            }

            // The plan's stored choice, or -1 when there is no plan; matching rows start out
            // marked as selected.
            val preferredProductId =
                mPlan?.getInt64AtColumnNamed("preferred_product_id") ?: -1L
            var detectedCombinedAudioBible = false
            var detectedPreferred = false

            val result = groups.Length()
            val locallyResults = ArrayList<NamedGroup>(result)
            for (group in groups as Iterable<ClassKeyedRecord>) {
                val products = ArrayList<PreferredBible>(group.items.size)
                for (i in group.items.indices) {
                    val item = group.get(i) as ItemInfo
                    // An item whose pageCount is 2 counts as an audio Bible; if none appears in
                    // any group, a store link is added.
                    val isAudioBible = item.pageCount == 2
                    detectedCombinedAudioBible = detectedCombinedAudioBible || isAudioBible
                    // A product that appears in several groups is marked preferred in each of
                    // them.
                    val isPreferred = item.documentId == preferredProductId
                    detectedPreferred = detectedPreferred || isPreferred

                    products.add(
                        PreferredBible(
                            item.title,
                            item.documentId,
                            isPreferred
                        )
                    )
                }
                // A group with a null name takes the localized recommended title.
                var title = group.name ?: recommendedTitle
                locallyResults.add(
                    NamedGroup(
                        title,
                        products
                    )
                )
            }

            // Add Audio Store link if needed
            if (!detectedCombinedAudioBible && !locallyResults.isEmpty() && context is FragmentActivity) {
                val link =
                    AudioStoreLink(
                        requireContext()
                    )
                locallyResults[locallyResults.lastIndex].products.add(link)
            }

            // Select the first product when the plan has no preferred one in the list
            if (!detectedPreferred && locallyResults.size > 0 && locallyResults[0].products.isNotEmpty()) {
                locallyResults[0].products[0].isSelected = true
            }

            // The adapter is built and attached on the main thread, and only then is the progress
            // bar hidden.
            launch(Dispatchers.Main) {
                val adapter =
                    PreferredParentAdapter(
                        locallyResults,
                        this@ReadingPlanPreferredTranslations
                    )
                recyclerView.setAdapter(adapter)
                progressBar.setVisibility(View.GONE)
            }
        }
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return mDownloadBridge
    }

    /**
     * Every notification is reposted to the main thread, and the name is checked there.
     */
    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        notificationData: ComparableObject?
    ) {
        // Handle notifications on the main thread.
        mMainHandler.post { onDownloadFinishedNotification(notificationName, this) }
    }

    companion object {

        @JvmStatic
        fun onDownloadFinishedNotification(
            notificationName: String?,
            fragment: ReadingPlanPreferredTranslations
        ) {
            // A finished product download reruns the whole load, so new products appear in the
            // list.
            if (notificationName == "ProductDownloadFinished") {
                fragment.loadPreferredBibles()
            }
        }

        @JvmStatic
        private fun onBackClicked(
            fragment: ReadingPlanPreferredTranslations,
            view: View
        ) {
            fragment.findNavController().popBackStack()
        }

        @JvmStatic
        private fun onContinueClicked(
            fragment: ReadingPlanPreferredTranslations,
            view: View
        ) {
            // The choice is saved before the event is posted and before navigation, because
            // startFirstAssignment reads this column.
            fragment.mPlan?.putInt64AtColumnNamed("preferred_product_id", fragment.mPreferredBible)
            fragment.mPlan?.Save()

            UXEventBus.getDefault().post(PreferredTranslationSaved())

            // When editing, the screen only saves and returns; otherwise a calendar-locked plan
            // starts now and any other plan goes on to the next setup screen.
            if (fragment.isEditing) {
                fragment.findNavController().popBackStack()
                return
            } 
            
            val plan = fragment.mPlan
            // Uses the saved plan's calendar flag, not the IS_CALENDAR_LOCKED argument that
            // continuePlanCreation uses.
            if (plan != null && plan.isLockedToCalendar) {
                fragment.startFirstAssignment()
                return
            }
            
            fragment.continuePlanCreation()
        }
    }
}
