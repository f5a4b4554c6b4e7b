/*
 * Runs the audio "now playing" screen: it decides what the shared MediaPlayerService should load
 * and keeps the controls in step with it. The companion launchers pack a product, plan, track
 * position, source and auto-play flag into a Bundle and open a tablet or phone host activity.
 * onCreate reads that Bundle and starts the service, and onStart binds to it and registers for
 * audio events. When the service connects, the player is handed to the control view,
 * launchSetMediaInPlayer picks the media, and updateUiFromPlayer shows the matching skip buttons
 * and adds the info and footer fragments. onStop unbinds and unregisters, so mediaPlayerService is
 * non-null only between a completed connection and the next onStop.
 */
package quabevio.melvovio.audioV2.fragments

import android.content.DialogInterface
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.audio.events.AudioBookmarkSelected
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.views.CustomTimeBar
import quabevio.melvovio.audioV2.services.MediaPlayerService
import quabevio.melvovio.common.verseChooser.VerseChooserFragment
import quabevio.melvovio.common.verseChooser.viewmodels.AudioVerseChooserFragment
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.audio.AudioDetailsFragment
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.audio.BookmarksAndClipsFragment
import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment
import quabevio.melvovio.fragments.audio.IAudioDailyReadingFragment
import quabevio.melvovio.fragments.audio.IPlaybackFragment
import quabevio.melvovio.fragments.audio.PlaybackDailyReadingController
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment
import quabevio.melvovio.fragments.audio.SleepTimerFragment
import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.android.exoplayer2.ui.PlayerControlView

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam

import org.greenrobot.eventbus.Subscribe

import unnamed.AudioLocation
import unnamed.ReadingLocation
import unnamed.PlaybackPosition
import unnamed.ProductModel
import unnamed.TracksTable

/**
 * Hosts the player controls and implements the playback callbacks (launchNextPlan,
 * onRibbonClicked, pushFragment) that child fragments reach through IPlaybackFragment.
 */
class AudioPlayerFragment : OTFragment(), IPlaybackFragment {
    /**
     * The value -1 means "not passed in the arguments"; launchSetMediaInPlayer may later replace
     * it with the service's active product.
     */
    private var mProductId: Long = -1
    private var mAudioReadingPlanId: Long = -1
    /**
     * Track id and offset are used only as a pair; if either is -1, the book is prepared at its
     * default position instead.
     */
    private var mTrackId: Long = -1
    private var mTrackOffset: Long = -1
    private var mAutoPlay = false
    private lateinit var mLaunchSource: String //used for analytics

    private lateinit var mPlayerView: PlayerControlView
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or unbindMediaPlayerService;
     * the click handlers call it with ?. so taps before the connection do nothing.
     */
    private var mediaPlayerService: MediaPlayerService? = null

    private var mChooserFragment: AudioVerseChooserFragment? = null
    private var mFooterFragment: PlaybackFooterFragment? = null
    /**
     * Created once per fragment by setupInfoFragment, as the versified or the ebook variant.
     */
    private var mInfoFragment: IAudioDailyReadingFragment? = null
    private lateinit var mVerseChooser: Button
    private lateinit var mProgress: ProgressBar
    private lateinit var mEbookRew: View
    private lateinit var mEbookFwd: View
    private lateinit var mVersifiedRew: View
    private lateinit var mVersifiedFwd: View
    private lateinit var mExoProgress: View
    private lateinit var mFakePlay: View
    private lateinit var mPlayProgress: View
    /**
     * Exists only when a reading plan id was passed; onStart and onStop register and unregister
     * it.
     */
    private var mDailyReadingController: PlaybackDailyReadingController? = null
    /**
     * Set from the book's bible flag in updateUiFromPlayer; it chooses the popup menu, the skip
     * button pair and the verse suffix on the chooser label.
     */
    private var mIsVersified: Boolean = false
    private var mAnalyticsProductType: String = "unknown"

    /**
     * The order here matters: updateUiFromPlayer reads mProductId, which launchSetMediaInPlayer
     * may have just filled in from the service's active product.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val playerServiceService = service as MediaPlayerService.MediaPlayerServiceBinder
            mediaPlayerService = playerServiceService.service
            mPlayerView.player = playerServiceService.player
            // This callback is removed again in unbindMediaPlayerService, so after onStop the
            // service no longer reaches this fragment through it.
            mediaPlayerService?.setErrorCallback {
                showGenericPlayerError()
            }
            launchSetMediaInPlayer()
            updateUiFromPlayer()
        }

        // Detaches the player from the control view so the view does not hold a player from a
        // service that is gone.
        override fun onServiceDisconnected(name: ComponentName?) {
            mediaPlayerService = null
            mPlayerView.player = null
        }

    }


    /**
     * Ignored while unbound; the event's location must be an AudioLocation, because the cast would
     * throw otherwise, and playback starts at once.
     */
    @Subscribe
    fun onEvent(event: AudioBookmarkSelected) {
        mediaPlayerService ?: return
        mediaPlayerService!!.prepareBook(
            (event.location as AudioLocation).productId,
            event.location
        )
        mediaPlayerService!!.play()
    }

    /**
     * Updates the chooser label only when a title is present; for versified books with an
     * available text edition it appends the verse, so a title "Title" with verse 16 becomes
     * "Title:16".
     */
    @Subscribe
    fun onEvent(event: AudioStatus) {
        if (event.trackTitle != null) {
            // hasEquivalentEpub queries the library again on every status event.
            if (mIsVersified && hasEquivalentEpub(mProductId)) {
                val audioVerseData = event.audioVerseData
                if (audioVerseData != null) {
                    var book = otVerseLocation()
                    book.setReference(audioVerseData.reference)
                    var trackTitle = event.trackTitle + ":" + book.verse
                    this.mVerseChooser.text = trackTitle
                } else {
                    this.mVerseChooser.text = event.trackTitle
                }
            }else{
                this.mVerseChooser.text = event.trackTitle!!
            }
        }
    }

    /**
     * Converts the position to a percentage, so position 30000 of duration 120000 gives 25.0,
     * stored as 25.
     */
    @Subscribe
    fun onEvent(event: CustomTimeBar.PositionChanged) {
        val progress = event.position.toDouble() / event.duration * 100
        mProgress.progress = progress.toInt()
    }

    /**
     * Binds only when not already connected; BIND_AUTO_CREATE creates the service if needed, and
     * the result arrives later through serviceConnection.
     */
    private fun bindMediaPlayerService() {
        if (mediaPlayerService == null) {
            val service = Intent(requireContext(), MediaPlayerService::class.java)
            requireContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Both layouts must contain every view id looked up in onCreateView, or findViewById returns
     * null and the lateinit fields fail.
     */
    private fun inflateCorrectXml(inflater: LayoutInflater, container: ViewGroup?) {
        mRootView = if (UIUtils.isTablet()) {
            inflater.inflate(R.layout.nux_playback_fragment_tablet, container, false)
        }else{
            inflater.inflate(R.layout.nux_playback_fragment_phone, container, false)
        }
    }

    /**
     * Precedence: a plan id that differs from the active plan, then a product id that differs from
     * the active product, then whatever the service already holds. For example, plan 7 passed
     * while plan 7 is active falls through to the product check. The !! calls rely on the callers,
     * onServiceConnected and a null-checked launchNextPlan, having a bound service.
     */
    private fun launchSetMediaInPlayer() {
        if (mAudioReadingPlanId != -1L && mediaPlayerService!!.getActivePlan() != mAudioReadingPlanId) { // if we are passed a new plan id
            mediaPlayerService!!.playAudioReadingPlanFromId(mAudioReadingPlanId)

        } else if (mProductId != -1L && mediaPlayerService!!.getActiveProduct() != mProductId) { // if we are passed a new product id
            // launchProduct always stores both values together, so a position either comes in
            // whole or not at all.
            if (mTrackId != -1L && mTrackOffset != -1L) {
                mediaPlayerService!!.prepareBook(
                    mProductId,
                    AudioLocation(mProductId, mTrackId, mTrackOffset),
                    mAutoPlay
                )

            } else {
                mediaPlayerService!!.prepareBook(mProductId, startPlaying = mAutoPlay)
            }

        } else {
            // Reached by launchCurrent, which passes no ids, or when the passed ids match what is
            // already active; the screen then adopts the service's product.
            mProductId = mediaPlayerService!!.getActiveProduct()
            if (mProductId == -1L) {
                // Nothing is active, so playback resumes from the last read location, and the
                // product id is read again because only the service knows what that loaded; it may
                // still be -1.
                mediaPlayerService!!.prepareFromLastReadLocation(mAutoPlay)
                mProductId = mediaPlayerService!!.getActiveProduct()

            } else if (mediaPlayerService?.isErrorSet() == true) {
                showGenericPlayerError()
            }
        }

    }

    /**
     * Called from onCreateView and updateUiFromPlayer; the null check keeps the footer from being
     * added twice, and it waits until a product id is known. Only phones get a footer.
     */
    private fun setupFooter() {
        if (mProductId != -1L && mFooterFragment == null) {
            if (UIUtils.isPhone()) {
                val bundle = Bundle()
                bundle.putLong("ProductID", mProductId)
                mFooterFragment = PlaybackFooterFragment.newInstance(bundle)
                val fragmentManager = this.childFragmentManager
                fragmentManager.beginTransaction()
                    .add(R.id.bottom_buttons_container, mFooterFragment!!)
                    .commit()

                // Any tap on the root view closes the footer's popup card.
                mRootView.setOnClickListener {
                    mFooterFragment?.hidePopupCard()
                }
            }
        }
    }

    /**
     * Added through parentFragmentManager with commitAllowingStateLoss, because this can run from
     * a service callback after the host's state has been saved, when commit would throw.
     */
    private fun setupInfoFragment() {
        if (mInfoFragment == null) {
            val bundle = Bundle()
            bundle.putLong("ProductID", mProductId)
            bundle.putLong("PlanId", mAudioReadingPlanId)
            // The variant depends on whether a text edition is available, not on the bible flag
            // used for mIsVersified.
            mInfoFragment = if(hasEquivalentEpub(mProductId)){
                VersifiedPlaybackInfoFragment.newInstance(this, bundle)
            }else {
                EbookPlaybackInfoFragment.newInstance(this, bundle)
            }
            val fragmentManager = this.parentFragmentManager
            fragmentManager.beginTransaction()
                .add(R.id.content_container, (mInfoFragment as Fragment))
                .commitAllowingStateLoss()

            //if we are playing a daily reading
            if (mAudioReadingPlanId != -1L) {
                // Registered here on first creation; later starts register it again in onStart.
                mDailyReadingController = PlaybackDailyReadingController(context, mRootView, mInfoFragment!!)
                mDailyReadingController!!.register()
            }
        }
    }

    /**
     * Opens the download manager in a separate DialogActivity, targeting its dialog container.
     */
    private fun showAudioDownloads(productId: Long) {
        val downloadBundle = Bundle()
        downloadBundle.putLong("ProductID", productId)
        downloadBundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)

        DialogActivity.launch(activity, AudioDownloadFragment::class.java, downloadBundle)
    }

    /**
     * Called from the service's error callback and from launchSetMediaInPlayer; requireContext
     * throws if the fragment is no longer attached.
     */
    internal fun showGenericPlayerError() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.audio_playback_error)
        builder.setMessage(R.string.audio_playback_error_internet)
        // The only button dismisses through dismissErrorDialog and takes no further action.
        builder.setPositiveButton(R.string.ok) { dialog, i -> dismissErrorDialog(dialog, i) }
        builder.create()
        builder.show()
    }

    /**
     * The menu resource depends on mIsVersified; each item listener returns false, so the click is
     * not marked as consumed.
     */
    private fun showMenu(v: View) {
        val popup = PopupMenu(activity, v, Gravity.END)
        if (mIsVersified == true) {
            popup.inflate(R.menu.playbackbible)
        } else {
            popup.inflate(R.menu.playback)
        }
        val menu = popup.menu
        val bookmarks = menu.findItem(R.id.bookmarks_and_clips)
        bookmarks.setOnMenuItemClickListener {
            val bookmarksBundle = Bundle()
            bookmarksBundle.putLong("ProductID", mProductId)
            val bookmarksFragment = BookmarksAndClipsFragment.newInstance(bookmarksBundle)
            pushFragment(
                bookmarksFragment!!,
                bookmarksBundle,
                R.anim.slide_left_into_focus,
                R.anim.slide_right_out_of_focus
            )
            false
        }

        val sleepTimer = menu.findItem(R.id.sleep_timer)
        sleepTimer.setOnMenuItemClickListener {
            val sleepBundle = Bundle()
            // The sleep timer reads its product id under a different key from the other child
            // fragments.
            sleepBundle.putLong("PRODUCT_ID_ARG_KEY", mProductId)
            val sleepFragment = SleepTimerFragment.newInstance(sleepBundle)
            pushFragment(
                sleepFragment!!,
                sleepBundle,
                R.anim.slide_left_into_focus,
                R.anim.slide_right_out_of_focus
            )
            false
        }

        val details = menu.findItem(R.id.view_details)
        details.setOnMenuItemClickListener {
            val detailBundle = Bundle()
            detailBundle.putLong("ProductID", mProductId)
            val detailsFragment = AudioDetailsFragment.newInstance(detailBundle)
            pushFragment(
                detailsFragment!!,
                detailBundle,
                R.anim.slide_left_into_focus,
                R.anim.slide_right_out_of_focus
            )
            false
        }

        // manage_storage is looked up only for versified books, whose menu comes from
        // playbackbible.
        if (mIsVersified == true) {
            val manageStorage = menu.findItem(R.id.manage_storage)
            manageStorage.setOnMenuItemClickListener {
                showAudioDownloads(mProductId)
                false
            }
        }

        popup.show()
    }

    /**
     * stopService alone does not end a service that is still bound; it ends once
     * unbindMediaPlayerService runs in onStop.
     */
    private fun stopAudioPlayerService() {
        val service = context
        service?.stopService(Intent(requireContext(), MediaPlayerService::class.java))
    }

    /**
     * unbindService does not trigger onServiceDisconnected, so the field is cleared by hand, after
     * the error callback is detached.
     */
    private fun unbindMediaPlayerService() {
        if (mediaPlayerService != null) {
            mediaPlayerService?.setErrorCallback(null)
            requireContext().unbindService(serviceConnection)
            mediaPlayerService = null
        }

    }

    /**
     * Looks up the book for mProductId; if there is none, it logs a crash report and finishes the
     * host activity, popping itself first on tablets.
     */
    private fun updateUiFromPlayer() {
        mIsVersified = false;
        val otBook = AudioUtil.GetAudioBook(mProductId)
        if (otBook != null) {
            val book = otBook as ProductModel
            mIsVersified = book.hasBibleFlag()
            // The product type ("bible" or "audiobook") is kept for the later analytics events on
            // this screen.
            mAnalyticsProductType = if(book.hasBibleFlag()) "bible" else "audiobook"
            AnalyticsDelegate.logEvent("audio", "open_now_playing",
                AnalyticsParam("product_id", mProductId),
                AnalyticsParam("audio_product_type", mAnalyticsProductType),
                AnalyticsParam("source", mLaunchSource))
        } else {
            CrashlyticsDelegate.log("No audio book for product id: $mProductId")
            CrashlyticsDelegate.logException(NullPointerException())
            val activity = activity
            if (activity != null) {
                if (activity is OTAudioTabletActivity) {
                    activity.pop(this)
                }
                activity.finish()
            }
        }
        // Exactly one pair of skip buttons is left visible: verse steps for versified books, plain
        // time steps otherwise.
        if(mIsVersified){
            mEbookFwd.visibility = View.GONE
            mEbookRew.visibility = View.GONE

            mVersifiedFwd.visibility = View.VISIBLE
            mVersifiedRew.visibility = View.VISIBLE
        }else{
            mVersifiedFwd.visibility = View.GONE
            mVersifiedRew.visibility = View.GONE

            mEbookFwd.visibility = View.VISIBLE
            mEbookRew.visibility = View.VISIBLE
        }

        setupInfoFragment()
        setupFooter()
        // Hides the loading indicator that onCreateView showed while no service was connected.
        mPlayProgress.visibility = View.GONE
    }

    /**
     * Holds the launch helpers and the Bundle keys shared between the launchers and onCreate.
     */
    companion object {
        @JvmStatic
        fun dismissErrorDialog(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }

        val SOURCE_ARG_KEY = "SOURCE_ARG_KEY"
        val PRODUCT_ID_KEY = "PRODUCT_ID_KEY"
        val PLAN_ID_KEY = "PLAN_ID_KEY"
        val TRACK_ID_KEY = "TRACK_ID_KEY"
        val TRACK_OFFSET_KEY = "TRACK_OFFSET_KEY"
        val AUTO_PLAY_PREPARE = "AUTO_PLAY_PREPARE"

        val DEFAULT_SOURCE = "unknown"

        /**
         * Writes the source and the auto-play flag, then chooses the host: tablets use
         * OTAudioTabletActivity with activity_fragment_container, and phones use OTAudioActivity
         * with dialog_fragment_container and slide-up animations.
         */
        private fun baseLauncher(activity: Context, args: Bundle, source: String? = DEFAULT_SOURCE, autoPlay: Boolean = false){
            args.putString(SOURCE_ARG_KEY, source)
            args.putBoolean(AUTO_PLAY_PREPARE, autoPlay)
            if (UIUtils.isTablet()) {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTAudioTabletActivity.launch(activity, AudioPlayerFragment::class.java, args)
            } else {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                OTAudioActivity.launch(
                    activity,
                    AudioPlayerFragment::class.java,
                    args,
                    R.anim.slide_up_into_focus,
                    R.anim.slide_down_out_of_focus
                )
            }
        }

        /**
         * True only if the audio product lists at least one text document id that the library
         * returns and reports as available; an unknown product or an empty list gives false.
         */
        private fun hasEquivalentEpub(productId: Long): Boolean{
            var epubBook = AudioUtil.GetAudioBook(productId)
            if(epubBook != null && epubBook is ProductModel){
                val textProdDocIds = epubBook.getTextProductIds()
                for(i in 0..<textProdDocIds.size){
                    val textDocId = textProdDocIds.values[i]
                    val doc = otLibrary.getInstance().getDocument(textDocId)
                    if (doc != null && doc.isAvailable()) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Passes no ids, so launchSetMediaInPlayer keeps the active media or resumes the last read
         * location. A null source is still stored, and getString then returns DEFAULT_SOURCE for
         * it.
         */
        fun launchCurrent(activity: Context, source: String? = null, autoPlay: Boolean = false) {
            val args = Bundle()
            baseLauncher(activity, args, source, autoPlay)
        }

        /**
         * A plan launch also carries the product id, but launchSetMediaInPlayer checks the plan
         * first; auto-play stays false.
         */
        fun launchPlan(activity: Context, planId: Long, productId: Long, source: String = DEFAULT_SOURCE) {
            val args = Bundle()
            args.putLong(PRODUCT_ID_KEY, productId)
            args.putLong(PLAN_ID_KEY, planId)
            baseLauncher(activity, args, source)
        }

        /**
         * Any location given must be an AudioLocation; its track and offset are stored together.
         */
        fun launchProduct(
            activity: Context,
            productId: Long,
            location: ReadingLocation? = null,
            source: String? = null,
            autoPlay: Boolean = false
        ) {
            val args = Bundle()
            args.putLong(PRODUCT_ID_KEY, productId)
            if (location != null) {
                location as AudioLocation
                args.putLong(TRACK_ID_KEY, location.track)
                args.putLong(TRACK_OFFSET_KEY, location.timeOffset)
            }
            baseLauncher(activity, args, source, autoPlay)
        }

        /**
         * Starts playback without opening the screen; it returns silently when the product has no
         * audio book.
         */
        fun launchPlayerInBackground(activity: Context, productId: Long, location: ReadingLocation? = null, verse: Int? = null, autoPlay: Boolean) {
            val product = AudioUtil.GetAudioBook(productId) ?: return
            val dm = product as ProductModel

            // Fallback order is the given location, then the saved playback position, then track 1
            // at offset 0. This value only feeds the toast, because prepareBook below receives the
            // original location argument.
            val startLocation = location ?: PlaybackPosition.load((dm.GetProductId()))
            ?: AudioLocation(dm.GetProductId(), 1, 0) // start at the beginning

            val mediaId = (startLocation as AudioLocation).track
            val trackModel = productId.let { dm.getTrack(mediaId) }
            // Bible products show the track's Title plus an optional ":verse"; other products show
            // the track's object id.
            val message = if(dm.hasBibleFlag()) {
                if (verse != null) {
                    (activity.getString(R.string.audio_now_playing) +
                            " " + (trackModel as TracksTable).GetString("Title")) + ":" + verse
                }else {
                    activity.getString(R.string.audio_now_playing) +
                            " " + (trackModel as TracksTable).GetString("Title")
                }
            }else{
                activity.getString(R.string.audio_now_playing) +
                        " " + (trackModel as TracksTable).GetObjectId()
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

            //launch the MediaPlayerService and tell it to play the book
            activity.startService(Intent(activity, MediaPlayerService::class.java))
            // The service is started first so it keeps running after this one-shot connection
            // unbinds itself right after calling prepareBook; no error callback is attached
            // because no screen is showing.
            activity.bindService(
                Intent(activity, MediaPlayerService::class.java),
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        val playerServiceService = service as MediaPlayerService.MediaPlayerServiceBinder
                        playerServiceService.service.setErrorCallback(null)
                        playerServiceService.service.prepareBook(productId, location, autoPlay)
                        activity.unbindService(this)
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                    }
                },
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Missing ids default to -1 and a missing source to DEFAULT_SOURCE. Starting the service here
     * keeps it running apart from the bind and unbind in onStart and onStop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        mProductId = args.getLong(PRODUCT_ID_KEY, -1)
        mAudioReadingPlanId = args.getLong(PLAN_ID_KEY, -1)
        mTrackId = args.getLong(TRACK_ID_KEY, -1)
        mTrackOffset = args.getLong(TRACK_OFFSET_KEY, -1)
        mLaunchSource = args.getString(SOURCE_ARG_KEY, DEFAULT_SOURCE)
        mAutoPlay = args.getBoolean(AUTO_PLAY_PREPARE, false)

        val serviceIntent = Intent(requireContext(), MediaPlayerService::class.java)

        requireContext().startService(serviceIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        inflateCorrectXml(inflater, container)
        mPlayerView = mRootView.findViewById(R.id.player)
        mVerseChooser = mRootView.findViewById(R.id.verse_chooser)
        mProgress = mRootView.findViewById(R.id.progress_circular)
        mEbookRew = mRootView.findViewById(R.id.ebook_rew)
        mEbookFwd = mRootView.findViewById(R.id.ebook_ffwd)
        mVersifiedRew = mRootView.findViewById(R.id.versified_rew)
        mVersifiedFwd = mRootView.findViewById(R.id.versified_ffwd)
        mExoProgress = mRootView.findViewById(R.id.exo_progress)
        mFakePlay = mRootView.findViewById(R.id.fake_play)
        mPlayProgress = mRootView.findViewById(R.id.play_progress)
        // The indicator stays visible until updateUiFromPlayer hides it after the service
        // connects.
        if (mediaPlayerService == null) {
            mPlayProgress.visibility = View.VISIBLE
        }

        val dismiss = mRootView.findViewById<View>(R.id.dismiss_container)
        val closePlayer = mRootView.findViewById<View>(R.id.close_player)
        val overflow = mRootView.findViewById<View>(R.id.overflow_container)
        overflow.setOnClickListener {
            showMenu(it!!)
        }
        mVerseChooser.setOnClickListener {
            // The verse chooser does nothing until a product id is known.
            if (mProductId == -1L) {
                return@setOnClickListener
            }
            val args = Bundle()
            args.putLong(VerseChooserFragment.PRODUCT_ID_KEY, mProductId)
            // push the verse chooser to the fragment stack
            val chooserFragment = AudioVerseChooserFragment()
            chooserFragment.setArguments(args)
            mChooserFragment = chooserFragment
            pushFragment(
                chooserFragment,
                args,
                R.anim.slide_down_into_focus,
                R.anim.slide_up_out_of_focus
            )

            // analytics
            AnalyticsDelegate.logEvent("audio", "open_go_to",
                AnalyticsParam("product_id", mProductId),
                AnalyticsParam("audio_product_type", mAnalyticsProductType))
        }
        mEbookRew.setOnClickListener {
            mediaPlayerService?.ebookRwd()
        }
        mEbookFwd.setOnClickListener {
            mediaPlayerService?.ebookFwd()
        }
        mVersifiedRew.setOnClickListener {
            mediaPlayerService?.versifiedRwd()

            AnalyticsDelegate.logEvent("audio", "previous_verse",
                AnalyticsParam("prdouct_id", mProductId),
                AnalyticsParam("source", "now_playing"))
        }
        mVersifiedFwd.setOnClickListener {
            mediaPlayerService?.versifiedFwd()

            AnalyticsDelegate.logEvent("audio", "next_verse",
                AnalyticsParam("prdouct_id", mProductId),
                AnalyticsParam("source", "now_playing"))
        }
        // Both ebook skip buttons start hidden; updateUiFromPlayer reveals the right pair once the
        // book type is known.
        mFakePlay.visibility = View.GONE
        mEbookFwd.visibility = View.GONE
        mEbookRew.visibility = View.GONE
        // Dismiss only closes the screen and leaves playback running, while close also stops the
        // service.
        dismiss.setOnClickListener {
            onBackPressed()
        }
        closePlayer.setOnClickListener {
            stopAudioPlayerService()
            onBackPressed()
        }

        // The root view is wrapped in otFragmentViewWrapper set to fill its parent, and the
        // wrapper is what gets returned.
        wrapper = otFragmentViewWrapper(this.activity, this)
        wrapper.addView(mRootView)

        wrapper.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // This succeeds only when the product id came from the arguments; otherwise
        // updateUiFromPlayer adds the footer later.
        setupFooter()
        return wrapper
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Ignored while unbound; otherwise it stores the new ids and reruns the media selection, where
     * a plan different from the active one is played.
     */
    override fun launchNextPlan(planId: Long, productId: Long) {
        if(mediaPlayerService != null) {
            this.mProductId = productId
            this.mAudioReadingPlanId = planId
            launchSetMediaInPlayer()
        }
    }

    /**
     * Pops the screen without stopping the service, unlike pop().
     */
    override fun onBackPressed() {
        container.pop()
    }

    /**
     * Creates a bookmark at the service's current location; on success a small undimmed dialog
     * offers a link to the bookmark list, and on a null result a toast reports the failure.
     */
    override fun onRibbonClicked() {
        mediaPlayerService?.also {
            val loc = it.getCurrentLocation()
            val text = AudioUtil.createAudioAnnotation(loc, "Player")
            if (text != null) {
                val builder = AlertDialog.Builder(requireContext())
                val dialog = builder.create()
                val dialogLayout = dialog.layoutInflater.inflate(R.layout.audio_bookmark_created_dialog, null)
                val viewAllBookmarks = dialogLayout.findViewById<View>(R.id.view_all_bookmarks)
                viewAllBookmarks.setOnClickListener {
                    dialog.dismiss()

                    // Show bookmarks fragment.
                    val bookmarksBundle = Bundle()
                    // Passes the new annotation's id so the bookmark list can find it.
                    bookmarksBundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                    bookmarksBundle.putLong("ProductID", (loc as AudioLocation).productId)
                    bookmarksBundle.putLong("AnnotationID", text.GetObjectId())
                    val bookmarksFragment = BookmarksAndClipsFragment.newInstance(bookmarksBundle)
                    pushFragment(
                        bookmarksFragment!!,
                        bookmarksBundle,
                        R.anim.slide_left_into_focus,
                        R.anim.slide_right_out_of_focus
                    )

                    AnalyticsDelegate.logEvent("audio", "view_bookmarks",
                        AnalyticsParam("product_id", (loc as AudioLocation).productId),
                        AnalyticsParam("audio_product_type", mAnalyticsProductType))
                }
                dialog.setView(dialogLayout)
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog.show()
            } else {
                Toast.makeText(requireContext(), "Error creating bookmark", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The binding and event registration are paired with onStop, so events are received only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        bindMediaPlayerService()
        EventBusAudio.getDefault().register(this)
        if (mDailyReadingController != null) {
            mDailyReadingController!!.register()
        }
    }

    override fun onStop() {
        unbindMediaPlayerService()
        EventBusAudio.getDefault().unregister(this)
        if (mDailyReadingController != null) {
            mDailyReadingController!!.unregister()
        }

        super.onStop()
    }

    /**
     * Stops the service before popping, so closing the screen this way also ends playback once the
     * binding is released.
     */
    override fun pop() {
        stopAudioPlayerService()
        container?.pop(this)
    }

    /**
     * On phones, each pushed fragment opens in a new OTAudioActivity dialog container. On tablets,
     * it is pushed into an OTAudioTabletActivity container with the animations passed in the
     * arguments. Any other container ignores the push.
     */
    override fun pushFragment(
        fragment: OTFragment,
        args: Bundle,
        enterAnimResId: Int,
        exitAnimResId: Int
    ) {
        if (UIUtils.isPhone()) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container) // phones push to dialogs
            OTAudioActivity.launch(activity, fragment.javaClass, args, enterAnimResId, exitAnimResId)
            return
        }
        val audioContainer = this.container
        if (audioContainer is OTAudioTabletActivity) { // otherwise, if we're on tablet - pass the fragment up to the container
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container) // tablets push to activities
            args.putInt("ENTER_ANIMATION", enterAnimResId)
            args.putInt("EXIT_ANIMATION", exitAnimResId)
            fragment.setContainer(audioContainer)
            audioContainer.push(fragment.javaClass, args, fragment)
        }
    }

    /**
     * Nothing to reset; the state is rebuilt from the arguments and the service connection.
     */
    override fun reset() {
    }
}
