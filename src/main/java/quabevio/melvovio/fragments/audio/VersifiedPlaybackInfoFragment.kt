/*
 * Shows an audio book's cover, title, author and current verse, and keeps a download indicator in
 * step with two progress sources: event-bus status events and core notifications delivered through
 * a bridge object. onCreate reads the product and plan ids from the arguments. onCreateView binds
 * the views, sets their initial state and wires the clicks, defers cover and title loading to the
 * first layout pass, and registers with both buses and, for a valid product, the core
 * notifications. Navigation goes to the host IPlaybackFragment passed to newInstance. The
 * daily-reading flag and the stored plan and day drive the fade animations for the
 * reading-complete bar and the continuing toast.
 */
package quabevio.melvovio.fragments.audio

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.util.AudioStatusPersistor
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.library.views.DownloadProgressView
import quabevio.melvovio.fragments.nrp.events.AudioVerseChosen
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import core.otFoundation.image.otImage

import org.greenrobot.eventbus.Subscribe

import unnamed.ComparableObject
import unnamed.CompositeHandler
import unnamed.CoreSettings
import unnamed.DocumentDownloadItem
import unnamed.ObjectArray
import unnamed.ProductModel
import unnamed.ReadingPlanRecord
import unnamed.SettingsManager
import unnamed.StateMarker

/**
 * Core notification names registered and unregistered as a group; handleDownloadNotification
 * compares against these same strings, so a new name here also needs a branch there.
 */
private val NOTIFICATIONS = arrayOf(
    "FileDownloadProgress",
    "ProductDownloadFinished",
)

/**
 * Shows the cover, title and current verse of an audio book together with its
 * download state and, for daily readings, the reading plan progress.
 */
class VersifiedPlaybackInfoFragment : Fragment(), IAudioDailyReadingFragment {

    // A value of -1 means no product: it blocks opening the download screen and skips the core
    // download listener in onCreateView.
    private var mProductId = -1L
    // Set by newInstance; every call on it is null-safe, so navigation actions silently do nothing
    // while it is unset.
    var playbackFragment: IPlaybackFragment? = null

    private lateinit var mVersifiedCover: ImageView
    private lateinit var mVersifiedTitle: BaseTextView
    private lateinit var mVersifiedSubtitle: BaseTextView
    private lateinit var mVersifiedContent: BaseTextView
    private lateinit var mVerseViewDetails: BaseTextView
    private lateinit var mVersifiedRibbon: ImageView
    private lateinit var mVersifiedDownloadArrow: ImageView
    lateinit var mVersifiedProgress: DownloadProgressView
    lateinit var mVersifiedCancelDownload: View
    private lateinit var mVersifiedDivider: View

    private lateinit var mVersifiedRPProgress: ProgressBar
    lateinit var mVersifiedToastBackground: View
    lateinit var mVersifiedToastTextContainer: View
    private lateinit var mVersifiedContinuingToVerse: TextView
    private lateinit var mVersifiedRPName: TextView
    private lateinit var mVersifiedReadingComplete: TextView
    private lateinit var mVersifiedDoneReading: TextView
    private lateinit var mVersifiedNextReading: TextView
    // Bar that fades in over the verse content when a reading or a whole plan is complete.
    lateinit var mVersifiedNextReadingContainer: View

    private lateinit var mVersifiedCompletePlan: Button;
    private lateinit var mVersifiedButtonBar: View;

    // Stored only by showReadingComplete; onPlanActionClick acts only when both plan and day are
    // non-null.
    private var mPlan: ReadingPlanRecord? = null
    private var mDay:StateMarker? = null

    // Looked up once in onCreate and read as a ProductModel for tracks, cover, title and author.
    private var mAudioBook: CompositeHandler? = null

    // Receiver half of the core bridge; mBridge wraps it, and a null mBridge means nothing is
    // registered.
    private var mBridgableObject: OTBridgeableObject? = null

    private var mBridge: OTBridgeObject? = null

    // Schedules the delayed hiding of the continuing toast.
    private val mHandler: Handler = Handler()

    /**
     * Whether we should automatically stop playback when destroying this fragment.
     */
    private var stopPlaybackOnDestroy:Boolean = false

    // True when the arguments carry a PlanId other than -1; cleared when the user picks a verse
    // manually or taps done reading.
    private var isDailyReading:Boolean = false

    // For events about this product, shows the progress and hides the cancel control. At 100
    // percent the progress is hidden, and on cancel the download arrow comes back.
    @Subscribe
    fun onEvent(event: AudioPubDownloadStatusEvent){
        if(event.product==mProductId){
            mVersifiedProgress.visibility = View.VISIBLE;
            mVersifiedCancelDownload.visibility = View.GONE;
            mVersifiedProgress.setProgress(event.percent);
            if(event.percent==100){
                mVersifiedProgress.visibility = View.GONE;
            }
            if(event.isCanceled){
                mVersifiedProgress.visibility = View.GONE;
                mVersifiedCancelDownload.visibility = View.GONE;
                mVersifiedDownloadArrow.visibility = View.VISIBLE;
            }
        }

    }

    // Same handling as the other status event. The checks run in the opposite order, but a
    // canceled event at 100 percent still ends with the progress hidden and the arrow shown.
    @Subscribe
    fun onEvent(event: ProductDownloadStatusEvent){
        if(event.product==mProductId){
                val percent = event.percentDownloaded;
            mVersifiedProgress.visibility= View.VISIBLE;
            mVersifiedProgress.setProgress(percent);
            mVersifiedCancelDownload.visibility=View.GONE;
            if(event.isCanceled){
                mVersifiedProgress.visibility= View.GONE;
                mVersifiedCancelDownload.visibility=View.GONE;
                mVersifiedDownloadArrow.visibility=View.VISIBLE;
            }
            if(percent==100){
                mVersifiedProgress.visibility= View.GONE;
            }
        }
    }


    // Updates only when the status carries verse text, so events without a verse keep the last one
    // shown.
    @Subscribe
    fun onEvent(audioStatus: AudioStatus){
        val verseText = audioStatus.verseText
        if(verseText!=null) {
            mVersifiedContent.text = verseText
        }
    }

    // Picking a verse by hand leaves the plan assignment. The toast and the visibility change
    // happen only once, because the flag is cleared.
    @Subscribe
    fun onEvent(verseChosen: AudioVerseChosen){
        if(isDailyReading){
            Toast.makeText(context, R.string.dr_exited_assignment, Toast.LENGTH_SHORT).show();
            isDailyReading = false;
            updateDailyReadingVisibility()
        }
    }


    // Runs two 300 ms animators together, and both write the content alpha. With visible=true, the
    // first goes 0→1 and sets the container to a and the content to 1-a, while the second goes 1→0
    // on the content. Both have equal duration and interpolation, so at the midpoint each writes
    // 0.5 and they agree. The content stays VISIBLE at alpha 0 while the bar is shown.
    private fun animateComplete(visible:Boolean){
        val animator = ValueAnimator.ofFloat(if(visible) 0f else 1f,if(visible) 1f else 0f).apply {
            duration = 300;
            this.addUpdateListener { updateCompleteAlpha(it) };
        };
        val contentAnimator = ValueAnimator.ofFloat(if(visible) 1f else 0f,if(visible) 0f else 1f).apply {
            duration = 300;
            this.addUpdateListener { updateContentAlpha(it) };
        };
        val set = AnimatorSet();
        // Visibility switches happen at the edges: the bar is made visible at alpha 0 before
        // fading in, and only at the end of a fade-out is it removed and the content restored.
        set.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if(!visible){
                    mVersifiedNextReadingContainer.visibility = View.GONE;
                    mVersifiedContent.visibility = View.VISIBLE;
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                if(visible) {
                    mVersifiedNextReadingContainer.visibility = View.VISIBLE;
                    mVersifiedNextReadingContainer.alpha = 0f;
                }
            }

        })
        set.playTogether(animator,contentAnimator);
        set.start();
    }

    // Drives both the bar and the content as complements, so the content fades out as the bar
    // fades in.
    private fun updateCompleteAlpha(animation:ValueAnimator){
        val alpha:Float = animation.animatedValue as Float;
        mVersifiedNextReadingContainer.alpha = alpha;
        mVersifiedContent.alpha = 1-alpha;
    }

    private fun updateContentAlpha(animation:ValueAnimator){
        val alpha:Float = animation.animatedValue as Float;
        mVersifiedContent.alpha = alpha;
    }

    // Layout for a finished reading: the done and next buttons are shown and the complete-plan
    // button is hidden, before the shared fade.
    private fun animateReadingComplete(visible:Boolean){
        mVersifiedButtonBar.visibility = View.VISIBLE;
        mVersifiedCompletePlan.visibility = View.GONE;
        animateComplete(visible);
    }

    // Layout for a finished plan: the reverse of animateReadingComplete, showing only the
    // complete-plan button.
    private fun animateReadingPlanComplete(visible:Boolean){
        mVersifiedButtonBar.visibility = View.GONE;
        mVersifiedCompletePlan.visibility = View.VISIBLE;
        animateComplete(visible);
    }

    // A 1500 ms fade, 0→1 when showing and 1→0 when hiding. When shown, both views start visible
    // at alpha 0. After a fade-out the background becomes INVISIBLE and keeps its space, while the
    // text container becomes GONE.
    private fun animateToast(visible:Boolean){
        val animator = ValueAnimator.ofFloat(if(visible) 0f else 1f,if(!visible) 0f else 1f).apply {
            duration = 1500;
            this.addUpdateListener { updateToastAlpha(it) };
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) {
                        mVersifiedToastBackground.visibility = View.INVISIBLE;
                        mVersifiedToastTextContainer.visibility = View.GONE;
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    if (visible) {
                        mVersifiedToastBackground.visibility = View.VISIBLE;
                        mVersifiedToastTextContainer.visibility = View.VISIBLE;
                        mVersifiedToastBackground.alpha = 0f;
                        mVersifiedToastTextContainer.alpha = 0f;
                    }
                }
            })
        }
        val set = AnimatorSet();
        set.playTogether(animator)
        set.start()
    }

    private fun updateToastAlpha(animation:ValueAnimator){
        val alpha:Float = animation.animatedValue as Float;
        mVersifiedToastBackground.alpha = alpha;
        mVersifiedToastTextContainer.alpha = alpha;
    }

    private fun onDetailsClick(view:View){
        showProductDetails();
    }

    // Opens the download screen only for a valid product, passing the id under the same
    // "ProductID" key that onCreate reads.
    private fun openDownloadFragment(view: View){
        if(mProductId>-1) {
            val args = Bundle();
            args.putLong("ProductID", mProductId);
            val f = AudioDownloadFragment.newInstance(args);
            playbackFragment?.pushFragment(f!!, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
        }
    }

    // Asks for cancellation and resets the indicator at once instead of waiting for a canceled
    // status event.
    private fun onCancelDownloadClick(view:View){
        DownloadProductUtils.cancelDownloadProduct(context,mProductId);
        mVersifiedProgress.visibility = View.GONE;
        mVersifiedCancelDownload.visibility = View.GONE;
        mVersifiedDownloadArrow.visibility = View.VISIBLE;

    }

    private fun onRibbonClick(view: View){
        playbackFragment?.onRibbonClicked();
    }

    // Flags the fragment so that onDestroy also pops the host, leaves daily-reading mode, then
    // pops.
    private fun onDoneReadingClick(view: View){
        stopPlaybackOnDestroy = true;
        isDailyReading = false;
        playbackFragment?.pop();
    }

    // Handles the next-reading button. If the stored plan is completed, it hides the bar and pops.
    // Otherwise the host launches the next reading with the plan's object id and its
    // preferred_product_id column. Without a stored plan and day the tap does nothing.
    private fun onPlanActionClick(view: View) {
        if(mPlan!=null && mDay!=null) {
            if (mPlan!!.isCompleted) {
                animateReadingComplete(false);
                playbackFragment?.pop();
            } else {
                playbackFragment?.launchNextPlan(mPlan!!.GetObjectId(), mPlan!!.getInt64AtColumnNamed("preferred_product_id"));
            }
        }
    }

    // Handles the complete-plan button by returning to the previous screen.
    private fun onBackClick(view: View){
        playbackFragment?.pop();
    }

    // Does nothing until setupDownloadListener has created the bridge.
    private fun registerForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.RegisterForNotification(notification);
            }
        }
    }

    // Uses the stored font size plus one, in sp, or 14 sp when no setting exists. For example, a
    // stored size of 17 gives 18 sp.
    private fun setBibleTextSize(){
        val settingsManager: CoreSettings = SettingsManager.getInstance();
        val textSettings = settingsManager.readFont(110, null)
        val textSize = if (textSettings == null) 14f else (textSettings.size+1).toFloat()
        mVersifiedContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize)
    }

    // Core notifications are handed to handleDownloadNotification on the UI thread, since that
    // method touches views. They are dropped when the fragment has no activity.
    private fun setupDownloadListener() {
        mBridgableObject = object : OTBridgeableObject{
            override fun getCoreBridge() : OTBridgeObject? {
                return null;
            }

            override fun HandleNotification(sender: ComparableObject, notification: String, data: ComparableObject) {
                if (activity == null) return;
                activity!!.runOnUiThread { handleDownloadNotification(notification, data) }
            }
        }
        mBridge = OTBridgeObject(mBridgableObject);
    }

    // Only DocumentDownloadItem data for this product counts. Progress notifications set the
    // percent, and the finished notification hides progress and cancel but leaves the arrow as it
    // is.
    fun handleDownloadNotification(notification: String, data: ComparableObject) {
        if ("FileDownloadProgress" == notification) {
            if (data is DocumentDownloadItem) {
                if (data.GetProductId() == mProductId) {
                    mVersifiedProgress.setProgress(data.percentComplete);
                }
            }
        } else if ("ProductDownloadFinished" == notification) {
            if (data is DocumentDownloadItem) {
                if (data.GetProductId() == mProductId) {
                    mVersifiedProgress.visibility = View.GONE;
                    mVersifiedCancelDownload.visibility = View.GONE;
                }
            }
        }

    }

    // Hides the download arrow when every track is downloaded, for example 12 of 12, or when this
    // product is among the current downloads. It never makes the arrow visible, and it does
    // nothing when the product has no tracks.
    private fun setupDownloadStatus() {
        val downloaded: Long = ProductDownloadStatus(mProductId).tracksDownloaded();
        val pm: ProductModel? = mAudioBook as ProductModel?;
        val tracks: ObjectArray? = pm?.tracks;
        if (tracks!=null) {
            if (downloaded == tracks.length.toLong()) {
                mVersifiedDownloadArrow.visibility = View.GONE;
            }

            for (item in ProcessStatusUtil(activity).currentDownloadState) {
                if (item.product == mProductId) {
                    mVersifiedDownloadArrow.visibility = View.GONE;
                    break;
                }
            }
        }
    }

    // Also run by the delayed callback posted in showContinuingToast.
    fun hideContinuingToast(){
        animateToast(false)
    }

    // Pushes the details screen with the product id under the "ProductID" key.
    private fun showProductDetails() {
        val extras = Bundle();
        extras.putLong("ProductID", mProductId);
        val fragment = AudioDetailsFragment.newInstance(extras);
        playbackFragment?.pushFragment(fragment!!, extras, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus);
    }

    // Nulls the bridge after unregistering, so a second call does nothing.
    private fun unregisterForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.UnregisterForNotification(notification);
            }
            mBridge = null;
        }
    }

    // In plan mode the plan progress and name replace the divider. Outside it, the name is made
    // INVISIBLE rather than GONE, so it keeps its space.
    private fun updateDailyReadingVisibility(){
        if(isDailyReading) {
            mVersifiedRPProgress.visibility = View.VISIBLE;
            mVersifiedRPName.visibility = View.VISIBLE;
            mVersifiedDivider.visibility = View.GONE;
        }else{
            mVersifiedRPProgress.visibility = View.GONE;
            mVersifiedRPName.visibility = View.INVISIBLE;
            mVersifiedDivider.visibility = View.VISIBLE;
        }
    }

    // Fades the complete bar out and also resets the button bar to the reading-complete layout.
    override fun hideReadingComplete() {
        animateReadingComplete(false);
    }

    // A Bundle without "ProductID" yields 0, not -1, so the -1 fallback applies only when there
    // are no arguments at all. PlanId, by contrast, is read with an explicit -1 default.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mProductId = arguments?.getLong("ProductID")?:-1L;
        isDailyReading = (arguments?.getLong("PlanId", -1L)?:-1L)!=-1L;
        mAudioBook = AudioUtil.GetAudioBook(mProductId);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // inflate the layout for this fragment
        val view:View = inflater.inflate(R.layout.nux_playback_versified, container, false);

        mVersifiedCover = view.findViewById(R.id.versified_cover);
        mVersifiedTitle = view.findViewById(R.id.versified_title);
        mVersifiedSubtitle = view.findViewById(R.id.versified_subtitle);
        mVersifiedContent = view.findViewById(R.id.verse_content);
        mVerseViewDetails = view.findViewById(R.id.versified_view_details);
        mVersifiedRibbon = view.findViewById(R.id.versified_ribbon);
        mVersifiedDownloadArrow = view.findViewById(R.id.versified_download_arrow);
        mVersifiedProgress = view.findViewById(R.id.versified_download_progress);
        mVersifiedCancelDownload = view.findViewById(R.id.versified_cancel_download);
        mVersifiedDivider = view.findViewById(R.id.versified_divider);

        mVersifiedRPProgress = view.findViewById(R.id.versified_rp_progress);
        mVersifiedToastBackground = view.findViewById(R.id.versified_toast_background);
        mVersifiedToastTextContainer = view.findViewById(R.id.versified_toast_text_container);
        mVersifiedContinuingToVerse = view.findViewById(R.id.versified_continuing_to_verse);
        mVersifiedRPName = view.findViewById(R.id.versified_rp_name);
        mVersifiedReadingComplete = view.findViewById(R.id.reading_complete);
        mVersifiedDoneReading = view.findViewById(R.id.done_reading);
        mVersifiedNextReading = view.findViewById(R.id.next_reading);
        mVersifiedNextReadingContainer = view.findViewById(R.id.reading_complete_button_bar);
        mVersifiedCompletePlan = view.findViewById(R.id.complete_plan);
        mVersifiedButtonBar = view.findViewById(R.id.versified_next_reading_buttons);

        // These calls touch the lateinit views, so they must come after all the findViewById
        // bindings.
        setBibleTextSize();
        setupDownloadStatus();
        updateDailyReadingVisibility();

        mVersifiedProgress.setImageResource( R.drawable.ic_audio_book_download_overlay_nox);

        mVerseViewDetails.setOnClickListener { onDetailsClick(it) };
        mVersifiedDownloadArrow.setOnClickListener { openDownloadFragment(it) };
        mVersifiedCancelDownload.setOnClickListener { onCancelDownloadClick(it) };
        mVersifiedRibbon.setOnClickListener { onRibbonClick(it) };
        mVersifiedDoneReading.setOnClickListener { onDoneReadingClick(it) };
        mVersifiedNextReading.setOnClickListener { onPlanActionClick(it) };
        mVersifiedCompletePlan.setOnClickListener { onBackClick(it) };

        // The listener removes itself on the first layout, so the cover is decoded once per view.
        // It returns early when there is no cover image or source data, and then the title, author
        // and saved verse are not filled in either.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this);
                val coverWrapper = (mAudioBook as ProductModel?)?.loadCoverImage(false);
                val coverOtImage: otImage = coverWrapper?.image ?: return;

                val coverBytes: ByteArray = coverOtImage.GetSourceData()?: return;
                // Returns null for bytes that do not decode, and setting a null bitmap clears the
                // cover.
                val coverResults:Bitmap? = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.size);

                mVersifiedCover.setImageBitmap(coverResults);

                mVersifiedTitle.text = (mAudioBook as ProductModel?)?.GetTitle();
                mVersifiedSubtitle.text = LibraryUtil.createAuthorLabel((mAudioBook as ProductModel?)?.author);

                // Restores the last persisted verse, so a verse shows before any new AudioStatus
                // event arrives.
                val status = AudioStatusPersistor.getInstance().get(mProductId);
                if(status!=null && status.verseText!=null){
                    mVersifiedContent.text = status.verseText;
                }
            }
        });



        // The core listener exists only for a valid product, because its notifications are matched
        // by product id.
        if (mProductId > -1) {
            setupDownloadListener();
            registerForCoreNotifications();
        }

        // Registered here and unregistered in onDestroyView.
        UXEventBus.getDefault().register(this);
        EventBusAudio.getDefault().register(this);

        return view
    }

    // Mirrors the bus registration in onCreateView, so events stop reaching views that are being
    // torn down.
    override fun onDestroyView() {
        UXEventBus.getDefault().unregister(this);
        EventBusAudio.getDefault().unregister(this);
        super.onDestroyView()
    }

    // Core notifications are unregistered here, at fragment destruction. When done reading was
    // tapped, the host is popped after super.onDestroy.
    override fun onDestroy() {
        unregisterForCoreNotifications();
        super.onDestroy()
        if(stopPlaybackOnDestroy){
            playbackFragment?.pop();
        }
    }

    // Only in plan mode. The toast fades in over 1.5 s, and a fade-out is posted 5 s after the
    // start, so it sits at full opacity for about 3.5 s.
    override fun showContinuingToast() {
        if (isDailyReading) {
            animateToast(true);
            mHandler.postDelayed({
                hideContinuingToast()
            }, 5000)
        }
    }

    // Stores the plan and day for onPlanActionClick even outside plan mode, but animates only in
    // plan mode. English fallbacks are used when the fragment has no context.
    override fun showReadingComplete(plan: ReadingPlanRecord, day: StateMarker) {
        mPlan = plan;
        mDay = day;
        val context = context
        mVersifiedReadingComplete.text = context?.getString(R.string.dr_reading_complete)?:"Reading Complete";
        mVersifiedNextReading.text = context?.getString(R.string.dr_continue_to_next_reading)?:"Continue to Next Reading";

        if (isDailyReading) {
            animateReadingComplete(true);
        }

    }

    // Unlike showReadingComplete, this does not store a plan or day, and it does nothing outside
    // plan mode.
    override fun showReadingPlanComplete() {
        if (isDailyReading) {
            val context = context
            mVersifiedReadingComplete.text = context?.getString(R.string.dr_reading_plan_is_complete)?:"Reading Plan is complete!";
            mVersifiedNextReading.text = context?.getString(R.string.ok)?:"OK";
            animateReadingPlanComplete(true);
        }
    }

    override fun updateContinuingTo(readingName: String) {
        mVersifiedContinuingToVerse.text = readingName;
    }

    // For example, ("Plan", "Genesis 1") gives "Plan: Genesis 1".
    override fun updatePlanTitleAndReading(title: String, reading: String) {
        mVersifiedRPName.text = String.format("%s: %s",title,reading);
    }

    // Takes a fraction and truncates it to a whole percent; for example, 0.456 becomes 45.
    override fun updateProgress(percent: Float) {
        val intPercent = (percent * 100).toInt();
        mVersifiedRPProgress.progress = intPercent;
    }


    companion object {
        /**
         * The host lives only in the field, not in the arguments bundle, so a fragment recreated
         * by the system without this factory has no host.
         */
        fun newInstance(playbackFragment: IPlaybackFragment, args: Bundle): VersifiedPlaybackInfoFragment {
            val fragment = VersifiedPlaybackInfoFragment()
            fragment.playbackFragment = playbackFragment;
            fragment.arguments = args;
            return fragment
        }
    }
}
