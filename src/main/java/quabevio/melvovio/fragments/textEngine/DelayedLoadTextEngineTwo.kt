/*
 * Runs work aimed at the second text engine window only once that window's fragment is available,
 * then performs it on the main thread. Each entry point launches a coroutine on Dispatchers.IO and
 * polls FragmentStackManager every 500 ms. Once the awaited condition holds, it switches to
 * Dispatchers.Main to call into the fragment or post an event.
 */
package quabevio.melvovio.fragments.textEngine

import android.content.Context
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.ShowStudyBibleTutorialEvent
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.split.ParallelHolder
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowTabsEnum
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.util.DisplayMapping
import quabevio.melvovio.util.FragmentStackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LibraryProduct
import unnamed.ReadingLocation
import quabevio.melvovio.util.FragmentData

/**
 * The private constructor prevents instances, so callers use only the companion functions.
 */
class DelayedLoadTextEngineTwo private constructor() {
    companion object {
        /**
         * _winType arrives as a Long and is narrowed with toInt() when it is passed to the
         * fragment.
         */
        fun openDocumentInWindow(_doc: LibraryProduct, _winType: Long, _loc: ReadingLocation) {
            MainScope().launch(Dispatchers.IO) {
                // Wait until the second text engine window has been created
                while (FragmentStackManager.Instance().textEngine2Fragment == null) {
                    try {
                        // Thread.sleep blocks the IO worker thread for each 500 ms interval rather
                        // than suspending the coroutine.
                        Thread.sleep(500)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                // The fragment call runs on the main thread, and the cast throws if the stored
                // fragment is not a WebTextEngineFragment.
                withContext(Dispatchers.Main) {
                    (FragmentStackManager.Instance().textEngine2Fragment as WebTextEngineFragment)
                        .OpenDocumentInWindow(_doc, _winType.toInt(), _loc)
                }
            }
        }

        fun forceParseFragmentInWindow(_data: FragmentData) {
            MainScope().launch(Dispatchers.IO) {
                while (FragmentStackManager.Instance().textEngine2Fragment == null) {
                    try {
                        Thread.sleep(500)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                withContext(Dispatchers.Main) {
                    (FragmentStackManager.Instance().textEngine2Fragment as WebTextEngineFragment)
                        .ForceParseFragementInWindow(_data)
                }
            }
        }

        fun libraryOpenDocumentInParallel(context: Context, doc: LibraryProduct) {
            // The secondary window is requested before the polling coroutine starts, so the loop
            // below waits for the fragment it produces.
            DisplayMapping.Instance().openSecondaryWindow()

            MainScope().launch(Dispatchers.IO) {
                while (FragmentStackManager.Instance().textEngine2Fragment == null) {
                    try {
                        Thread.sleep(500)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                withContext(Dispatchers.Main) {
                    // After the product opens in window 2, the parallel tab is selected and the
                    // library is told to close, in that order.
                    LibraryUtil.openProduct(context, 2, doc.GetObjectId())
                    SplitWindowBottomBarController.setTabByEnum(SplitWindowTabsEnum.PARALLEL)

                    UXEventBus.getDefault().post(ParallelHolder.CloseLibraryEvent())
                }
            }
        }

        fun libraryDelayedStudyBibleTutorialEventPost(studyBibleTutorialEvent: ShowStudyBibleTutorialEvent) {
            MainScope().launch(Dispatchers.IO) {
                // Wait until the second text engine exists and has finished its first load
                var waitForReady = FragmentStackManager.Instance().getTextEngineFragment(2)?.mFirstLoad
                // A null value means the fragment is absent, and true means its first load is
                // still running. The loop exits only on false.
                while (waitForReady == null || waitForReady) {
                    try {
                        Thread.sleep(500)
                        // The flag is re-read inside the try block, so each pass checks a fresh
                        // value.
                        waitForReady = FragmentStackManager.Instance().getTextEngineFragment(2)?.mFirstLoad
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                withContext(Dispatchers.Main) {
                    // The safe call skips the post when getDefault() returns null.
                    LibraryEventBus.getDefault()?.post(studyBibleTutorialEvent)
                }
            }
        }
    }
}
