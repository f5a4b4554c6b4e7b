/*
 * Shows a product's cover art in a layout chosen by its product form and, for audio products,
 * builds an ExoPlayer that streams the sample URL into the on-screen player controls. The host
 * passes data through loadFinished, which stores the detail and runs updateUI. updateUI picks
 * which image views show, hides the folded-corner preview when there is no usable sample or the
 * product is audio, and creates the player for audio. The views are lateinit fields bound in
 * onViewCreated, so loadFinished must come after the view exists. The player is released in
 * onDestroy, and taps on the folded corner go to callback.
 */
package quabevio.melvovio.store.product

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.audio.views.CustomTimeBar
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import coil.load
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class CoverImageFragment : Fragment() {
    var mProductDetail: ProductDetail? = null

    private lateinit var mVideoIcon: ComposeView
    private lateinit var mImageContainer: CardView
    private lateinit var mPlayerControlView: PlayerControlView
    private lateinit var mCoverAudio: ImageView
    private lateinit var mCoverEbook: ImageView
    private lateinit var mPlayPauseContainer: View
    private lateinit var mExoProgress: CustomTimeBar
    private lateinit var mFoldedCornerGraphic: ImageView
    private lateinit var mFoldedCornerButton: View
    private lateinit var mAudioIcon: View

    private var mPlayer: ExoPlayer? = null

    var callback: Callback? = null

    /**
     * Lets the host react to a tap on the folded-corner preview button.
     */
    interface Callback {
        fun onPreviewClick()
    }

    /**
     * Builds a player only when the product is audio and has a non-null sample URL; otherwise
     * mPlayer is left as it was. It returns early when the fragment has no context.
     */
    private fun createPlayer() {
        val context = context ?: return

        val sampleUrl = mProductDetail?.sampleUrl
        if (mProductDetail?.isAudio == true && sampleUrl != null) {
            val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(sampleUrl))

            // Streams the sample progressively over HTTP with a fixed user agent instead of using
            // an adaptive format.
            val mediaSource = ProgressiveMediaSource
                .Factory(DefaultHttpDataSource.Factory().setUserAgent("olive-tree"))
                .createMediaSource(mediaItem)
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector =
                DefaultTrackSelector(context, videoTrackSelectionFactory)
            val loadControl = DefaultLoadControl()
            val renderersFactory = DefaultRenderersFactory(context)

            val player =
                ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .setSeekBackIncrementMs(30_000L)
                    .setSeekForwardIncrementMs(30_000L)
                    .build()

            mPlayer = player
            mPlayer?.setMediaSource(mediaSource)
            mPlayer?.prepare()
            mPlayer?.repeatMode = Player.REPEAT_MODE_OFF
            // Attaching the player is what makes the control view's buttons and time bar work, so
            // mPlayerControlView must already be bound by onViewCreated.
            mPlayerControlView.player = mPlayer
        }
    }

    /**
     * Depends on mProductDetail being non-null; updateUI checks this before calling. It only ever
     * hides the views and never makes them visible again.
     */
    private fun handlePreview() {
        //if there is no preview, or the product is audio, hide the button and the graphic
        val sampleUrl = mProductDetail!!.sampleUrl

        // Treats the literal text "null" in any case as missing, so a sample URL of "NULL" also
        // hides the preview.
        if (sampleUrl.isNullOrEmpty() || "null".equals(sampleUrl, true) || mProductDetail!!.isAudio) {
            mFoldedCornerGraphic.visibility = View.GONE
            mFoldedCornerButton.visibility = View.GONE
        }
    }

    /**
     * Returns without changes when no detail has been loaded. Enum constants are singletons, so
     * the === checks compare form values correctly.
     */
    private fun updateUI() {
        val product = mProductDetail ?: return

        when {
            product.productForm === ProductFormEnum.AUDIO -> {
                // INVISIBLE rather than GONE keeps the ebook view's space in the layout while the
                // audio cover shows.
                mCoverEbook.visibility = View.INVISIBLE
                mPlayPauseContainer.visibility = View.VISIBLE
                mCoverAudio.visibility = View.VISIBLE
                mCoverAudio.load(product.coverImageUrl)
                mExoProgress.visibility = View.VISIBLE

            }
            // Video reuses the audio cover view and draws a Compose play icon over it, but no
            // player is created for it.
            product.productForm === ProductFormEnum.VIDEO -> {
                mCoverEbook.visibility = View.INVISIBLE
                mPlayPauseContainer.visibility = View.GONE
                mCoverAudio.visibility = View.VISIBLE
                mCoverAudio.load(product.coverImageUrl)
                mExoProgress.visibility = View.GONE
                mVideoIcon.setContent {
                    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null)
                }
                mVideoIcon.visibility = View.VISIBLE
            }
            else -> {
                mCoverEbook.visibility = View.VISIBLE
                mCoverEbook.load(product.coverImageUrl)
                mPlayPauseContainer.visibility = View.GONE
                mCoverAudio.visibility = View.GONE
                mImageContainer.radius = 0f
                // Book sets and subsets also get a transparent card background; this is skipped
                // when the fragment is detached.
                if (product.productForm === ProductFormEnum.BOOK_SET || product.productForm === ProductFormEnum.SUBSET) {
                    context?.also { ctx ->
                        val color = ContextCompat.getColor(ctx, android.R.color.transparent)
                        mImageContainer.setCardBackgroundColor(color)
                        mImageContainer.setBackgroundColor(color)
                    }
                }
                mExoProgress.visibility = View.GONE
            }
        }

        // Runs for every form, after the branch, because the branches never set the folded-corner
        // views.
        handlePreview()
        if (product.productForm === ProductFormEnum.AUDIO) {
            createPlayer()
            val sampleUrl = product.sampleUrl

            // createPlayer has already run for any non-null sample URL, so a URL such as "null"
            // still builds a player; this check then hides the play controls and shows the static
            // audio icon instead.
            if (sampleUrl == null || !URLUtil.isValidUrl(sampleUrl)) {
                // simply show the audio icon with the cover art
                mPlayPauseContainer.visibility = View.GONE
                mAudioIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Entry point for product data; it must be called after onViewCreated because updateUI uses
     * the lateinit views.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        updateUI()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_product_cover_image_controls, container, false)

    /**
     * Stops and releases the player so it stops holding decoder and network resources, then clears
     * the reference.
     */
    override fun onDestroy() {
        mPlayer?.stop()
        mPlayer?.release()
        mPlayer = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayerControlView = view.findViewById(R.id.player)
        mImageContainer = view.findViewById(R.id.image_container)
        mCoverAudio = view.findViewById(R.id.cover_image_audio)
        mPlayPauseContainer = view.findViewById(R.id.play_pause_container)
        mExoProgress = view.findViewById(R.id.exo_progress)
        mCoverEbook = view.findViewById(R.id.cover_image_ebook)
        mFoldedCornerGraphic = view.findViewById(R.id.folded_corner_graphic)
        mFoldedCornerButton = view.findViewById(R.id.folded_corner_button)
        mAudioIcon = view.findViewById(R.id.audio_icon)
        mVideoIcon = view.findViewById(R.id.video_icon)
        mFoldedCornerButton.setOnClickListener { view -> onPreviewButtonClick(view) }
    }

    /**
     * Does nothing when no callback is set.
     */
    fun onPreviewButtonClick(view: View?) {
        callback?.onPreviewClick()
    }
}
