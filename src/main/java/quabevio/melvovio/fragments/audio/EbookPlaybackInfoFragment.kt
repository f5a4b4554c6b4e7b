/*
 * Shows an ebook or audiobook product on the playback screen: blurred backdrop, cover, title and
 * narrators, a download control with progress, and an optional daily-reading overlay with plan
 * progress, a timed toast and reading-complete buttons. onCreate reads the ProductID and PlanId
 * arguments and loads the product, then onCreateView binds the views, wires the click handlers,
 * defers the overlay until the first layout pass, and registers with the core notification bridge
 * and two event buses. Download progress reaches the views three ways: two @Subscribe event
 * handlers and bridge notifications passed to the UI thread. The host, set only through
 * newInstance, drives the reading-plan methods and receives pushFragment, pop and launchNextPlan
 * calls. The event buses are released in onDestroyView and the bridge in onDestroy.
 */
package quabevio.melvovio.fragments.audio

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.fragments.library.views.DownloadProgressView
import quabevio.melvovio.fragments.nrp.events.AudioVerseChosen
import quabevio.melvovio.util.BlurUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.UIUtils

import core.otFoundation.image.otImage

import org.greenrobot.eventbus.Subscribe

import unnamed.BookCover
import unnamed.ComparableObject
import unnamed.CompositeHandler
import unnamed.DocumentDownloadItem
import unnamed.NamedEntity
import unnamed.ObjectArray
import unnamed.OtString
import unnamed.ProductModel
import unnamed.ReadingPlanRecord
import unnamed.StateMarker

/**
 * Core bridge notification names registered and unregistered as a set; handleDownloadNotification
 * compares against these same strings, so a renamed entry must change in both places.
 */
private val NOTIFICATIONS = arrayOf(
    "FileDownloadProgress",
    "ProductDownloadFinished"
)

/**
 * A {@link Fragment} subclass.
 */
class EbookPlaybackInfoFragment : Fragment(), IAudioDailyReadingFragment {

    // Loaded in onCreate from the product id and cast to ProductModel wherever it is read; a null
    // result makes the layout, cover and track-count code skip their work.
    private var mAudioBook: CompositeHandler? = null
    // Taken from hasBibleFlag. When true, the download arrow opens AudioDownloadFragment instead
    // of downloading directly, the cancel button stays hidden, and different arrow and progress
    // images are used.
    private var isVersified: Boolean = false
    private lateinit var mBlurredView: ImageView
    private lateinit var mEbookCoverView: ImageView
    private lateinit var mEbookTitle: BaseTextView
    private lateinit var mEbookNarrator: BaseTextView
    private lateinit var mEbookViewDetails: BaseTextView
    private lateinit var mEbookRibbon: View
    private lateinit var mEbookDownloadArrow: ImageView
    // Public lateinit views are assigned only in onCreateView; reading them before that, or after
    // the early return when no context is available, throws UninitializedPropertyAccessException.
    lateinit var mEbookProgress: DownloadProgressView
    lateinit var mEbookCancelDownload: View
    private lateinit var mEbookTextContainer: View

    private lateinit var mEbookRPDimmer: View
    private lateinit var mEbookRPName: TextView
    private lateinit var mEbookRPProgressLabel: TextView
    private lateinit var mEbookRPProgress: ProgressBar
    private lateinit var mEbookRPContinuingTo: TextView
    lateinit var mEbookToastBackground: View
    lateinit var mEbookToastTextContainer: View
    private lateinit var mEbookReadingComplete: TextView
    private lateinit var mEbookDoneReading: TextView
    private lateinit var mEbookNextReading: TextView
    lateinit var mEbookNextReadingContainer: View
    private lateinit var mEbookCompletePlan: Button
    private lateinit var mEbookButtonBar: View
    // Created only when mProductId is above -1, and reset to null by
    // unregisterForCoreNotifications, so null means no bridge registrations are active.
    private var mBridge: OTBridgeObject? = null
    private var mBridgableObject: OTBridgeableObject? = null
    var playbackFragment: IPlaybackFragment? = null
    // -1 means no product; the download arrow click and the bridge setup both require a value
    // above -1.
    var mProductId: Long = -1L
    // Set in onCreate when a PlanId argument other than -1 is present. It is cleared by the first
    // chosen verse or by Done Reading, and it gates the overlay, the toast, the completion
    // animations and the cover blur.
    private var isDailyReading: Boolean = false // Default value
    // The no-argument Handler binds to the looper of the thread that constructs the fragment; it
    // is used only to hide the continuing toast after a delay.
    private val mHandler = Handler()
    // Set by the Done Reading button so that onDestroy also calls pop on the host.
    private var stopPlaybackOnDestroy = false
    // Saved by showReadingComplete; the Next Reading button does nothing until both mPlan and mDay
    // are non-null.
    private var mPlan: ReadingPlanRecord? = null
    private var mDay: StateMarker? = null

    // Ignores events for other products. The canceled check runs last so it overrides the earlier
    // steps: for a non-versified product at 40 percent, the arrow hides and both progress and
    // cancel show; a canceled event then hides progress and cancel and brings the arrow back.
    @Subscribe
    fun onEvent(event: AudioPubDownloadStatusEvent) {
        if (event.getProduct() == mProductId) {
            if (!isVersified && !event.isCanceled()) {
                mEbookDownloadArrow.setVisibility(View.GONE)
            }
            mEbookProgress.setVisibility(View.VISIBLE)

            if (!isVersified) {
                mEbookCancelDownload.setVisibility(View.VISIBLE)
            } else {
                mEbookCancelDownload.setVisibility(View.GONE)
            }

            mEbookProgress.setProgress(event.getPercent())

            if (event.getPercent() == 100) {
                mEbookProgress.setVisibility(View.GONE)
            }

            if (event.isCanceled()) {
                mEbookProgress.setVisibility(View.GONE)
                mEbookCancelDownload.setVisibility(View.GONE)
                mEbookDownloadArrow.setVisibility(View.VISIBLE)
            }
        }
    }

    // Same view updates as the AudioPubDownloadStatusEvent handler but for whole-product
    // downloads. The checks for canceled and for 100 percent run in the opposite order, but both
    // only hide the progress view, so the end state is the same.
    @Subscribe
    fun onEvent(event: ProductDownloadStatusEvent) {
        if (event.getProduct() != mProductId) return

        val percentDownloaded = event.getPercentDownloaded()
        if (!isVersified && !event.isCanceled()) {
            mEbookDownloadArrow.setVisibility(View.GONE)
        }
        mEbookProgress.setVisibility(View.VISIBLE)
        mEbookProgress.setProgress(percentDownloaded)

        if (!isVersified) {
            mEbookCancelDownload.setVisibility(View.VISIBLE)
        } else {
            mEbookCancelDownload.setVisibility(View.GONE)
        }

        if (event.isCanceled()) {
            mEbookProgress.setVisibility(View.GONE)
            mEbookCancelDownload.setVisibility(View.GONE)
            mEbookDownloadArrow.setVisibility(View.VISIBLE)
        }

        if (percentDownloaded == 100) {
            mEbookProgress.setVisibility(View.GONE)
        }
    }

    @Subscribe
    fun onEvent(event: AudioVerseChosen) {
        if (isDailyReading) {
            Toast.makeText(context, R.string.dr_exited_assignment, Toast.LENGTH_SHORT).show()
            // The toast and overlay update happen only on the first chosen verse after entering a
            // reading. The flag is cleared first, so later verses do nothing here.
            isDailyReading = false
            // This also reloads the cover, because updateDailyReadingVisibility calls
            // updateCoverImage, which now leaves the cover unblurred.
            updateDailyReadingVisibility()
        }
    }


    // Runs two 300 ms fades together. When showing, the next-reading container fades from 0 to 1
    // while the plan name, progress label and progress bar fade from 1 to 0; hiding reverses both.
    // The container becomes visible with alpha 0 at start, so it cannot flash at full opacity, and
    // it is set to GONE only after a hide finishes.
    private fun animateComplete(show: Boolean) {
        val animCover = if(show) {
            ValueAnimator.ofFloat(0f, 1f);
        } else  {
            ValueAnimator.ofFloat(1f, 0f);
        }
        animCover.setDuration(300);

        animCover.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mEbookNextReadingContainer.setAlpha(alpha)
        }

        val animateEbookReadingComplete = if(show) {
            ValueAnimator.ofFloat(1f, 0f);
        } else {
            ValueAnimator.ofFloat(0f, 1f);
        }
        animateEbookReadingComplete.setDuration(300)
        animateEbookReadingComplete.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mEbookRPName.setAlpha(alpha)
            mEbookRPProgressLabel.setAlpha(alpha)
            mEbookRPProgress.setAlpha(alpha)
        }

        val animatorSet = AnimatorSet()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (show) {
                    mEbookNextReadingContainer.setVisibility(View.VISIBLE);

                    mEbookNextReadingContainer.setAlpha(0f)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!show) {
                    mEbookNextReadingContainer.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })

        animatorSet.playTogether(animCover, animateEbookReadingComplete)
        animatorSet.start()
    }

    // Reading-complete variant: shows the versified next/done button bar and hides the Complete
    // Plan button before the shared fade.
    private fun animateReadingComplete(show:Boolean) {
        mEbookButtonBar.setVisibility(View.VISIBLE)
        mEbookCompletePlan.setVisibility(View.GONE)
        animateComplete(show)
    }

    // Plan-complete variant: hides the button bar and shows only the Complete Plan button before
    // the shared fade.
    private fun animateReadingPlanComplete(show:Boolean) {
        mEbookButtonBar.setVisibility(View.GONE)
        mEbookCompletePlan.setVisibility(View.VISIBLE)
        animateComplete(show)
    }

    // Fades the toast background and text together over 300 ms. On hide, the background becomes
    // INVISIBLE and keeps its layout space, while the text container becomes GONE.
    fun animateToast(show: Boolean) {
        val animatorBackground = if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animatorBackground.setDuration(300)
        animatorBackground.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mEbookToastBackground.setAlpha(value)
            mEbookToastTextContainer.setAlpha(value)  // Apply the same animation to the text container
        }

        animatorBackground.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (show) {
                    mEbookToastBackground.setVisibility(View.VISIBLE)
                    mEbookToastTextContainer.setVisibility(View.VISIBLE);
                    mEbookToastBackground.setAlpha(0f)
                    mEbookToastTextContainer.setAlpha(0f)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!show) {
                    mEbookToastBackground.setVisibility(View.INVISIBLE)
                    mEbookToastTextContainer.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorBackground)
        animatorSet.start()
    }


    // Joins narrator names with a comma and space, with no trailing separator: three records named
    // A, B and C give "A, B, C", and an empty array gives an empty string. Each element is cast to
    // NamedEntity, so any other element type throws ClassCastException.
    private fun getNarrators(narratorRecords: ObjectArray): String {
        if (narratorRecords.length == 0) {
            return ""
        }

        val sb = StringBuilder()
        for (k in 0 until narratorRecords.length) {
            val record = narratorRecords.elements[k] as NamedEntity
            sb.append(record.GetName())

            if (k + 1 < narratorRecords.length) {
                sb.append(", ")
            }
        }
        return sb.toString()
    }

    // Receives the plain or blurred cover chosen by updateCoverImage and fills in the cover, title
    // and narrator line; nothing changes when no product was loaded.
    private fun handleEbookLayout(blurredBmp: Bitmap) {
        if(mAudioBook == null) {
            return
        }
        mEbookCoverView.setImageBitmap(blurredBmp)
        mEbookTitle.setText((mAudioBook as ProductModel?)?.GetTitle())

        val narratorRecords: ObjectArray = (mAudioBook!! as ProductModel).GetNarrators()
        val narrators = getNarrators(narratorRecords)
        mEbookNarrator.setText(narrators)

    }

    // The loop runs only after setupDownloadListener has created the bridge.
    private fun registerForCoreNotifications() {
        if (mBridge != null) {
            for (notify in NOTIFICATIONS) {
                mBridge?.RegisterForNotification(notify)
            }
        }
    }

    // Bridge callbacks are posted to the UI thread before any view is touched. A callback that
    // arrives while the fragment has no activity is dropped, because there is no activity to run
    // it on.
    private fun setupDownloadListener() {
        val listener = object : OTBridgeableObject {
            override fun HandleNotification(
                sender: ComparableObject, name: String, data: ComparableObject
            ) {
                val activity = getActivity()
                if (activity == null) {
                    return
                }
                activity.runOnUiThread(Runnable { handleDownloadNotification(name, data) })
            }

            override fun getCoreBridge(): OTBridgeObject? = null
        }
        mBridgableObject = listener

        mBridge = OTBridgeObject(listener)
    }

    // Cancels through DownloadProductUtils and restores the idle look at once, without waiting for
    // a canceled status event.
    fun onCancelDownloadClick(context: Context?, view: View?) {
            DownloadProductUtils.cancelDownloadProduct(context, mProductId)
            mEbookProgress.visibility = View.GONE
            mEbookCancelDownload.visibility = View.GONE
            mEbookDownloadArrow.visibility = View.VISIBLE
    }

    // Only DocumentDownloadItem payloads are handled, and unknown notification names are ignored.
    // A finished download hides progress and cancel but leaves the download arrow as it was.
    fun handleDownloadNotification(name: String, data: ComparableObject) {
        if ("FileDownloadProgress" == name) {
            if (data is DocumentDownloadItem) {
                val item = data as DocumentDownloadItem
                if (item.GetProductId() != mProductId) {
                    // Returning here skips items from other products. The
                    // core bridge reports downloads for every product, not only this
                    // one.
                    return
                }

                mEbookProgress.setProgress(item.getPercentComplete())
            }
        } else if ("ProductDownloadFinished" == name) {
            if (data is DocumentDownloadItem) {
                val item = data as DocumentDownloadItem
                if (item.GetProductId() != mProductId) {
                    return
                }

                mEbookProgress.setVisibility(View.GONE)
                mEbookCancelDownload.setVisibility(View.GONE)
            }
        }
    }

    // Hides the arrow when every track is already on disk: 12 downloaded tracks for a 12-track
    // product hides it. A null track list skips all the checks. Otherwise, if a download for this
    // product is currently running, a non-versified product also hides the arrow, and the loop
    // stops at the first match.
    private fun setupDownloadStatus() {
        val productDownloadStatus = ProductDownloadStatus(mProductId)
        val filesDownloaded = productDownloadStatus.tracksDownloaded()
        val trackLength =
            if (mAudioBook != null) (mAudioBook as ProductModel).getTracks()?.length  else 0
        if (trackLength != null) {
            if (filesDownloaded == trackLength.toLong()) {
                mEbookDownloadArrow.setVisibility(View.GONE)
            }

            for (currentDownload in ProcessStatusUtil(getActivity()).getCurrentDownloadState()) {
                val productId = currentDownload.getProduct()
                if (productId == mProductId) {
                    if (!isVersified) {
                        mEbookDownloadArrow.setVisibility(View.GONE)
                    }
                    return
                }
            }
        }
    }

    // Opens the details screen with slide animations; nothing happens when no host is set.
    private fun showProductDetails() {
        val audioBundle = Bundle()
        audioBundle.putLong("ProductID", mProductId)
        val fragment = AudioDetailsFragment.newInstance(audioBundle)

        playbackFragment?.pushFragment(fragment!!, audioBundle, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
    }

    override fun hideReadingComplete() {
        animateReadingComplete(false)
    }

    // Clearing mBridge makes a second call do nothing.
    private fun unregisterForCoreNotifications() {
        if (mBridge != null) {
            for (notify in NOTIFICATIONS) {
                mBridge?.UnregisterForNotification(notify)
            }
            mBridge = null
        }
    }

    // Phones only; on tablets the backdrop is left as it is. The cover is loaded with true,
    // decoded, and blurred with radius 24. Each missing step returns early, except that getImage()
    // is asserted non-null.
    private fun updateBlurredBackground() {
        if(UIUtils.isTablet()) {
           return
        }

        val bookCover: BookCover? = (mAudioBook as ProductModel?)?.loadCoverImage(true)
        if(bookCover == null) {
            return
        }

        val img: otImage = bookCover.getImage()!!
        val imgData: ByteArray? = img.GetSourceData()
        if (imgData == null) {
            return
        }
        val demoBmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
        if (demoBmp == null) {
            return
        }

        val blurredBmp = BlurUtils.getBlurredBitmap(context, demoBmp, 24f)
        mBlurredView.setImageBitmap(blurredBmp)
    }

    // Loads the cover with false and decodes it. While in daily reading, the cover is blurred with
    // radius 21 so it sits dimmed behind the plan overlay; otherwise the sharp bitmap is shown.
    private fun updateCoverImage() {
        val bookCover: BookCover? = (mAudioBook as ProductModel?)?.loadCoverImage(false)
        val img: otImage? = bookCover?.getImage()
        val imgData: ByteArray? = img?.GetSourceData()
        if (imgData == null) {
            return
        }
        val demoBmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
        if (demoBmp == null) {
            return
        }
        if (isDailyReading) {
            val blurredBmp = BlurUtils.getBlurredBitmap(context, demoBmp, 21f)
            handleEbookLayout(blurredBmp!!)
        } else {
            handleEbookLayout(demoBmp!!)
        }
    }

    // Shows or hides every overlay view together, then reloads the cover so its blur matches the
    // current flag.
    private fun updateDailyReadingVisibility() {
        if (isDailyReading) {
            mEbookRPDimmer.setVisibility(View.VISIBLE)
            mEbookRPDimmer.setVisibility(View.VISIBLE)
            mEbookRPName.setVisibility(View.VISIBLE)
            mEbookRPProgressLabel.setVisibility(View.VISIBLE)
            mEbookRPProgress.setVisibility(View.VISIBLE)
        } else {
            mEbookRPDimmer.setVisibility(View.GONE)
            mEbookRPDimmer.setVisibility(View.GONE)
            mEbookRPName.setVisibility(View.GONE)
            mEbookRPProgressLabel.setVisibility(View.GONE)
            mEbookRPProgress.setVisibility(View.GONE)
        }
        updateCoverImage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getLong returns 0 for a missing key, so -1 results only when there are no
        // arguments at all.
        mProductId = arguments?.getLong("ProductID") ?: -1L
        // Only the presence of PlanId matters here; its value is not stored.
        isDailyReading = (arguments?.getLong("PlanId", -1L) ?: -1L) != -1L

        mAudioBook = AudioUtil.GetAudioBook(mProductId)
        // A missing product counts as not versified.
        isVersified = (mAudioBook as ProductModel?)?.hasBibleFlag() ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.nux_playback_ebook, container, false)
        // Without a context, the bare layout is returned: no fields are bound and no listeners or
        // bus registrations are made.
        val context = context ?: return rootView

        mBlurredView = rootView.findViewById(R.id.blurred_image)
        mEbookCoverView = rootView.findViewById(R.id.ebook_cover_image)
        mEbookTitle = rootView.findViewById(R.id.ebook_title)
        mEbookNarrator = rootView.findViewById(R.id.ebook_narrator)
        mEbookViewDetails = rootView.findViewById(R.id.ebook_view_details)
        mEbookRibbon = rootView.findViewById(R.id.ebook_ribbon)
        mEbookDownloadArrow = rootView.findViewById(R.id.ebook_download_arrow)
        mEbookProgress = rootView.findViewById(R.id.ebook_download_progress)
        mEbookTextContainer = rootView.findViewById(R.id.ebook_text_container)
        mEbookCancelDownload = rootView.findViewById(R.id.ebook_cancel_download)

        mEbookRPDimmer = rootView.findViewById(R.id.ebook_rp_dimmer)
        mEbookRPName = rootView.findViewById(R.id.ebook_rp_name)
        mEbookRPProgressLabel = rootView.findViewById(R.id.ebook_rp_progress_label)
        mEbookRPProgress = rootView.findViewById(R.id.ebook_rp_progress)
        mEbookRPContinuingTo = rootView.findViewById(R.id.continuing_to_ebook)
        mEbookToastBackground = rootView.findViewById(R.id.ebook_toast_background)
        mEbookToastTextContainer = rootView.findViewById(R.id.ebook_toast_text_container)
        mEbookReadingComplete = rootView.findViewById(R.id.reading_complete)
        mEbookDoneReading = rootView.findViewById(R.id.done_reading)
        mEbookNextReading = rootView.findViewById(R.id.next_reading)
        mEbookNextReadingContainer = rootView.findViewById(R.id.reading_complete_button_bar)
        mEbookReadingComplete = rootView.findViewById(R.id.reading_complete)
        mEbookCompletePlan = rootView.findViewById(R.id.complete_plan)
        mEbookButtonBar = rootView.findViewById(R.id.versified_next_reading_buttons)

        if (isVersified) {
            val typedValue = TypedValue()
            // Resolves a theme attribute to a drawable id, so the arrow icon follows the current
            // theme and differs for versified products.
            context.theme.resolveAttribute(R.attr.otAudioDownloadBibleCorner, typedValue, true)
            mEbookDownloadArrow.setImageResource(typedValue.resourceId)
        } else {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.otAudioDownloadCorner, typedValue, true)
            mEbookDownloadArrow.setImageResource(typedValue.resourceId)
        }

        // These calls use views bound above, so they must follow the findViewById block. The
        // download status check may then hide the arrow that was just configured.
        updateBlurredBackground()
        setupDownloadStatus()

        if (isVersified) {
            mEbookProgress.setImageResource(R.drawable.ic_audio_book_download_overlay_nox)
        }

        mEbookViewDetails.setOnClickListener {
            showProductDetails()
        }

        // Versified products open the download chooser screen. Others start the download directly
        // and switch to the progress and cancel controls immediately, before any status event
        // arrives.
        mEbookDownloadArrow.setOnClickListener {
            if (mProductId > -1) {
                if (isVersified) {
                    val audioBundle = Bundle().apply {
                        putLong("ProductID", mProductId)
                    }
                    val fragment = AudioDownloadFragment.newInstance(audioBundle)

                    playbackFragment?.pushFragment(fragment!!, audioBundle, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
                } else {
                    DownloadProductUtils.downloadProduct(activity, mProductId)
                    mEbookDownloadArrow.visibility = View.GONE
                    mEbookProgress.visibility = View.VISIBLE
                    mEbookCancelDownload.visibility = View.VISIBLE
                }
            }
        }

        mEbookCancelDownload.setOnClickListener { onCancelDownloadClick(context, it) }

        mEbookRibbon.setOnClickListener {
            playbackFragment?.onRibbonClicked()
        }

        // Ends daily reading and pops the host; stopPlaybackOnDestroy makes onDestroy call pop
        // again on the host.
        mEbookDoneReading.setOnClickListener {
            stopPlaybackOnDestroy = true
            isDailyReading = false
            playbackFragment?.pop()
        }

        // A completed plan hides the completion UI and pops. Otherwise the host launches the next
        // reading using the plan's template id and preferred product id columns.
        mEbookNextReading.setOnClickListener {
            val plan = mPlan
            val day = mDay
            if (plan != null && day != null) {
                if (plan.isCompleted()) {
                    animateReadingComplete(false)
                    playbackFragment?.pop()
                } else {
                    playbackFragment?.launchNextPlan(plan.getInt64AtColumnNamed("reading_template_id"), plan.getInt64AtColumnNamed("preferred_product_id"))
                }
            }
        }

        mEbookCompletePlan.setOnClickListener {
            playbackFragment?.pop()
        }

        mEbookReadingComplete.setTextColor(Color.WHITE)

        // Removing the listener first makes this run once, after the first layout, so the overlay
        // visibility and the cover are applied to laid-out views.
        rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                updateDailyReadingVisibility()
            }
        })

        // The bridge is created and registered only for a real product id.
        if (mProductId > -1) {
            setupDownloadListener()
            registerForCoreNotifications()
        }

        // Registers the @Subscribe handlers on both buses; onDestroyView unregisters both, so each
        // view creation pairs with one registration.
        UXEventBus.getDefault().register(this)
        EventBusAudio.getDefault().register(this)

        return rootView
    }

    override fun onDestroyView() {
        UXEventBus.getDefault().unregister(this)
        EventBusAudio.getDefault().unregister(this)
        super.onDestroyView()
    }

    // The bridge is released here rather than in onDestroyView, so bridge notifications stay
    // registered across view re-creation until the fragment itself is destroyed.
    override fun onDestroy() {
        unregisterForCoreNotifications()
        super.onDestroy()
        if (stopPlaybackOnDestroy) {
            playbackFragment?.pop()
        }
    }

    // Only in daily reading: fades the toast in, then posts a fade-out 5000 ms later on mHandler.
    override fun showContinuingToast() {
        if (isDailyReading == true) {
            animateToast(true)
            mHandler.postDelayed({ animateToast(false)}, 5000)
        }

    }

    // Stores the plan and day for the Next Reading button and sets the texts every time, with
    // fallbacks when there is no context; the animation runs only in daily reading.
    override fun showReadingComplete(plan: ReadingPlanRecord, day: StateMarker) {
        mPlan = plan
        mDay = day
        mEbookReadingComplete.text = context?.getString(R.string.dr_reading_complete) ?: "Reading Complete"
        mEbookNextReading.text = context?.getString(R.string.next_reading) ?: "Next Reading"

        if (isDailyReading == true) {

            animateReadingComplete(true)
        }
    }

    // Reuses the next-reading label as an OK caption and shows the Complete Plan button instead of
    // the button bar.
    override fun showReadingPlanComplete() {
        if (isDailyReading == true) {
            mEbookReadingComplete.text = context?.getString(R.string.dr_reading_plan_is_complete) ?: "Reading Plan is complete!"
            mEbookNextReading.text = context?.getString(R.string.ok) ?: "OK"
            animateReadingPlanComplete(true)


        }
    }

    override fun updateContinuingTo(readingName: String) {
        mEbookRPContinuingTo.text = readingName
    }

    override fun updatePlanTitleAndReading(title: String, reading: String) {
        mEbookRPName.text = title
        // Substitutes the reading name into the localized progress pattern, falling back to the
        // literal pattern when there is no context.
        mEbookRPProgressLabel.text = OtString.formatNamed(context?.getString(R.string.dr_reading_name_progress) ?: "%1\$s Progress", reading).value
    }

    override fun updateProgress(percent: Float) {
        // The fraction is scaled by 100 and truncated: 0.376 becomes 37.
        val progress = (percent * 100).toInt()
        mEbookRPProgress.progress = progress
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param playbackFragment The hosting playback fragment.
         * @param args The fragment arguments.
         * @return A new instance of fragment EbookPlaybackInfoFragment.
         */
        fun newInstance(
            playbackFragment: IPlaybackFragment, args: Bundle
        ): EbookPlaybackInfoFragment {
            // The host is kept in a plain field, not in the arguments, so a copy recreated by the
            // system through the no-argument constructor has a null playbackFragment, and every
            // host call on it becomes a no-op.
            val fragment = EbookPlaybackInfoFragment()
            fragment.playbackFragment = playbackFragment
            fragment.setArguments(args)
            return fragment
        }
    }
}
