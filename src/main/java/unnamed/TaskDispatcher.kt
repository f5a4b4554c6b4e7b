package unnamed

import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.test.android.WindowCapture_androidKt
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.window.area.WindowAreaControllerImpl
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
     * The kind chosen at construction decides how target is cast. A target of the wrong type
     * throws ClassCastException when run, not when constructed.
     */
    override fun run() {
        // Any kind outside 0 to 23 falls to the last branch, which needs an nxtStoreWebDownload
        // target.
        when (kind) {
            0 -> OTFragmentDialog.applyPopupBackground(target as OTFragmentDialog)
            1 -> OTFragmentPopup.applyPopupTheme(target as OTFragmentPopup)
            2 -> PlaybackDailyReadingController.showNotDownloadedError(target as PlaybackDailyReadingController)
            3 -> (target as PlaybackFooterFragment).hidePopupCard()
            4 -> ProcessLifecycleOwner.a(target as ProcessLifecycleOwner)
            5 -> ProductListView.refreshAdapter(target as ProductListView)
            6 -> PromotionFragment.requestBack(target as PromotionFragment)
            7 -> ReadingPlanInfoFragment.saveTitle(target as ReadingPlanInfoFragment)
            8 -> RippleHostView.a(target as RippleHostView)
            9 -> SearchBar.b(target as SearchBar)
            10 -> SphericalGLSurfaceView.a(target as SphericalGLSurfaceView)
            11 -> StoreHomePagerAdapter.advanceToNextPage(target as StoreHomePagerAdapter)
            // Here target is a Product, not the adapter.
            12 -> StoreListAdapter.cancelProductDownload(target as Product)
            13 -> StoreRecommendedFragment.notifyAdapterChanged(target as StoreRecommendedFragment)
            14 -> StyledPlayerControlView.a(target as StyledPlayerControlView)
            15 -> TextInputServiceAndroid.a(target as TextInputServiceAndroid)
            16 -> TextSelectionQuickAction.triggerLookup(target as TextSelectionQuickAction)
            17 -> VersifiedPlaybackInfoFragment.hideContinuingToast(target as VersifiedPlaybackInfoFragment)
            // Here target is a String, handed straight to the fragment's static handler.
            18 -> WebTextEngineFragment.handlePostedText(target as String)
            19 -> WindowAreaControllerImpl.b(target as WindowAreaPresentationSessionCallback)
            20 -> WindowAreaControllerImpl.a(target as WindowAreaSessionCallback)
            21 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b(target as WindowAreaControllerImpl.RearDisplaySessionConsumer)
            // Here target is a Ref.BooleanRef, the shared flag the capture code reads or writes.
            22 -> WindowCapture_androidKt.c(target as Ref.BooleanRef)
            23 -> WorkInitializer.b(target as WorkInitializer)
            else -> nxtStoreWebDownload.handlePostedRun(target as nxtStoreWebDownload)
        }
    }
}
