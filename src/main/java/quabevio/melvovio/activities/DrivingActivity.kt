/*
 * Shows a full-screen playback screen for one product's audio, driven by the "ProductId" extra.
 * onCreate loads the audio book, wires the views and registers for audio bus events. onStart binds
 * to MediaPlayerService, and the connection hands the service's player to the PlayerControlView;
 * onStop unbinds. AudioStatus events retitle the screen, and TrackNotDownloaded events post a
 * problem toast to the main looper. The bookmark button records an annotation at the service's
 * current location, fades a notice in, and fades it out after a pause.
 */
package quabevio.melvovio.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.events.TrackNotDownloaded
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audioV2.services.MediaPlayerService
import quabevio.melvovio.util.BlurUtils
import quabevio.melvovio.util.ReadingModeUtils

import com.google.android.exoplayer2.ui.PlayerControlView

import core.otBook.location.otVerseLocation

import java.util.Locale

import org.greenrobot.eventbus.Subscribe

import unnamed.CompositeHandler
import unnamed.ProductModel
import unnamed.VerseLocationBase

class DrivingActivity : FragmentActivity() {
    companion object {
        private const val TAG = "DrivingActivity"

        @JvmStatic
        fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.navigationBars()
                    or WindowInsetsCompat.Type.displayCutout())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return WindowInsetsCompat.CONSUMED
        }

        @JvmStatic
        fun updateBookmarkAlpha(activity: DrivingActivity, animation: ValueAnimator) {
            activity.mBookmarkNotification.alpha = animation.animatedValue as Float
        }

        @JvmStatic
        fun showPlaybackProblemToast(activity: DrivingActivity) =
            AudioUtil.showProblemWithPlaybackToast(activity.mRootView)

        @JvmStatic
        fun hideBookmarkNotification(activity: DrivingActivity) = activity.animateBookmarkNotification(false)

        @JvmStatic
        fun onCloseClicked(activity: DrivingActivity, v: View) = activity.finish()

        @JvmStatic
        fun onBookmarkClicked(activity: DrivingActivity, v: View) {
            if (activity.mMediaPlayerService == null) return

            AudioUtil.createAudioAnnotation(
                activity.mMediaPlayerService!!.getCurrentLocation(), "Driving Mode")

            activity.animateBookmarkNotification(true)
        }
    }

    private lateinit var mRootView: View
    private lateinit var mPlayerView: PlayerControlView
    private lateinit var mCoverImage: ImageView
    private lateinit var mBlurred: ImageView
    private lateinit var mClose: View
    private lateinit var mButtonBar: View
    private lateinit var mReplay: ImageView
    private lateinit var mPlay: View
    private lateinit var mFakePlay: View
    private lateinit var mRewindContainer: View
    private lateinit var mTrackTitle: TextView
    /**
     * Made VISIBLE at the start of the first fade-in and controlled only through alpha afterwards.
     */
    internal lateinit var mBookmarkNotification: View
    private lateinit var mBookmarkContainer : View
    /**
     * Null when AudioUtil.GetAudioBook returns nothing; every use casts it to ProductModel.
     */
    private var mAudioBook: CompositeHandler? = null
    /**
     * Stays -1 when the intent extras lack "ProductId".
     */
    private var mProductId: Long = 0
    /**
     * Non-null only from onServiceConnected until unbind or disconnect; the bind and unbind
     * helpers use it as their guard.
     */
    private var mMediaPlayerService: MediaPlayerService? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast assumes MediaPlayerService returns its own MediaPlayerServiceBinder from
            // onBind; any other binder throws here.
            val binder = service as MediaPlayerService.MediaPlayerServiceBinder
            mMediaPlayerService = binder.service
            mPlayerView.setPlayer(binder.player)
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // Reached only if the service process dies; a normal unbindService does not call it,
            // which is why unbindMediaPlayerService clears the field itself.
            mMediaPlayerService = null
            mPlayerView.setPlayer(null)
        }
    }

    @Subscribe
    fun onEvent(audioStatus: AudioStatus) {
        updateTitle(audioStatus)
    }

    @Subscribe
    fun onEvent(trackNotDownloaded: TrackNotDownloaded) {
        // Unlike the title update, the toast is explicitly posted to the main looper before
        // touching the UI.
        Handler(Looper.getMainLooper()).post { showPlaybackProblemToast(this) }
    }

    internal fun animateBookmarkNotification(on: Boolean) {
        // With on=true the alpha runs 0→1 over 400ms; at the end a fade-out runs 1→0 over another
        // 400ms after a 500ms wait, so the notice lasts about 1.3s in all.
        val fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(
            if (on) { 0f } else { 1f },
            if (on) { 1f } else { 0f }
        )

        fadeAnimator.duration = 400
        fadeAnimator.addUpdateListener { animation -> updateBookmarkAlpha(this, animation) }

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (on) mBookmarkNotification.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (on) {
                    // The no-argument Handler uses the looper of the thread running the end
                    // callback.
                    val handler = Handler()
                    handler.postDelayed({ hideBookmarkNotification(this@DrivingActivity) }, 500)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.play(fadeAnimator)
        animatorSet.start()
    }

    private fun bindMediaPlayerService() {
        // Skips binding while a service is already held, so repeated onStart calls after a
        // connection do not bind twice.
        if (mMediaPlayerService == null) {
            bindService(
                Intent(this@DrivingActivity, MediaPlayerService::class.java),
                serviceConnection,
                BIND_AUTO_CREATE
            )
        }
    }

    private fun unbindMediaPlayerService() {
        if (mMediaPlayerService != null) {
            // The field is cleared here because onServiceDisconnected does not fire on a
            // deliberate unbind.
            unbindService(serviceConnection)
            mMediaPlayerService = null
        }
    }

    private fun updateTitle(audioStatus: AudioStatus) {
        // For products where getSelfIfValid returns non-null, the title shows the verse being
        // played, for example "John 3:16"; otherwise, or with no verse data, the track title is
        // used. Both paths require a non-null track title.
        mTrackTitle.text = if ((mAudioBook as ProductModel?)?.getSelfIfValid() != null) {
            val audioVerseData = audioStatus.getAudioVerseData()
            if (audioVerseData != null) {
                // Converts the verse reference into book, chapter and verse fields, so the book
                // name can be looked up separately.
                val loc = otVerseLocation()
                loc.setReference(audioVerseData.reference)
                val bookName = VerseLocationBase.getBookName(loc.book)
                // Uses the default locale, so the chapter and verse digits follow the device's
                // locale.
                String.format(Locale.getDefault(), "%s %d:%d", bookName, loc.chapter, loc.verse)
            } else {
                audioStatus.getTrackTitle()!!
            }
        } else {
            audioStatus.getTrackTitle()!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
         // The theme must be set before super.onCreate and setContentView so the layout is
         // inflated with it.
         setTheme(ReadingModeUtils.getInstance().getThemeResId())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nux_driving_activity)
        // Paired with unregister in onDestroy, so events can arrive while the activity is stopped.
        EventBusAudio.getDefault().register(this)
        // getExtras()!! throws if the intent carries no extras at all; only a missing key falls
        // back to -1.
        mProductId = intent.getExtras()!!.getLong("ProductId", -1L)
        mAudioBook = AudioUtil.GetAudioBook(mProductId)

        // Both bars are transparent, and light or dark bar icons follow ReadingModeUtils' dark
        // mode rather than the system setting.
        enableEdgeToEdge(SystemBarStyle.auto(
            Color.Transparent.toArgb(),
            Color.Transparent.toArgb(),
            detectDarkMode = { _ ->
                ReadingModeUtils.getInstance().isDarkMode()
            })
        )

        mRootView = findViewById(R.id.root)
        ViewCompat.setOnApplyWindowInsetsListener(mRootView) { v, insets -> applyWindowInsets(v, insets) }

        mPlayerView = findViewById(R.id.player)
        mCoverImage = findViewById(R.id.cover_image)
        mBlurred = findViewById(R.id.blurred_image)
        mClose = findViewById(R.id.close_view)
        mButtonBar = findViewById(R.id.button_bar)
        mReplay = findViewById(R.id.rewind_icon)
        mPlay = findViewById(R.id.exo_play)
        mFakePlay = findViewById(R.id.fake_play)
        mRewindContainer = findViewById(R.id.exo_rew)
        mTrackTitle = findViewById(R.id.track_title)
        mBookmarkNotification = findViewById(R.id.bookmark_notification)
        mBookmarkContainer =  findViewById(R.id.bookmark_container)
        // Removes itself on the first call, so the blur and the button-bar sizing run once, after
        // the rewind control has real dimensions.
        mRewindContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                mRewindContainer.removeOnLayoutChangeListener(this)
                setImageBlurs()

                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Makes the bar as thick as the rewind control is wide; for example, an
                    // 80px-wide rewind gives an 80px-tall bar in portrait, and in landscape its
                    // height sets the bar's width.
                    mButtonBar.layoutParams.height = mRewindContainer.width
                } else {
                    mButtonBar.layoutParams.width = mRewindContainer.height
                }
                mButtonBar.invalidate()
            }
        })

        mClose.setOnClickListener { onCloseClicked(this, it) }

        mBookmarkContainer.setOnClickListener { onBookmarkClicked(this, it) }

        mFakePlay.setVisibility(View.GONE)
        // Uses the same getSelfIfValid test as updateTitle, so verse-capable products get the
        // previous-verse icon and verse titles together.
        if (mAudioBook != null && (mAudioBook!! as ProductModel).getSelfIfValid() != null) {
            mReplay.setImageResource(R.drawable.ic_previous_verse_driving_mode)
        }

        if (mAudioBook != null) {
            // The product title shows until the first AudioStatus event replaces it.
            mTrackTitle.text = (mAudioBook!! as ProductModel).GetTitle()

            val coverImage = (mAudioBook!! as ProductModel).loadCoverImage(false)
            // getImage()!! throws if the product has no cover image; the same bytes are decoded
            // again later in setImageBlurs.
            val imageBytes = coverImage.getImage()!!.GetSourceData()
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            mCoverImage.setImageBitmap(bitmap)
        }

        // Swaps the force-not-fullscreen flag for fullscreen so the status bar is hidden on top of
        // the edge-to-edge setup.
        this@DrivingActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        this@DrivingActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onDestroy() {
        EventBusAudio.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        // Binding follows onStart and onStop, so the controls lose their player whenever the
        // activity is not visible.
        super.onStart()
        bindMediaPlayerService()
    }

    override fun onStop() {
        unbindMediaPlayerService()
        super.onStop()
    }

    /**
     * Called from the first layout pass; it does nothing without mAudioBook and expects its cover image to be present
     * and decodes the cover again rather than reusing mCoverImage's bitmap. The blur radius is 25.
     */
    fun setImageBlurs() {
        if (mAudioBook == null) return
        val coverImage = (mAudioBook!! as ProductModel).loadCoverImage(false)
        val imageBytes = coverImage.getImage()!!.GetSourceData()
        var bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        bitmap = BlurUtils.getBlurredBitmap(this@DrivingActivity, bitmap, 25f)
        mBlurred.setImageBitmap(bitmap)
    }

}
