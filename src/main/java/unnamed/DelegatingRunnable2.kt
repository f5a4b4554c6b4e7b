package unnamed

import android.graphics.SurfaceTexture
import android.view.View
import androidx.compose.ui.test.android.WindowCapture_androidKt
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.window.area.RearDisplaySessionImpl
import androidx.window.area.WindowAreaControllerImpl
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.fragments.StoreListFragment
import quabevio.melvovio.store.util.StoreDownloadNotifier
import com.google.android.exoplayer2.SimpleBasePlayer
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import kotlin.jvm.internal.Ref

/** Runs one of several deferred calls, picked by [kind], with [target] and [argument] as its inputs. */
class DelegatingRunnable2(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : java.lang.Runnable {

    override fun run() {
        // Each branch casts target and argument to the types its call expects, so a mismatched
        // pair fails here with a ClassCastException rather than at construction.
        when (kind) {
            0 -> SimpleBasePlayer.z(
                target as SimpleBasePlayer?,
                argument as ListenableFuture<*>?
            )

            1 -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView?, argument as SurfaceTexture?)

            2 -> {
                // The item is cast before the call so that a wrong type fails before any
                // notification is dispatched.
                val item = target as BaseObject?
                StoreDownloadNotifier.dispatchNotification(argument as String?, item)
            }

            3 -> StoreListAdapter.startProductDownload(target as Product?, argument as String?)

            // The list is passed on unchecked; its element type is not verified here.
            4 -> StoreListFragment.forwardSwapList(target as StoreListFragment?, argument as List<Nothing>?)

            // Target is the future to settle and argument the future it follows.
            5 -> Util.a(
                target as SettableFuture<Any?>?,
                argument as ListenableFuture<Any?>?
            )

            // Cases 6 to 8 share one dispatcher type and differ only in the call and in what
            // argument carries.
            6 -> VideoRendererEventListener.EventDispatcher.f(
                target as VideoRendererEventListener.EventDispatcher?,
                argument as VideoSize?
            )

            7 -> VideoRendererEventListener.EventDispatcher.j(
                target as VideoRendererEventListener.EventDispatcher?,
                argument as String?
            )

            8 -> VideoRendererEventListener.EventDispatcher.b(
                target as VideoRendererEventListener.EventDispatcher?,
                argument as Exception?
            )

            9 -> ViewTransition.a(target as ViewTransition?, argument as Array<View>?)

            10 -> WebTextEngineFragment.onTextResult(target as WebTextEngineFragment?, argument as String?)

            // Any kind other than 0 to 11 falls through to the else branch, so an out-of-range
            // kind runs the window capture call instead of failing.
            11 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.a(
                target as WindowAreaControllerImpl.RearDisplaySessionConsumer?,
                argument as RearDisplaySessionImpl?
            )

            else -> WindowCapture_androidKt.b(
                target as View?,
                argument as Ref.BooleanRef?
            )
        }
    }
}
