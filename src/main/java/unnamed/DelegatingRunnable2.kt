/*
 * Runs one deferred call, chosen by kind, when this Runnable is executed. Each branch casts target
 * and argument to the types its call needs. It then passes them to a static app helper, to a
 * member of target, or to a library member reached through callPrivate by reflection. Kinds 0 to
 * 11 are matched one by one; any other value, such as 12, runs the window-capture redraw member
 * with a View and a Ref.BooleanRef.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.View
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.window.area.WindowAreaSession
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.fragments.StoreListFragment
import quabevio.melvovio.store.util.StoreDownloadNotifier
import com.google.android.exoplayer2.SimpleBasePlayer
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

    /**
     * Nothing is returned. A cast mismatch is thrown out of run, and an exception from a member
     * run through callPrivate arrives wrapped in InvocationTargetException.
     */
    override fun run() {
        when (kind) {
            // Passes the pending future to the player's state-update member, with target as the
            // receiver rather than as a static input.
            0 -> callPrivate(
                "com.google.android.exoplayer2.SimpleBasePlayer", "lambda\$updateStateForPendingOperation\$61",
                target as SimpleBasePlayer?,
                argument as ListenableFuture<*>?
            )

            // target is the receiver, and argument is the SurfaceTexture that became available.
            1 -> callPrivate("com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView", "lambda\$onSurfaceTextureAvailable\$1", target as SphericalGLSurfaceView?, argument as SurfaceTexture?)

            // The notifier receives the String in argument first and the item in target second.
            2 -> {
                val item = target as ComparableObject?
                StoreDownloadNotifier.dispatchNotification(argument as String?, item)
            }

            3 -> StoreListAdapter.validateOrder(target as Product?, argument as String?)

            // target must be a non-null StoreListFragment because the cast is not nullable; the
            // adapter's list is replaced with the products in argument.
            4 -> (target as StoreListFragment).mAdapter.swapList(argument as List<Product>?)

            // Static member: target is the SettableFuture and argument the source
            // ListenableFuture, passed in that order.
            5 -> callPrivate(
                "com.google.android.exoplayer2.util.Util", "lambda\$transformFutureAsync\$1", null,
                target as SettableFuture<Any?>?,
                argument as ListenableFuture<Any?>?
            )

            // Kinds 6 to 8 run members of the EventDispatcher in target, each with a different
            // event input: a VideoSize, a String, or an Exception.
            6 -> callPrivate(
                "com.google.android.exoplayer2.video.VideoRendererEventListener\$EventDispatcher", "lambda\$videoSizeChanged\$5",
                target as VideoRendererEventListener.EventDispatcher?,
                argument as VideoSize?
            )

            7 -> callPrivate(
                "com.google.android.exoplayer2.video.VideoRendererEventListener\$EventDispatcher", "lambda\$decoderReleased\$7",
                target as VideoRendererEventListener.EventDispatcher?,
                argument as String?
            )

            8 -> callPrivate(
                "com.google.android.exoplayer2.video.VideoRendererEventListener\$EventDispatcher", "lambda\$videoCodecError\$9",
                target as VideoRendererEventListener.EventDispatcher?,
                argument as Exception?
            )

            // Applies the transition in target to the views held in argument.
            9 -> callPrivate("androidx.constraintlayout.motion.widget.ViewTransition", "lambda\$applyTransition\$0", target as ViewTransition?, argument as Array<View>?)

            10 -> WebTextEngineFragment.onTextResult(target as WebTextEngineFragment?, argument as String?)

            // target is passed without a cast as the first input of the static member, and
            // argument is the started session.
            11 -> callPrivate(
                "androidx.window.area.WindowAreaControllerImpl\$RearDisplaySessionConsumer", "onSessionStarted\$lambda\$1\$lambda\$0", null,
                target,
                argument as WindowAreaSession?
            )

            else -> callPrivate(
                "androidx.compose.ui.test.android.WindowCapture_androidKt", "forceRedraw\$lambda\$1", null,
                target as View?,
                argument as Ref.BooleanRef?
            )
        }
    }
}

/**
 * Runs the library's own member [name] of class [owner]: the library keeps it private (or its class
 * internal), so it is reached by name. A null [target] runs a static member.
 */
private fun callPrivate(owner: String, name: String, target: Any?, vararg args: Any?): Any? =
    Class.forName(owner).declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)
