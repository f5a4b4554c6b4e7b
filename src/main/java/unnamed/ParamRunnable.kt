package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View

import androidx.compose.ui.test.android.`WindowCapture_androidKt$forceRedraw$1$2`
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.FragmentTransitionImpl
import androidx.fragment.app.SpecialEffectsController

import quabevio.melvovio.dialogs.ForceVertDialog
import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment
import quabevio.melvovio.fragments.audio.`EbookPlaybackInfoFragment$setupDownloadListener$1`
import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment
import quabevio.melvovio.fragments.audio.`VersifiedPlaybackInfoFragment$setupDownloadListener$1`
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.nrp.util.TemplatesDownloadCollector

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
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
     * The arguments are given as (first, third, second). They are stored so that run() with kind 0
     * passes them in the same order to finishDialogWork.
     */
    constructor(first: Ref.BooleanRef, third: AsyncPreference, second: Ref.BooleanRef) : this(first, 0, second, third)

    /**
     * Each kind expects its own types for first, second and third. A mismatch throws
     * ClassCastException only when run.
     */
    override fun run() {
        // Any kind outside 0 to 14 uses the final branch, which expects a BooleanRef, a View and
        // the forceRedraw callback object.
        when (kind) {
            0 -> AsyncPreference.finishDialogWork(first as Ref.BooleanRef, third as AsyncPreference, second as Ref.BooleanRef)
            1 -> AudioRendererEventListener.EventDispatcher.d(first as AudioRendererEventListener.EventDispatcher, second as Format, third as DecoderReuseEvaluation)
            2 -> DefaultSpecialEffectsController.c(first as List<*>, second as SpecialEffectsController.Operation, third as DefaultSpecialEffectsController)
            3 -> DefaultSpecialEffectsController.i(first as FragmentTransitionImpl, second as View, third as Rect)
            4 -> DownloadProgressListener.dispatchNotification(first as String, second as DownloadProgressListener, third as BaseRecord)
            5 -> DrmSessionEventListener.EventDispatcher.e(first as DrmSessionEventListener.EventDispatcher, second as DrmSessionEventListener, third as Exception)
            6 -> `EbookPlaybackInfoFragment$setupDownloadListener$1`.runNotificationOnUi(first as String, second as BaseRecord, third as EbookPlaybackInfoFragment)
            7 -> EnhancedIntentService.a(first as EnhancedIntentService, second as Intent, third as TaskCompletionSource<*>)
            // second and third must both be LibraryProduct instances.
            8 -> ForceVertDialog.showIfEnabled(first as Activity, second as LibraryProduct, third as LibraryProduct)
            9 -> MediaSourceEventListener.EventDispatcher.e(first as MediaSourceEventListener.EventDispatcher, second as MediaSourceEventListener, third as MediaLoadData)
            10 -> TemplatesDownloadCollector.dispatchHandleNotification(first as BaseRecord, second as String, third as TemplatesDownloadCollector)
            11 -> Util.d(first as ListenableFuture<*>, second as SettableFuture<*>, third as AsyncFunction<*, *>)
            // third is passed on without a cast, so any object is accepted for it.
            12 -> Util.b(first as SettableFuture<*>, second as Runnable, third)
            13 -> `VersifiedPlaybackInfoFragment$setupDownloadListener$1`.handleDownloadNotification(first as String, second as BaseRecord, third as VersifiedPlaybackInfoFragment)
            14 -> VideoRendererEventListener.EventDispatcher.i(first as VideoRendererEventListener.EventDispatcher, second as Format, third as DecoderReuseEvaluation)
            else -> `WindowCapture_androidKt$forceRedraw$1$2`.a(first as Ref.BooleanRef, second as View, third as `WindowCapture_androidKt$forceRedraw$1$2`)
        }
    }
}
