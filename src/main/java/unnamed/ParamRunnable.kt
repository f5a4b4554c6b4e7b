/*
 * Stores up to three arguments and an integer selector so that one Runnable type can carry any of
 * sixteen calls (kinds 0 to 14, plus a fallback for every other value). run() switches on kind,
 * casts the stored values to the types that call expects, and passes them on. Calls into the app's
 * own classes are made directly. Library members go through callPrivate, which takes the first
 * declared method whose name matches and invokes it, so a missing name throws
 * NoSuchElementException when run() executes. The stored references are fixed at construction, so
 * a queued instance always calls with the objects it was built with.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View

import androidx.fragment.app.FragmentTransitionImpl

import quabevio.melvovio.dialogs.ForceVertDialog
import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment
import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.nrp.util.TemplatesDownloadCollector

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.messaging.EnhancedIntentService
import com.melvovio.bible.ui.settings.AsyncPreference

import kotlin.jvm.internal.Ref

/** Runnable that invokes the action selected by [kind] with up to three stored arguments. */
class ParamRunnable(
    val first: Any,
    val kind: Int,
    val second: Any,
    val third: Any
) : Runnable {

    /**
     * This shortcut fixes kind at 0, but its positional order is (first, third, second), unlike
     * the primary constructor. Each value is stored under its own name, so run() hands them to
     * finishDialogWork in the order that call takes them.
     */
    constructor(first: Ref.BooleanRef, third: AsyncPreference, second: Ref.BooleanRef) : this(first, 0, second, third)

    /**
     * Each branch casts the stored Any values. If an instance was built with a kind that does not
     * match its argument types, ClassCastException is thrown when run() executes, not when the
     * instance is built.
     */
    override fun run() {
        // Any kind outside 0..14, negative values included, falls to the else branch instead of
        // being rejected.
        when (kind) {
            0 -> AsyncPreference.finishDialogWork(first as Ref.BooleanRef, third as AsyncPreference, second as Ref.BooleanRef)
            // first is the receiver of the reflective call, not an argument, so only second and
            // third are passed to the member.
            1 -> callPrivate("com.google.android.exoplayer2.audio.AudioRendererEventListener\$EventDispatcher", "lambda\$inputFormatChanged\$2", first as AudioRendererEventListener.EventDispatcher, second as Format, third as DecoderReuseEvaluation)
            // The call happens only when second was still in the list and has just been removed.
            // Running again with the same element, or with one that was never added, does nothing.
            // The static member receives third and then second, in that order.
            2 -> if ((first as MutableList<*>).remove(second)) callPrivate("androidx.fragment.app.DefaultSpecialEffectsController", "collectEffects\$lambda\$2", null, third, second)
            // Static member (null receiver) that takes all three values in storage order.
            3 -> callPrivate("androidx.fragment.app.DefaultSpecialEffectsController\$TransitionEffect", "createMergedTransition\$lambda\$13", null, first as FragmentTransitionImpl, second as View, third as Rect)
            // Static helper: the listener goes in as an argument, not as a receiver.
            4 -> DownloadProgressListener.dispatchNotification(first as String, second as DownloadProgressListener, third as BaseRecord)
            // As in kind 1, first is the receiver, and the listener and exception are the two
            // arguments.
            5 -> callPrivate("com.google.android.exoplayer2.drm.DrmSessionEventListener\$EventDispatcher", "lambda\$drmSessionManagerError\$2", first as DrmSessionEventListener.EventDispatcher, second as DrmSessionEventListener, third as Exception)
            // The order here differs from storage: third is the receiver, and first and second are
            // the arguments.
            6 -> (third as EbookPlaybackInfoFragment).handleDownloadNotification(first as String, second as BaseRecord)
            // The service instance in first is the object the member runs on.
            7 -> callPrivate("com.google.firebase.messaging.EnhancedIntentService", "lambda\$processIntent\$0", first as EnhancedIntentService, second as Intent, third as TaskCompletionSource<*>)
            8 -> ForceVertDialog.showIfEnabled(first as Activity, second as LibraryProduct, third as LibraryProduct)
            9 -> callPrivate("com.google.android.exoplayer2.source.MediaSourceEventListener\$EventDispatcher", "lambda\$downstreamFormatChanged\$5", first as MediaSourceEventListener.EventDispatcher, second as MediaSourceEventListener, third as MediaLoadData)
            // third is the receiver, and the call takes first before second, the reverse of kind
            // 6's argument types.
            10 -> (third as TemplatesDownloadCollector).handleNotification(first as BaseRecord, second as String)
            // Static member that receives all three values in storage order.
            11 -> callPrivate("com.google.android.exoplayer2.util.Util", "lambda\$transformFutureAsync\$2", null, first as ListenableFuture<*>, second as SettableFuture<*>, third as AsyncFunction<*, *>)
            // third is passed uncast, so any object gets through to the reflective call without a
            // type check.
            12 -> callPrivate("com.google.android.exoplayer2.util.Util", "lambda\$postOrRunWithCompletion\$0", null, first as SettableFuture<*>, second as Runnable, third)
            // Same shape as kind 6: third is the receiver, and first and second are the arguments.
            13 -> (third as VersifiedPlaybackInfoFragment).handleDownloadNotification(first as String, second as BaseRecord)
            14 -> callPrivate("com.google.android.exoplayer2.video.VideoRendererEventListener\$EventDispatcher", "lambda\$inputFormatChanged\$2", first as VideoRendererEventListener.EventDispatcher, second as Format, third as DecoderReuseEvaluation)
            else -> callPrivate("androidx.compose.ui.test.android.WindowCapture_androidKt\$forceRedraw\$1\$2", "onDraw\$lambda\$0", null, first as Ref.BooleanRef, second as View, third)
        }
    }
}

/**
 * Runs the library's own member [name] of class [owner]: the library keeps it private (or its class
 * internal), so it is reached by name. A null [target] runs a static member.
 */
private fun callPrivate(owner: String, name: String, target: Any?, vararg args: Any?): Any? =
    Class.forName(owner).declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)
