/*
 * Shows one giveaway product and lets the user add it to their library, then download it. When the
 * view is created, the fragment binds its views, shows a spinner and starts the view model loading
 * the promotion on an IO coroutine, using the giveaway code and URL params from the arguments. The
 * observed live data either shows an error panel or fills in the title, authors, description,
 * disclaimer and cover, plus a sample player for audio. The download button works in two steps
 * tracked by registerState: the first click validates the product with StoreManager and then
 * refreshes the library, and once that succeeds the next click queues the download and leaves the
 * screen. Results from these asynchronous steps are posted through mainHandler, so every view
 * change they cause runs on the main thread.
 */
package quabevio.melvovio.store.fragments

import android.app.AlertDialog
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.store.viewModels.PromotionData
import quabevio.melvovio.store.viewModels.PromotionViewModel
import quabevio.melvovio.util.CoreLongArrayCreator
import quabevio.melvovio.util.url.UrlUtil

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player.REPEAT_MODE_OFF
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.DownloadManager2
import unnamed.StackLogger
import unnamed.StoreManager

class PromotionFragment : Fragment() {

    /**
     * All lateinit views are assigned in onViewCreated; any method that touches them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var retry_button: BaseButton
    private lateinit var cover_image_container : View
    private lateinit var turn_on_network_connection: View
    private lateinit var back_arrow: View
    private lateinit var download_button : BaseButton
    private lateinit var giveaway_text_view : BaseTextView
    private lateinit var title_text_view : BaseTextView
    private lateinit var author_text_view : BaseTextView
    private lateinit var description_text_view : BaseTextView
    private lateinit var audio_cover_image_view : ImageView
    private lateinit var ebook_cover_image_view : ImageView
    private lateinit var play_pause_container : View
    private lateinit var audio_icon : View
    private lateinit var error_container: View
    private lateinit var unable_to_connect1: BaseTextView
    private lateinit var unable_to_connect2: BaseTextView
    private lateinit var disclaimer_explanation: BaseTextView
    private lateinit var player_view: PlayerControlView
    private lateinit var progress_view: View
    /**
     * The view model is scoped to this fragment, and its liveData holds the loaded promotion, or
     * null when loading failed.
     */
    private val viewModel: PromotionViewModel by viewModels()
    /**
     * Read from the arguments in onCreate and passed unchanged to viewModel.load.
     */
    private var urlParams: String? = null
    /**
     * Only set by createPlayer for audio products that have a sample URL, and released and cleared
     * in onDestroy.
     */
    private var mPlayer: ExoPlayer? = null

    /**
     * Decides what a download click does: NotRegistered registers the product, Registered
     * downloads it, and any other value does nothing.
     */
    private var registerState : RegisterState = RegisterState.NotRegistered

    /**
     * Handler on the main looper; registration results, the library refresh result, loaded data
     * and the delayed exit are all posted here so view updates happen on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Does nothing without a context, for non-audio products, or when sampleUrl is null; otherwise
     * it builds a player for the sample and attaches it to player_view.
     */
    private fun createPlayer(productDetail: ProductDetail) {
        context?.let { context ->
            if (productDetail.isAudio && productDetail.sampleUrl != null) {
                val mediaItem = MediaItem.fromUri(Uri.parse(productDetail.sampleUrl))

                // HTTP source for the sample stream, sending the fixed user agent with each
                // request.
                val factory = DefaultHttpDataSource.Factory().apply {
                    setUserAgent("olive-tree")
                }

                // A progressive source plays the sample as a single media file rather than an
                // adaptive manifest.
                val videoSource = ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)

                val bandwidthMeter = DefaultBandwidthMeter
                    .Builder(context)
                    .build()

                val trackSelectionFactory = AdaptiveTrackSelection.Factory()
                val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
                val loadControl = DefaultLoadControl()
                val renderersFactory = DefaultRenderersFactory(context)

                // The seek back and forward buttons move by 30000 ms, i.e. 30 seconds.
                mPlayer = ExoPlayer.Builder(context, renderersFactory).setTrackSelector(
                    trackSelector
                ).setLoadControl(loadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .setSeekBackIncrementMs(30000L)
                    .setSeekForwardIncrementMs(30000L)
                    .build()

                // The source is set and prepared here, so buffering starts now, but playback waits
                // for the user to press play on the control view.
                mPlayer?.setMediaSource(videoSource)
                mPlayer?.prepare()
                mPlayer?.setRepeatMode(REPEAT_MODE_OFF)
                player_view.setPlayer(mPlayer)
            }
        }
    }

    /**
     * Checks the network before anything else, so an offline click only shows a toast and leaves
     * registerState and the button unchanged.
     */
    private fun downloadButtonClicked() {
        activity?.let { activity ->

            // without a network connection only a message is shown
            if (!QuabeVioApplication.getInstance().networkConnected()) {
                Toast.makeText(
                    activity, R.string.network_access_is_unavailable,
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            when (registerState) {
                RegisterState.NotRegistered -> registerProduct()
                RegisterState.Registered -> downloadProduct()
                else -> {}
            }
        }
    }

    /**
     * Does nothing if there is no activity or no loaded promotion; otherwise it queues the single
     * product and disables the button so it cannot be queued twice.
     */
    private fun downloadProduct() {
        activity?.let { activity ->
            viewModel.liveData.value?.let { promotionData ->

                val productDetail = promotionData.productDetail

                // The download manager takes an array, so the one product id goes into an array of
                // length 1 at index 0.
                val prodIdsArray = CoreLongArrayCreator().create(1)
                prodIdsArray.setElement(0, productDetail.productId)

                DownloadManager2.getInstance().downloadProducts(prodIdsArray, true)
                download_button.text = getString(R.string.downloading)
                download_button.isEnabled = false
                Toast.makeText(activity, R.string.store_queued_for_download_msg, Toast.LENGTH_SHORT).show()

                // Leaves the screen after 2000 ms so the toast can be seen; this.activity is read
                // when the runnable runs, so nothing happens if the fragment has been detached by
                // then.
                mainHandler.postDelayed({
                    this.activity?.let { activity ->
                        activity.onBackPressedDispatcher.onBackPressed()
                    }
                }, 2000)
            }
        }
    }

    private fun handleDisclaimer(disclaimer: CharSequence) {
        // LinkMovementMethod makes link spans in the disclaimer respond to taps.
        disclaimer_explanation.movementMethod = LinkMovementMethod.getInstance();
        disclaimer_explanation.text = disclaimer
        // A disclaimer that is empty or only whitespace hides the view.
        disclaimer_explanation.visibility = if (disclaimer.isBlank()) View.GONE else View.VISIBLE
    }

    fun hideError() {
        error_container.visibility = View.GONE
    }

    /**
     * Picks the audio or ebook cover view by product type and hides the other; the cover container
     * stays hidden until an image actually loads.
     */
    private fun loadCoverImage(productDetail: ProductDetail) {

        val imageView = if (productDetail.isAudio) {
            ebook_cover_image_view.visibility = View.GONE
            audio_cover_image_view
        } else {
            audio_cover_image_view.visibility = View.GONE
            ebook_cover_image_view
        }

        // The cover URL is derived from the product id and its product form.
        val coverUrl = StoreUtils.requestBitmapUrlForProductForm(productDetail.productId, productDetail.productForm)

        context?.let { context ->
            val request = ImageRequest.Builder(context)
                .data(coverUrl)
                .target(object : Target {
                    // On failure the container stays hidden and only the caller is logged.
                    override fun onError(error: Drawable?) {
                        StackLogger.getInstance().printCaller()
                    }

                    override fun onSuccess(result: Drawable) {
                        cover_image_container.visibility = View.VISIBLE
                        imageView.setImageDrawable(result)
                    }
                })
                .build()
            Coil.imageLoader(context).enqueue(request)
        }
    }

    /**
     * Runs from a posted runnable after the library refresh, so it checks isAdded first; getString
     * needs the fragment to be attached.
     */
    private fun onLibraryUpdated() {
        if (!isAdded) return
        this.download_button.isEnabled = true
        // From here on, a download click downloads instead of registering.
        registerState = RegisterState.Registered
        download_button.text = getString(R.string.download)
        Toast.makeText(activity, R.string.account_success, Toast.LENGTH_SHORT).show()
    }

    /**
     * Forces a library refresh after validation succeeds; its result goes through onBooleanResult
     * and is then applied on the main thread.
     */
    private fun onProductRegistered() {
        otLibrary.getInstance().fetchLibrary(true, "PromotionFragment-OnProductRegistered") { success ->
            onBooleanResult(this, success)
        }
    }

    /**
     * Disables the button and shows a loading label while validation runs; onSuccess handles the
     * validation result on the main thread.
     */
    private fun registerProduct() {
        activity?.let { activity ->
            viewModel.liveData.value?.let { promotionData ->

                val productDetail = promotionData.productDetail

                download_button.isEnabled = false
                download_button.text = getString(R.string.text_view_loading)

                val onSuccess: (Any?) -> Unit = { success ->
                    mainHandler.post {
                        // The callback must deliver a non-null Boolean; the cast throws for any
                        // other value. On failure the button returns to its add-to-library label
                        // and is enabled again, but only if the fragment is still attached.
                        if (success as Boolean) {
                            onProductRegistered()
                        } else if (isAdded) {
                            registerState = RegisterState.NotRegistered
                            download_button.text = getString(R.string.giveaway_add_to_my_library)
                            download_button.isEnabled = true
                            showErrorDialog()
                        }
                    }
                }

                // Book sets need the order id recorded by the billing manager, looked up by the
                // product id as a string, e.g. product 42 is looked up under the key "42".
                if (ProductFormEnum.isBookSet(productDetail.productForm)) {
                    val id = GooglePlayBillingManager.getProductIdToOrderIdMap().get(productDetail.productId.toString())
                    if (id != null) {
                        StoreManager.getInstance().requestProductValidation(productDetail.productId, id, onSuccess)
                    } else {
                        // A missing order id goes straight to the failure path; it is still posted
                        // through mainHandler like a real result.
                        onSuccess(false)
                    }
                } else {
                    // Other product forms are validated without an order id.
                    StoreManager.getInstance().requestProductValidation(productDetail.productId, null, onSuccess)
                }
            }
        }
    }

    /**
     * Shows the error panel with two lines of text chosen by the failure type; any other Failure
     * value shows the panel with whatever text it already holds.
     */
    fun showError (failureType: Failure) {
        context?.let { context ->
            error_container.visibility = View.VISIBLE
            when (failureType) {
                Failure.NoNetwork -> {
                    unable_to_connect1.text = getString(R.string.giveaway_unable_to_access_free_gift)
                    unable_to_connect2.text = getString(R.string.please_try_again_later)
                }
                Failure.InvalidCode -> {
                    unable_to_connect1.text = getString(R.string.store_offer_invalid)
                    unable_to_connect2.text = getString(R.string.store_giveaway_maybe_expired)
                }
                else -> {}
            }}
    }

    /**
     * Tells the user that registration failed; OK only dismisses the dialog, and the button has
     * already been reset.
     */
    private fun showErrorDialog() {
        context?.let { context ->
            AlertDialog.Builder(context)
                .setTitle(R.string.store_giveaway_redemption_failed)
                .setMessage(R.string.store_giveaway_could_not_be_redeemed)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss()}
                .create()
                .show()
        }
    }

    fun spinnerOff () {
        progress_view.visibility = View.GONE
    }

    private fun spinnerOn () {
        progress_view.visibility = View.VISIBLE
    }

    /**
     * Builds a label plus names and bolds only the label: if the label is 8 characters long, the
     * span covers indices 0 to 7, and the space and names stay in normal weight.
     */
    private fun updateAuthorsText(authors: List<String>) {
        val authorsStr = getString(R.string.store_authors_colon)
        val sharedText: CharSequence = String.format("%s %s", authorsStr, LibraryUtil.createAuthorLabel(authors))

        val builder = SpannableStringBuilder(sharedText)
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0 /* start */,
            authorsStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        this.author_text_view.setText(builder)
        // The "%s %s" format always includes at least the space, so sharedText is never empty and
        // this sets the view visible.
        this.author_text_view.visibility = if (sharedText.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Returns early once the fragment has no activity or is detached, because the call arrives
     * through a posted runnable.
     */
    fun updateViews (promotionData: PromotionData) {
        if (activity == null || isDetached) {
            return
        }

        val productDetail = promotionData.productDetail

        this.giveaway_text_view.setText(getString(R.string.store_free_gift))
        this.title_text_view.setText(productDetail.title)

        updateAuthorsText(productDetail.authors)

        this.description_text_view.setText(productDetail.description)

        handleDisclaimer(promotionData.disclaimer)

        // Audio products get a player; if sampleUrl is null or not a valid URL, the play controls
        // are hidden and a static audio icon is shown.
        if (productDetail.isAudio) {
            createPlayer(productDetail)

            if ((promotionData.productDetail.sampleUrl == null
                        || !URLUtil.isValidUrl(promotionData.productDetail.sampleUrl))) {
                this.play_pause_container.visibility = View.GONE
                this.audio_icon.visibility = View.VISIBLE
            }
        }
        // The cover request goes out for both audio and ebook products.
        loadCoverImage(productDetail)
    }

    /**
     * Stores the URL params before the view exists, so they are ready for the load in
     * onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            urlParams = it.getString(ARG_PARAMS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promotion_controls, container, false)
    }

    /**
     * Stops and releases the player and clears the reference, so a released player is never used
     * again.
     */
    override fun onDestroy() {
        mPlayer?.stop()
        mPlayer?.release()
        mPlayer = null
        super.onDestroy()
    }

    /**
     * Binds every view first, because the listeners and the observer below use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        retry_button = view.findViewById(R.id.retry_button)
        cover_image_container = view.findViewById(R.id.cover_image_container)
        this.turn_on_network_connection = view.findViewById(R.id.turn_on_network_connection)
        this.back_arrow = view.findViewById(R.id.back_arrow)
        this.download_button = view.findViewById(R.id.download_button)
        this.giveaway_text_view = view.findViewById(R.id.giveaway_text_view)
        this.title_text_view = view.findViewById(R.id.title_text_view)
        this.description_text_view = view.findViewById(R.id.description_text_view)
        this.audio_cover_image_view = view.findViewById(R.id.audio_cover_image_view)
        this.play_pause_container = view.findViewById(R.id.play_pause_container)
        this.audio_icon = view.findViewById(R.id.audio_icon)
        this.ebook_cover_image_view = view.findViewById(R.id.ebook_cover_image_view)

        this.author_text_view = view.findViewById(R.id.author_text_view)
        this.error_container = view.findViewById(R.id.error_container)
        this.unable_to_connect1 = view.findViewById(R.id.unable_to_connect1)
        this.unable_to_connect2 = view.findViewById(R.id.unable_to_connect2)
        this.disclaimer_explanation = view.findViewById(R.id.disclaimer_explanation)
        this.player_view = view.findViewById(R.id.player_view)
        this.progress_view = view.findViewById(R.id.progress_view)

        retry_button.visibility = View.GONE
        // Stays hidden until loadCoverImage gets an image.
        cover_image_container.visibility = View.GONE

        // A missing or null giveaway code becomes an empty string.
        val code = arguments?.getString(KEY_GIVEAWAY_CODE, "") ?: ""

        turn_on_network_connection.visibility = View.GONE
        // The spinner stays on until the observer handles the first result.
        spinnerOn ()

        // Clicks go through the companion's static handlers, which call back into this fragment.
        back_arrow.setOnClickListener { v -> onBackArrowClicked(this, v) }
        download_button.setOnClickListener { v -> onDownloadClicked(this, v) }

        // Null data means loading failed, and the network state at that moment decides the
        // message: offline shows NoNetwork, online shows InvalidCode.
        viewModel.liveData.observe(viewLifecycleOwner) { data ->
            if (data == null && !QuabeVioApplication.getInstance().networkConnected()) {
                showError(Failure.NoNetwork)
                spinnerOff ()
            } else if (data == null) {
                showError(Failure.InvalidCode)
                spinnerOff ()
            } else {
                // Valid data is applied through mainHandler, which then hides any error and the
                // spinner.
                mainHandler.post{
                    updateViews(data)
                    hideError()
                    spinnerOff()
                }
            }
        }

        // Loading runs on the IO dispatcher within the view's lifecycle scope, so it is cancelled
        // when the view is destroyed; it needs the activity to build UrlUtil.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            activity?.let { activity ->
                viewModel.load (UrlUtil (activity), code, urlParams)
            }
        }
    }

    /**
     * Static entry points for click and result handling that act on the fragment they are given.
     */
    companion object {
        /** The back arrow leaves the promotion. */
        @JvmStatic
        fun onBackArrowClicked(fragment: PromotionFragment, v: View) {
            fragment.activity?.onBackPressedDispatcher?.onBackPressed()
        }

        /** The download button registers or downloads the product. */
        @JvmStatic
        fun onDownloadClicked(fragment: PromotionFragment, v: View) {
            fragment.downloadButtonClicked()
        }

        /** The library refresh after a registration has answered; its result is applied on the main thread. */
        @JvmStatic
        fun onBooleanResult(fragment: PromotionFragment, success: Any?) {
            // The refresh result may arrive on any thread, so it is posted to the fragment's
            // main-thread handler.
            fragment.mainHandler.post { applyRegistrationResult(fragment, success) }
        }

        /** A refreshed library shows the product as registered; a failed refresh lets the user try again. */
        @JvmStatic
        fun applyRegistrationResult(fragment: PromotionFragment, success: Any?) {
                // Same non-null Boolean cast as in registerProduct; on failure the button is reset
                // only while the fragment is still attached.
                if (success as Boolean) {
                    fragment.onLibraryUpdated()
                } else if (fragment.isAdded) {
                    fragment.registerState = RegisterState.NotRegistered
                    fragment.download_button.text = fragment.getString(R.string.giveaway_add_to_my_library)
                    fragment.download_button.isEnabled = true
                    fragment.showErrorDialog()
                }
        }
    }
}
