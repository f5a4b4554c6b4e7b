/*
 * Queues one of twenty-five single-argument calls as a Runnable. The constructor stores a target
 * and a selector, and run() casts target to the type the chosen call needs, then makes the call.
 * App classes are called directly. Library members are reached through this file's own private
 * callPrivate, which finds the first declared method with the given name by reflection. It invokes
 * that method either on target as receiver or statically with target as the only argument.
 */
package unnamed

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback

import quabevio.melvovio.activities.OTFragmentDialog
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.epub.textselection.TextSelectionQuickAction
import quabevio.melvovio.fragments.audio.PlaybackDailyReadingController
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment
import quabevio.melvovio.fragments.audio.VersifiedPlaybackInfoFragment
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.store.adapters.StoreHomePagerAdapter
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.fragments.PromotionFragment
import quabevio.melvovio.store.fragments.StoreRecommendedFragment
import quabevio.melvovio.store.views.ProductListView
import quabevio.melvovio.store.web.nxtStoreWebDownload

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.material.search.SearchBar

import kotlin.jvm.internal.Ref

/** Runnable that invokes the action selected by [kind] with [target] as its argument. */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {
    /**
     * If target has the wrong type for kind, ClassCastException is thrown here, on whichever
     * thread runs the Runnable.
     */
    override fun run() {
        // Kinds above 23 and all negative kinds go to the else branch.
        when (kind) {
            // Static helper that takes the dialog as an argument.
            0 -> OTFragmentDialog.applyPopupBackground(target as OTFragmentDialog)
            1 -> (target as OTFragmentPopup).applyPopupTheme()
            2 -> (target as PlaybackDailyReadingController).showNotDownloadedError()
            3 -> (target as PlaybackFooterFragment).hidePopupCard()
            // Static member: the receiver is null and target is the only argument.
            4 -> callPrivate("androidx.lifecycle.ProcessLifecycleOwner", "delayedPauseRunnable\$lambda\$0", null, target as ProcessLifecycleOwner)
            // When the view has no adapter, nothing happens.
            5 -> (target as ProductListView).mAdapter?.notifyDataSetChanged()
            // A fragment with no activity does nothing. Otherwise a back press is dispatched
            // through the activity's dispatcher.
            6 -> (target as PromotionFragment).activity?.onBackPressedDispatcher?.onBackPressed()
            // Runs the stored Runnable right here, on the current thread, rather than posting it.
            7 -> (target as ReadingPlanInfoFragment).mSaveTitle.run()
            // target is passed uncast, so no type check happens before the reflective call.
            8 -> callPrivate("androidx.compose.material.ripple.RippleHostView", "setRippleState\$lambda\$2", null, target)
            // Here target is the receiver, and the member is invoked with no arguments.
            9 -> callPrivate("com.google.android.material.search.SearchBar", "lambda\$startOnLoadAnimation\$1", target as SearchBar)
            10 -> callPrivate("com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView", "lambda\$onDetachedFromWindow\$0", target as SphericalGLSurfaceView)
            // Static helper with the adapter as its argument.
            11 -> StoreHomePagerAdapter.advanceToNextPage(target as StoreHomePagerAdapter)
            12 -> StoreListAdapter.claimFreeProduct(target as Product)
            // The adapter is fetched through a static accessor and then refreshed in full.
            13 -> StoreRecommendedFragment.getAdapter(target as StoreRecommendedFragment).notifyDataSetChanged()
            // Instance member invoked with no arguments on the control view.
            14 -> callPrivate("com.google.android.exoplayer2.ui.StyledPlayerControlView", "updateProgress", target as StyledPlayerControlView)
            15 -> callPrivate("androidx.compose.ui.text.input.TextInputServiceAndroid", "sendInputCommand\$lambda\$1", null, target)
            16 -> (target as TextSelectionQuickAction).onLookupClicked()
            17 -> (target as VersifiedPlaybackInfoFragment).hideContinuingToast()
            // The posted value must be a String.
            18 -> WebTextEngineFragment.handlePostedText(target as String)
            // This member and the one in kind 20 are static members of the same class, told apart
            // only by name. Each takes a callback of its own type.
            19 -> callPrivate("androidx.window.area.WindowAreaControllerImpl", "presentContentOnWindowArea\$lambda\$2", null, target as WindowAreaPresentationSessionCallback)
            20 -> callPrivate("androidx.window.area.WindowAreaControllerImpl", "transferActivityToWindowArea\$lambda\$1", null, target as WindowAreaSessionCallback)
            // target is passed uncast.
            21 -> callPrivate("androidx.window.area.WindowAreaControllerImpl\$RearDisplaySessionConsumer", "onSessionFinished\$lambda\$2", null, target)
            22 -> callPrivate("androidx.compose.ui.test.android.WindowCapture_androidKt", "forceRedraw\$lambda\$1\$lambda\$0", null, target as Ref.BooleanRef)
            // The initializer is the receiver, and no arguments are passed.
            23 -> callPrivate("com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer", "lambda\$ensureContextsScheduled\$1", target as WorkInitializer)
            else -> nxtStoreWebDownload.refreshDefinitions(target as nxtStoreWebDownload)
        }
    }
}

/**
 * Runs the library's own member [name] of class [owner]: the library keeps it private (or its class
 * internal), so it is reached by name. A null [target] runs a static member.
 */
private fun callPrivate(owner: String, name: String, target: Any?, vararg args: Any?): Any? =
    Class.forName(owner).declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)
