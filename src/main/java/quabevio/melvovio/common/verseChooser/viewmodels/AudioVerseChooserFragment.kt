/*
 * Shows a verse chooser built with Compose inside a fragment, and on a playback request hands an
 * audio book and a start location to a bound media player service. The service is bound in onStart
 * and unbound in onStop and onDestroy. The service reference is set only when the connection
 * callback fires, so a request that comes before that prepares nothing. The view model calls
 * onStartPlaying, which works out a location, prepares playback, then pops this fragment from its
 * container.
 */
package quabevio.melvovio.common.verseChooser.viewmodels

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audioV2.services.MediaPlayerService
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.VerseChooserFragment
import quabevio.melvovio.common.verseChooser.repos.VerseChooserRepo
import quabevio.melvovio.common.verseChooser.views.VerseChooser
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper
import unnamed.AudioLocation
import unnamed.BibleVerseStore
import unnamed.CompositeHandler
import unnamed.ProductModel
import unnamed.ReferenceItem

class AudioVerseChooserFragment : VerseChooserFragment() {
    /**
     * Null until the connection callback runs, and cleared on disconnect or unbind; binding and
     * unbinding both check it to decide whether to act.
     */
    private var mMediaPlayerService: MediaPlayerService? = null

    private val internalServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
            // The cast throws ClassCastException if the binder is not a MediaPlayerServiceBinder.
            val binder: MediaPlayerService.MediaPlayerServiceBinder = service as MediaPlayerService.MediaPlayerServiceBinder
            this@AudioVerseChooserFragment.mMediaPlayerService = binder.service
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(componentName: ComponentName?) {
            this@AudioVerseChooserFragment.mMediaPlayerService = null
        }
    }

    /**
     * Skips binding while a service is held, so a repeated onStart after connection does not bind
     * twice; BIND_AUTO_CREATE creates the service if it is not running.
     */
    private fun bindMediaPlayerService() {
        if (mMediaPlayerService == null) {
            requireContext().bindService(
                Intent(requireContext(), MediaPlayerService::class.java),
                this.internalServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }


    /**
     * Returns with no pop when AudioUtil finds no audio book for the product id.
     */
    fun onStartPlaying(node: ReferenceItem) {
        val productId = _productId
        val ab: CompositeHandler? = AudioUtil.GetAudioBook(productId)
        if (ab == null) return
        val destinationLocation = node.getVerseLocation()
        // Fall back to the node's own audio location when the verse cannot be resolved
        val destinationLocationUnwrapped = destinationLocation?.let {
            // If verseEntityFor yields null, the elvis below also falls back to the node's own
            // location.
            BibleVerseStore(ab as ProductModel).verseEntityFor(it)
        } ?: (node.GetLocation() as AudioLocation)

        // With no connected service this safe call does nothing, yet the pop below still runs.
        mMediaPlayerService?.prepareAudioBook(
            ab,
            destinationLocationUnwrapped,
            true
        )

        container.pop(this)
    }

    /**
     * Clearing the reference lets the next onStart bind again.
     */
    private fun unbindMediaPlayerService() {
        if (mMediaPlayerService != null) {
            requireContext().unbindService(this.internalServiceConnection)
            mMediaPlayerService = null
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val vChooser = ComposeView(requireContext())
        vChooser.setContent {
            // The factory passes the window id, the product id and a new repo into the view model.
            val vm: AudioVerseChooserViewModel by viewModels {
                AudioVerseChooserViewModelFactory(
                    _windowId,
                    _productId,
                    VerseChooserRepo()
                )
            }
            // Keyed on vm, so the callback is set once per view model rather than on every
            // recomposition.
            LaunchedEffect(vm) {
                vm.onStartPlaying = ::onStartPlaying
            }

            // The fragment keeps the nav controller that the chooser composables below use.
            this@AudioVerseChooserFragment._navController = rememberNavController()

            QuabeVioTheme {
                // Tablets show the chooser directly; other devices wrap it in a padded, elevated
                // card.
                if (UIUtils.isTablet()) {
                    VerseChooser(
                        this._navController!!, vm, ::onBackPressed, ::onVerseNodeChosen
                    )
                } else {
                    Card(
                        Modifier
                            .padding(13.dp)
                            .fillMaxSize(), elevation = 7.dp
                    ) {
                        VerseChooser(
                            this._navController!!,
                            vm, ::onBackPressed, ::onVerseNodeChosen
                        )
                    }
                }
            }
        }
        // The wrapper holds the Compose view and is sized to fill its parent.
        val root = otFragmentViewWrapper(requireActivity(), this)

        root.addView(vChooser)
        root.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        return root
    }


    /**
     * After onStop the reference is normally already null, so this only acts if a service is still
     * held.
     */
    override fun onDestroy() {
        unbindMediaPlayerService()
        super.onDestroy()
    }

    override fun onStart() {
        super<VerseChooserFragment>.onStart()
        // Binding on each start makes the service available while the fragment is visible.
        bindMediaPlayerService()
    }


    override fun onStop() {
        // Unbinds before the superclass stops the fragment.
        unbindMediaPlayerService()
        super<VerseChooserFragment>.onStop()
    }
}
