/*
 * Runs audio playback as a media browser service, wrapping one ExoPlayer in a media session, a
 * foreground playback notification and a 500 ms polling loop that maps the playback position to
 * verse text. Books are loaded through prepareBook, prepareAudioBook and prepareBookAtLocation,
 * which build a DRM media source and seek to a saved or given location; reading plans load a
 * prepared list of items instead. Player.Listener callbacks manage item start and end tags, append
 * the following track in continuous mode, apply the sleep timer and retry failed playback once.
 * mPollingLock keeps the shared AudioTextRepo consistent between the polling loop and the loaders,
 * and the location is saved to a per-device PlaybackPosition record on state changes and on
 * release.
 */
package quabevio.melvovio.audioV2.services

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.events.PlayerStateChanged
import quabevio.melvovio.audio.events.SleepTimerEvent
import quabevio.melvovio.audio.util.AudioSpeedHelper
import quabevio.melvovio.audio.util.AudioStatusPersistor
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.audioV2.interfaces.IMediaItemTag
import quabevio.melvovio.audioV2.models.DrmMediaSource
import quabevio.melvovio.audioV2.repos.AudioTextRepo
import quabevio.melvovio.audioV2.repos.DailyReadingRepo
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.util.notification.NotificationInfo

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.device.otDevice
import core.otFoundation.logging.otLogger

import org.greenrobot.eventbus.Subscribe

import unnamed.AudioLocation
import unnamed.CompositeHandler
import unnamed.HashUtil
import unnamed.ReadingLocation
import unnamed.PlaybackPosition
import unnamed.ProductModel
import unnamed.SettingsMap
import unnamed.TracksTable

/**
 * Clients bind to get the player and this service through MediaPlayerServiceBinder. onCreate must
 * run first, because it creates the player that all the steering and loading methods act on.
 */
class MediaPlayerService() : MediaBrowserServiceCompat(), Player.Listener {
    /**
     * Handler on the main looper that reschedules mPlayerMonitorTask. It stays null if no player
     * was created, so the loop never starts in that case.
     */
    private var mTaskHandler: Handler? = null
    /**
     * Guards mAudioTextRepo's loaded product and verse list. The monitor task reads them while the
     * loaders and onMediaItemTransition replace them.
     */
    private val mPollingLock = Object()

    /**
     * True for book playback, where each item transition appends the next track. False for reading
     * plans, whose items are all supplied up front.
     */
    private var mContinuous = false
    private var mPlayer: ExoPlayer? = null
    private var mMediaSession: MediaSessionCompat? = null
    private var mMediaSessionConnector : MediaSessionConnector? = null
    private var mPlayerNotificationManager : PlayerNotificationManager? = null
    /**
     * Set by setPlayerErrorActive and cleared only when a book is prepared again.
     */
    private var mActivePlayerError = false
    private var mPlayerErrorNotifier: (() -> Unit)? = null
    /**
     * Item whose tag last received startItem. Transitions compare against it so each tag gets
     * endItem once before the next tag starts.
     */
    private var mLastLoadedMediaItem: MediaItem? = null
    /**
     * Allows one silent re-prepare per failure streak. Loads and item transitions reset it.
     */
    private var mHasRetriedOnError = false

    private val mAudioTextRepo = AudioTextRepo()

    /**
     * Runs every 500 ms on the main thread. Media items can be clips of a longer recording, so the
     * absolute position is the clipStart extra plus the player position. For example, a clipStart
     * of 60000 and a position of 2500 look up verse text at 62500. The result is posted to
     * listeners, persisted for the last product, and passed to the current item's tag as progress.
     */
    private val mPlayerMonitorTask: Runnable = object : Runnable {
        override fun run() {
            synchronized(mPollingLock) {
                mPlayer?.let {
                    val originalMediaStart = mPlayer?.currentMediaItem?.mediaMetadata?.extras?.getLong("clipStart", 0) ?: 0
                    val position = mAudioTextRepo.getVerseTextWrapper(originalMediaStart + mPlayer!!.currentPosition)

                    val playerPlanTitle = mPlayer?.currentMediaItem?.mediaMetadata?.subtitle?.toString()//Only populated for plans

                    val trackTextData = AudioStatus(position, playerPlanTitle)
                    EventBusAudio.getDefault().post(trackTextData)
                    AudioStatusPersistor.getInstance().save(LastAudioProduct.getInstance().getProduct(), trackTextData)

                    val currentReference = trackTextData.wrapper?.data?.reference

                    mLastLoadedMediaItem?.localConfiguration?.tag.let {
                        if (it is IMediaItemTag && mPlayer != null) {
                            it.progressUpdate(mPlayer!!.currentPosition)
                        }
                    }
                }
            }

            // Reschedules even when the player is null, so the loop keeps running until onDestroy
            // removes the callback.
            mTaskHandler?.postDelayed(this, 500)
        }
    }

    /**
     * Returns a location in absolute recording time, adding clipStart the same way as the monitor
     * task, for the product and track held in the repo.
     */
    fun getCurrentLocation(): ReadingLocation {
        val originalMediaStart = mPlayer?.currentMediaItem?.mediaMetadata?.extras?.getLong("clipStart", 0) ?: 0
        return AudioLocation(mAudioTextRepo.loadedProduct, mAudioTextRepo.loadedTrack, originalMediaStart + mPlayer!!.currentPosition)
    }

    /**
     * A value of -1 means a book, not a plan, is loaded; prepareBookAtLocation writes it.
     */
    fun getActivePlan(): Long {
        return mAudioTextRepo.loadedPlan
    }

    fun getActiveProduct(): Long {
        return mAudioTextRepo.loadedProduct
    }

    //region Player Touch Steering
    //region Verse Steering
    fun versifiedRwd() {
        // Verse starts are absolute, so the final seek subtracts clipStart to get back to the
        // item's own timeline. For example, with clipStart 60000 and a verse starting at 12000
        // into the recording: at position 12400 (within 1000 ms of the start) it jumps to the
        // previous verse's start; at 15000 it returns to 12000.
        mPlayer?.let {
            val clipStart = it.currentMediaItem?.mediaMetadata?.extras?.getLong("clipStart", 0) ?: 0L
            val currentPosition = clipStart + it.currentPosition
            var newPosition = clipStart
            val currentVerseData = mAudioTextRepo.findCurrentVerseData(currentPosition)
            var handled = false
            if (currentVerseData != null) {
                if (currentPosition < currentVerseData.start + 1000) { //If your position is within a second of the start, go back one more verse
                    val prevVerseData = mAudioTextRepo.findPreviousVerseData(currentPosition)
                    if (prevVerseData != null) {
                        newPosition = prevVerseData.start
                        handled = true
                    }
                }
                else {
                    handled = true
                    newPosition = currentVerseData.start
                }
            }

            // Covers positions before the first known verse, or the opening second with no earlier
            // verse. If no previous verse exists either, newPosition stays at the clip start and
            // playback restarts the item.
            if (!handled) {
                val prevVerseData = mAudioTextRepo.findPreviousVerseData(currentPosition)
                if (prevVerseData != null) {
                    newPosition = prevVerseData.start
                }
            }

            // Clamped at zero so a verse that starts before this clip's start seeks to the clip's
            // beginning rather than to a negative offset.
            mPlayer?.seekTo(maxOf(0L, newPosition - clipStart))

            AnalyticsDelegate.logEvent(
                "audio",
                "previous_verse",
                *arrayOf(
                    AnalyticsParam("product_id", mAudioTextRepo.loadedProduct),
                    AnalyticsParam("source", "now_playing")
                )
            )
        }
    }

    /**
     * Seeks to the next verse's start, converted to item time by subtracting clipStart. After the
     * last verse it moves to the next media item if one exists, and otherwise does not seek. The
     * analytics event is logged in every case.
     */
    fun versifiedFwd() {
        mPlayer?.let {
            val clipStart = it.currentMediaItem?.mediaMetadata?.extras?.getLong("clipStart", 0) ?: 0L
            val currentPosition = clipStart + it.currentPosition
            val nextVerseData = mAudioTextRepo.findNextVerseData(currentPosition)
            if (nextVerseData != null && mPlayer != null) {
                mPlayer?.seekTo(nextVerseData.start - clipStart)
            }
            else if (mPlayer?.hasNextMediaItem() == true) {
                mPlayer?.seekToNextMediaItem()
            }
            AnalyticsDelegate.logEvent("audio", "next_verse", *arrayOf(
                AnalyticsParam("product-id", mAudioTextRepo.loadedProduct),
                AnalyticsParam("source", "now_playing")))
        }
    }
    //endregion

    //region Ebook Steering
    fun ebookFwd() {
        // Jumps by the 30-second increment set in createPlayer; used for ebook-style audio without
        // verse data.
        mPlayer?.seekForward()
    }

    fun ebookRwd() {
        mPlayer?.seekBack()
    }
    //endregion
    //endregion

    //region Track Loading
    fun prepareBook(bookId: Long, location: ReadingLocation? = null, startPlaying: Boolean = false): Boolean {
        val audioBook = AudioUtil.GetAudioBook(bookId)
        return if (audioBook != null) {
            prepareAudioBook(audioBook, location, startPlaying)
        } else
            false
    }

    /**
     * The start position is resolved in order: the given location, then the saved PlaybackPosition
     * for this product, then track 1 at offset 0. audioBook is cast to ProductModel, so it must be
     * one.
     */
    fun prepareAudioBook(audioBook: CompositeHandler, location: ReadingLocation? = null, startPlaying: Boolean = false): Boolean {
        var location = location
        if (location == null) {
            val bookId = (audioBook as ProductModel).GetProductId()
            location = PlaybackPosition.load(bookId)
            if (location == null)
                location = AudioLocation(bookId, 1/*first track*/, 0)
        }

        return prepareBookAtLocation(audioBook, location, startPlaying)
    }

    /**
     * Uses the registered callback if one is set, and otherwise shows a long toast about the
     * internet connection. In both cases it marks the error state that isErrorSet reports.
     */
    fun setPlayerErrorActive() {
        mPlayerErrorNotifier?.invoke() ?: run {
            Toast.makeText(baseContext, baseContext.getString(R.string.audio_playback_error_internet), Toast.LENGTH_LONG).show()
        }
        mActivePlayerError = true
    }

    fun isErrorSet(): Boolean {
        return mActivePlayerError
    }

    /**
     * Passing null brings back the toast fallback in setPlayerErrorActive.
     */
    fun setErrorCallback(callback: (() -> Unit)?) {
        mPlayerErrorNotifier = callback
    }

    /**
     * Clears error state, records the product as the last played, and builds the media source. If
     * no source can be built, it reports an error and returns false without touching the player.
     * location must be an AudioLocation; it is cast twice below.
     */
    private fun prepareBookAtLocation(audioBook: CompositeHandler, location: ReadingLocation, startPlaying: Boolean = false): Boolean {
        mActivePlayerError = false
        mHasRetriedOnError = false

        LastAudioProduct.getInstance().setProduct((audioBook as ProductModel).GetProductId())
        val mediaSource = DrmMediaSource.createFromAudioBook(this, audioBook, location)
        if (mediaSource != null) {
            // Updates the repo under the lock so the monitor task never sees a new product with
            // the old track's verses.
            synchronized(mPollingLock) {
                mAudioTextRepo.loadedProduct = audioBook.GetProductId()
                mAudioTextRepo.updateVerses((location as AudioLocation).track)
            }

            // Continuous mode makes onMediaItemTransition append the following track as each one
            // starts.
            mContinuous = true
            mHasRetriedOnError = false
            mPlayer?.stop()
            mPlayer?.setMediaSource(mediaSource)
            mPlayer?.prepare()
            // timeOffset is applied as a position in the item, after prepare, so playback resumes
            // mid-track.
            mPlayer?.seekTo((location as AudioLocation).timeOffset)
            if (startPlaying)
                mPlayer?.play()
            else
                mPlayer?.pause()

            // Marks that no reading plan is active, which getActivePlan reports.
            mAudioTextRepo.loadedPlan = -1
            return true
        }
        else {
            setPlayerErrorActive()
        }
        return false
    }

    /**
     * Passes no location, so prepareAudioBook falls back to the saved position for the last
     * product.
     */
    fun prepareFromLastReadLocation(startPlaying: Boolean = false): Boolean {
        val id = LastAudioProduct.getInstance().getProduct()
        return prepareBook(id, startPlaying = startPlaying)
    }
    //endregion

    //region Plan Loading
    fun playAudioReadingPlanFromId(planId: Long) {
        val mediaItems = DailyReadingRepo.getReadingPlanMediaItemsForNextDay(baseContext, planId)
        mAudioTextRepo.loadedPlan = planId

        mContinuous = false
        mHasRetriedOnError = false
        mPlayer?.let {
            if (it.isPlaying)
                mPlayer?.stop()
        }

        mPlayer?.setMediaSource(mediaItems)
        mPlayer?.prepare()
        mPlayer?.play()
    }
    //endregion

    //region Player Functions
    fun play() {
        mPlayer?.play()
    }

    fun pause() {
        mPlayer?.pause()
    }
    //endregion

    //region Service Binding
    override fun onBind(intent: android.content.Intent): android.os.IBinder {
        return MediaPlayerServiceBinder()
    }

    /**
     * Changes speed only; pitch stays at 1.0.
     */
    fun setPlayerSpeed(speed: Float) {
        val playbackParams = PlaybackParameters(speed, 1.0f)
        mPlayer?.playbackParameters = playbackParams
    }

    inner class MediaPlayerServiceBinder: android.os.Binder() {
        val player: ExoPlayer?
            get() = mPlayer

        val service: MediaPlayerService
            get() = this@MediaPlayerService
    }
    //endregion

    //region Events
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (mPlayer == null)
            return

        mPlayer?.pause()

        val productId = mediaItem?.mediaMetadata?.extras?.getLong("ProductId", -1) ?: -1
        val trackNum = mediaItem?.mediaMetadata?.extras?.getLong("trackNum", -1) ?: -1

        if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
            if (mediaItem != mLastLoadedMediaItem) {
                mLastLoadedMediaItem?.localConfiguration?.tag.let {
                    if (it is IMediaItemTag)
                        it.endItem()
                }

                mLastLoadedMediaItem = mediaItem

                mediaItem?.localConfiguration?.tag.let {
                    if (it is IMediaItemTag)
                        it.startItem()
                }
            }
        }

        // In book mode, queueing the next track here keeps one item ahead of the current one.
        if (mContinuous)
            addNextItem(mediaItem)

        // A successful transition starts a new failure streak for onPlayerError.
        mHasRetriedOnError = false

        // Reads the sleep timer setting each time, with 0 as the default.
        val sleepTimerDuration = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance())
            .getInt("SLEEP_TIMER_KEY", 0)
        // -1 means the sleep timer stops playback at the end of the track
        if (sleepTimerDuration == -1) {
            mPlayer?.pause()
        }
        else {
            mPlayer?.prepare()
            mPlayer?.play()
        }

        // Updates the repo under the lock for the same reason as in prepareBookAtLocation, so
        // verse lookups follow the new track.
        synchronized(mPollingLock) {
            mAudioTextRepo.loadedProduct = productId
            mAudioTextRepo.updateVerses(trackNum)
        }
    }

    /**
     * Posts every state change to listeners with the current playWhenReady, closes the item tag
     * when playback ends, and requests play on idle. It saves the position on every change,
     * including before release.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (mPlayer != null) {
            EventBusAudio.getDefault().post(PlayerStateChanged(mPlayer!!.playWhenReady, playbackState))
        }

        if (playbackState == Player.STATE_ENDED) {
            mLastLoadedMediaItem?.localConfiguration?.tag.let {
                if (it is IMediaItemTag)
                    it.endItem()
            }
        }

        if (playbackState == Player.STATE_IDLE) {
            mPlayer?.play()
        }

        saveCurrentLocationToProduct()
    }

    /**
     * The first error in a streak re-prepares and plays without notifying anyone. A second error
     * before the flag is reset reports the error, logs the message and code name, and clears the
     * flag. As a result, the next failure again gets one retry.
     */
    override fun onPlayerError(error: PlaybackException) {
        if (mHasRetriedOnError) {
            mHasRetriedOnError = false
            setPlayerErrorActive()
            otLogger.Instance().LogError(error.message.orEmpty() + "-" + error.errorCodeName, "audio_player")
        }
        else {
            mHasRetriedOnError = true
            mPlayer?.prepare()
            mPlayer?.play()
        }
    }

    /**
     * Calls startItem each time playback starts, not only on item changes, and records the item so
     * later transitions end the right tag.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Active playback.
            mPlayer?.currentMediaItem?.localConfiguration?.tag.let {
                if (it is IMediaItemTag) {
                    it.startItem()
                    mLastLoadedMediaItem = mPlayer!!.currentMediaItem
                }
            }
        }
    }

    /**
     * Delivered through EventBusAudio, which onCreate registers for and onDestroy unregisters
     * from.
     */
    @Subscribe
    fun onEvent(event: SleepTimerEvent) {
        if (event.shouldStop) {
            mPlayer?.pause()
        }
    }
    //endregion

    //region Service Events
    override fun onCreate() {
        super.onCreate()
        mPlayer = createPlayer(baseContext)
        mPlayer?.addListener(this)
        // Applies the stored playback speed to the new player.
        mPlayer?.setPlaybackSpeed(AudioSpeedHelper.get())

        mMediaSession = MediaSessionCompat(baseContext, TAG)
        mMediaSession!!.setSessionActivity(createMainPendingIntent())
        mMediaSession?.isActive = true

        mMediaSessionConnector = MediaSessionConnector(mMediaSession!!)
        mMediaSessionConnector!!.setPlayer(mPlayer)
        mMediaSessionConnector?.setQueueNavigator(
            object : TimelineQueueNavigator(mMediaSession!!) {

                // Builds the queue entry from the player's current item metadata. Artwork bytes
                // are decoded into a bitmap, or left null when there is none.
                override fun getMediaDescription(
                    player: Player,
                    windowIndex: Int
                ): MediaDescriptionCompat {
                    val mediaDescriptionBuilder = MediaDescriptionCompat.Builder()
                        .setMediaId(player.currentMediaItem?.mediaId)
                        .setIconBitmap(player.mediaMetadata.artworkData?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
                        .setTitle(player.mediaMetadata.albumTitle)
                        .setDescription(player.mediaMetadata.subtitle)
                        .setExtras(player.mediaMetadata.extras)
                    return mediaDescriptionBuilder.build()
                }
            }
        )

        // Uses NotificationInfo's channel id for the player notification, which is posted with id
        // 101.
        val notificationInfo = NotificationInfo(this, 2)
        val channelId = notificationInfo.channelID
        mPlayerNotificationManager = PlayerNotificationManager.Builder(this, 101, channelId)
            .setChannelNameResourceId(R.string.audio_media_service_notification_channel_name)
            .setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return createMainPendingIntent()
                }

                override fun getCurrentContentText(player: Player): CharSequence? {
                    return player.mediaMetadata.albumTitle
                }

                override fun getCurrentContentTitle(player: Player): CharSequence {
                    return baseContext.getString(R.string.app_name)
                }

                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    return player.mediaMetadata.artworkData?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }

                override fun getCurrentSubText(player: Player): CharSequence? {
                    return player.mediaMetadata.subtitle
                }
            })
            .setNotificationListener(object : PlayerNotificationManager.NotificationListener {
                // Dismissing the notification stops the service and removes it from the
                // foreground.
                override fun onNotificationCancelled(
                    notificationId: Int,
                    dismissedByUser: Boolean
                ) {
                    stopSelf()
                    stopForeground(true)
                }

                // Each posted notification promotes the service to the foreground, so playback
                // continues when no client is bound.
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: android.app.Notification,
                    ongoing: Boolean
                ) {
                    startForeground(notificationId, notification, 2/*Media Playback*/)
                }

            })
            .setSmallIconResourceId(R.drawable.status_bar_icon_playback)
            .build()

        // Shows rewind and fast-forward, which move by the 30-second increments from createPlayer,
        // in both the full and compact views, and hides next and previous.
        mPlayerNotificationManager!!.setColorized(true)
        mPlayerNotificationManager!!.setUseFastForwardAction(true)
        mPlayerNotificationManager!!.setUseFastForwardActionInCompactView(true)
        mPlayerNotificationManager!!.setUseRewindAction(true)
        mPlayerNotificationManager!!.setUseRewindActionInCompactView(true)
        mPlayerNotificationManager!!.setUseNextAction(false)
        mPlayerNotificationManager!!.setUseNextActionInCompactView(false)
        mPlayerNotificationManager!!.setUsePreviousAction(false)
        mPlayerNotificationManager!!.setUsePreviousActionInCompactView(false)
        mPlayerNotificationManager!!.setPriority(NotificationCompat.PRIORITY_MAX)
        mPlayerNotificationManager!!.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        mPlayerNotificationManager!!.setMediaSessionToken(mMediaSession!!.sessionToken)

        mPlayerNotificationManager?.setPlayer(mPlayer)

        // Starts the monitor loop only when a player was created.
        if (mPlayer != null) {
            mTaskHandler = android.os.Handler(mainLooper)
            mTaskHandler!!.post(mPlayerMonitorTask)
        }
        EventBusAudio.getDefault().register(this)
    }

    /**
     * Opens the main activity with the LAUNCH_MEDIA_PLAYER action. FLAG_IMMUTABLE is required on
     * newer Android versions, and FLAG_UPDATE_CURRENT refreshes any existing intent with the same
     * request code 0.
     */
    private fun createMainPendingIntent(): PendingIntent {
        val intent = android.content.Intent(this, QuabeVioMainActivity::class.java)
        intent.setAction(LAUNCH_MEDIA_PLAYER)
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE
                or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Accepts every client with the same root and no extras.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: android.os.Bundle?
    ): BrowserRoot? {
        return BrowserRoot(getString(R.string.app_name), null)
    }

    /**
     * Sends a null result, so browsing clients get no child items. Exceptions from sending are
     * only printed.
     */
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        try {
            result.sendResult(null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The monitor callback is removed before the player is released, so no poll runs against a
     * released player.
     */
    override fun onDestroy() {
        mTaskHandler?.removeCallbacks(mPlayerMonitorTask)
        EventBusAudio.getDefault().unregister(this)
        releasePlayer()
    }
    //endregion

    private fun addNextItem(currentMediaItem: MediaItem?) {
        val productId = currentMediaItem?.mediaMetadata?.extras?.getLong("ProductId", -1) ?: -1
        val trackNum = currentMediaItem?.mediaMetadata?.extras?.getLong("trackNum", -1) ?: -1

        if (productId != -1L && trackNum != -1L) {
            val book = AudioUtil.GetAudioBook(productId)
            if (book != null) {
                // The returned track's object id, not trackNum + 1 itself, becomes the location's
                // track.
                val track = (book as ProductModel).getTrack(trackNum + 1)
                if (track != null) {
                    val location = AudioLocation(productId, (track as TracksTable).GetObjectId(), 0)
                    val mediaSource = DrmMediaSource.createFromAudioBook(baseContext, book, location)

                    if (mediaSource != null && mPlayer != null)
                        mPlayer!!.addMediaSource(mediaSource)
                    else {
                        setPlayerErrorActive()
                    }
                }
            }
        }
    }

    /**
     * Unlike addNextItem, this replaces the whole source with the previous track, starting at
     * startOffset or 0.
     */
    private fun addPreviousItem(currentMediaItem: MediaItem?, startOffset: Long? = null) {
        val productId = currentMediaItem?.mediaMetadata?.extras?.getLong("ProductId", -1) ?: -1
        val trackNum = currentMediaItem?.mediaMetadata?.extras?.getLong("trackNum", -1) ?: -1

        if (productId != -1L && trackNum != -1L) {
            val book = AudioUtil.GetAudioBook(productId)
            if (book != null) {
                val track = (book as ProductModel).getTrack(trackNum - 1)
                if (track != null) {
                    val location = AudioLocation(productId, (track as TracksTable).GetObjectId(), startOffset ?: 0)
                    val mediaSource = DrmMediaSource.createFromAudioBook(baseContext, book, location)

                    if (mediaSource != null && mPlayer != null)
                        mPlayer!!.setMediaSource(mediaSource)
                    else {
                        setPlayerErrorActive()
                    }
                }
            }
        }
    }

    /**
     * The saved time offset is the player position within the current item, without clipStart. The
     * method exits quietly when the item has no product or track extras, there is no library or
     * data context, or the product id is 0.
     */
    private fun saveCurrentLocationToProduct() {
        val productId = mPlayer?.currentMediaItem?.mediaMetadata?.extras?.getLong("ProductId", -1) ?: -1
        val trackNum = mPlayer?.currentMediaItem?.mediaMetadata?.extras?.getLong("trackNum", -1) ?: -1
        var timeOffset = mPlayer?.currentPosition ?: 0

        if (productId == -1L || trackNum == -1L)
            return

        val fullLocation = AudioLocation(productId, trackNum, timeOffset)
        val library = otLibrary.Instance() ?: return
        val locationProductId = fullLocation.productId
        if (locationProductId == 0L)
            return
        val dataContext = library.GetManagedDataContext() ?: return

        // Insert a new position record for this product and device, or update the existing one
        synchronized(PlaybackPosition.lock) {
            val recordId = HashUtil.hashString(locationProductId, otDevice.Instance().getPlatformName())
            if (!dataContext.isObjectAvailable(recordId, PlaybackPosition.TableName(), false)) {
                val values = SettingsMap()
                values.putId(fullLocation.track, "track")
                values.putId(fullLocation.timeOffset, "time_offset")
                values.putText("device_id", otDevice.Instance().getPlatformName())
                values.putId(locationProductId, "product_id")
                dataContext.insertObjectRow(recordId, values, PlaybackPosition.TableName())
                return
            }
            val position = PlaybackPosition(recordId, library)
            position.putInt64AtColumnNamed("track", fullLocation.track)
            position.putInt64AtColumnNamed("time_offset", fullLocation.timeOffset)
            position.Save()
        }
    }

    /**
     * Saves first, because saving reads the player's current item and position. The player is then
     * released and cleared, and the notification manager is detached.
     */
    private fun releasePlayer() {
        saveCurrentLocationToProduct()

        mPlayer?.release()
        mMediaSession?.release()
        mPlayerNotificationManager?.setPlayer(null)

        mPlayer = null
        mMediaSession = null
    }

    companion object {
        val LAUNCH_MEDIA_PLAYER = "LAUNCH_MEDIA_PLAYER"
        val TAG: String = this::class.java.simpleName

        /**
         * Builds a player for spoken audio with 30-second seek steps and continuous playback
         * across items. Passing true with the audio attributes makes the player manage audio
         * focus, and handling audio becoming noisy pauses playback when output switches away, such
         * as when headphones are unplugged.
         */
        fun createPlayer(context: Context): ExoPlayer {
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(context, videoTrackSelectionFactory)
            val loadControl = DefaultLoadControl()

            val playerBuilder = ExoPlayer.Builder(context, DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .setSeekForwardIncrementMs(30000)
                .setSeekBackIncrementMs(30000)
                .setPauseAtEndOfMediaItems(false)
                .setAudioAttributes(AudioAttributes.Builder()
                                        .setUsage(C.USAGE_MEDIA)
                                        .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                                        .build(), true)
                .setHandleAudioBecomingNoisy(true)

            return playerBuilder.build()
        }
    }
}
