/*
 * Singleton that runs the split-window bottom tab bar. It installs four fixed tabs on a compose
 * bar view, keeps a pager on the selected tab and stores that selection in default shared
 * preferences. It resizes the bar between zero and 60dp: it animates on toolbar and split
 * open/close events from the event bus and snaps on setup. Until setBottomBarView has run, the
 * height methods return early. Every tab selection goes through setTabByEnum, which moves the
 * pager, selects the bar tab, posts a tab-changed event and can log analytics.
 */
package quabevio.melvovio.splitWindow.bottomBar

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper

import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.DraggerPosition
import quabevio.melvovio.UXControl.events.CloseSplitEvent
import quabevio.melvovio.UXControl.events.OpenSplitEvent
import quabevio.melvovio.UXControl.events.ToolbarStateChange
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.common.navigation.interfaces.IBottomBarHandler
import quabevio.melvovio.common.navigation.interfaces.ITabEnum
import quabevio.melvovio.common.navigation.models.BottomBarTab
import quabevio.melvovio.common.navigation.views.BottomBarCompose
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.splitWindow.bottomBar.events.SplitWindowBottomBarTabChanged
import quabevio.melvovio.store.web.nxtNoSwipePager
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.greenrobot.eventbus.Subscribe

object SplitWindowBottomBarController: IBottomBarHandler {
    object constants {
        /**
         * saveCurrentTab writes the selected tab's position as an Int under this key, and
         * reloadCurrentTab reads it back.
         */
        val BOTTOM_BAR_PREFERENCE_KEY: String = "BOTTOM_BAR_SELECTION"
        /**
         * mapOf keeps insertion order, so this order is the order of tabs handed to setTabList.
         * The icons are lambdas, so the theme is read only when they are called. The last string
         * is the analytics name.
         */
        val tabList: Map<SplitWindowTabsEnum, BottomBarTab> = mapOf(
                SplitWindowTabsEnum.RESOURCE_GUIDE to BottomBarTab(
                        R.string.split_tab_rg_text,
                        {QuabeVioTheme.icons.otResourceGuideTab},
                        SplitWindowTabsEnum.RESOURCE_GUIDE,
                        "resource_guide"),
                SplitWindowTabsEnum.PARALLEL to BottomBarTab(
                        R.string.split_tab_parallel_text,
                        {QuabeVioTheme.icons.otParallelTab},
                        SplitWindowTabsEnum.PARALLEL,
                        "parallel"),
                SplitWindowTabsEnum.NOTES to BottomBarTab(
                        R.string.split_tab_notes_text,
                        {QuabeVioTheme.icons.otNotesTab},
                        SplitWindowTabsEnum.NOTES,
                        "notes"),
                SplitWindowTabsEnum.LOOKUP to BottomBarTab(
                        R.string.split_tab_lookup_text,
                        {QuabeVioTheme.icons.otLookupTab},
                        SplitWindowTabsEnum.LOOKUP,
                        "lookup")
        )
    }

    private var mBottomBarView: BottomBarCompose? = null
    private var mViewPager: nxtNoSwipePager? = null
    /**
     * Holds a flow of null until setBottomBarView replaces it with the bar's own curTab flow. A
     * reference taken before that keeps the old flow.
     */
    var currentTab: StateFlow<BottomBarTab?> = MutableStateFlow<BottomBarTab?>(null)


    /**
     * This is the target state. It is set as soon as an animation starts, not when the animation
     * ends.
     */
    var isVisible: Boolean = true
        private set

    init {
        // The object registers the first time it is accessed. Events posted before that access are
        // not delivered here.
        UXEventBus.getDefault().register(this)
        isVisible = true
    }

    @Subscribe
    fun onEvent(event: ToolbarStateChange) {
        // Posting to the main looper keeps the layout change on the UI thread, whatever thread
        // delivered the event.
        Handler(Looper.getMainLooper()).post { updateBottomBarOnMainThread() }
    }

    @Subscribe
    fun onEvent(event: OpenSplitEvent) {
        animateBottomBarState()
        // Falls back to "unknown" when no bar is attached or the bar has no current tab.
        val tabName = mBottomBarView?.getCurrentTab()?.analyticsName ?: "unknown"
        logOpenEvent(tabName, "toggle_button")
    }

    @Subscribe
    fun onEvent(event: CloseSplitEvent) {
        animateBottomBarState()
    }

    private fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // This runs on every animation frame and writes the animated pixel height. The !! relies
        // on the bar still being set.
        val layoutParams = mBottomBarView!!.layoutParams
        layoutParams.height = valueAnimator.animatedValue as Int
        mBottomBarView!!.requestLayout()
    }


    private fun updateBottomBarOnMainThread() {
        val activity: QuabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        // Leaves the bar alone while the toolbar is locked or the dragger is fullscreen.
        if (MainToolbarRepo.GetDeprecatedToolbarLocked(activity) || DraggerPosition.getInstance()
                        .isFullscreen()) {
            return
        }
        animateBottomBarState()
    }

    private fun logOpenEvent(tab: String, source: String) {
        AnalyticsDelegate.logEvent(
            "study_center",
            "open",
            AnalyticsParam("tab", tab), AnalyticsParam("source", source)
        )
    }

    fun animateBottomBarState() {
        if (mBottomBarView == null) return
        // The bar is shown only when the toolbar is visible and the split window is open.
        val desiredActiveState = MainToolbarRepo.GetDeprecatedToolbarVisibility(QuabeVioApplication.getInstance()) && SplitWindowControl.getInstance().isOpen
        // Animates only on a change. For example, hidden going to shown runs from 0 to 60dp in
        // pixels over 300 ms.
        if (isVisible != desiredActiveState) {
            val startValue = (if (desiredActiveState) 0 else
                UIUtils.convertDpToPixels(60f)
                    .toInt())
            val endValue = (if (desiredActiveState) UIUtils.convertDpToPixels(60f)
                    .toInt() else 0)
            val anim = ValueAnimator
                    .ofInt(startValue, endValue)
                    .setDuration(300)
            val animatorSet = AnimatorSet()
            anim.addUpdateListener { onAnimationUpdate(it) }
            animatorSet.playTogether(anim)
            animatorSet.start()
            // Updating this at once means another event during the animation sees no change and
            // does not start a second animation.
            isVisible = desiredActiveState
        }
    }

    override fun onTabChanged(newTab: BottomBarTab, shouldLog: Boolean) {
        // Selection callback from the bar, logged with source "switch_tab".
        setTabByEnum(newTab.index, "switch_tab", shouldLog)
    }

    fun reloadCurrentTab() {
        val preferences =  PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity())
        // Reads the stored Int, or the RESOURCE_GUIDE ordinal when none is saved, maps it to a tab
        // and selects it without logging.
        setTabByEnum(
            SplitWindowTabsEnum.getTabFromPosition(preferences.getInt(constants.BOTTOM_BAR_PREFERENCE_KEY, SplitWindowTabsEnum.RESOURCE_GUIDE.ordinal)),
            shouldLog = false)
    }

    fun saveCurrentTab() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity())
        val editor = preferences.edit()
        // Falls back to RESOURCE_GUIDE's position when no bar or tab is available.
        editor.putInt(constants.BOTTOM_BAR_PREFERENCE_KEY, mBottomBarView?.getCurrentTab()?.index?.position ?: SplitWindowTabsEnum.RESOURCE_GUIDE.position)
        editor.apply()
    }

    fun setBottomBarView(newBottomBar: BottomBarCompose) {
        // Tabs and the callback are set before mBottomBarView is assigned. reloadCurrentTab comes
        // after the assignment so that its setCurrentTab reaches this bar.
        newBottomBar.setTabList(constants.tabList.values.toList())
        newBottomBar.tabChangeCallback = this::onTabChanged
        mBottomBarView = newBottomBar
        currentTab = newBottomBar.curTab
        reloadCurrentTab()
        // Snaps the height without animating and sets isVisible for the check below.
        updateState()

        // The startup open is logged only when the bar ends up visible.
        if (isVisible) {
            val tabName = mBottomBarView?.getCurrentTab()?.analyticsName ?: "unknown"
            logOpenEvent(tabName, "startup")
        }
    }

    fun setTabByEnum(tabEnumEntry: ITabEnum, source: String = "other_user_action", shouldLog: Boolean = true) {
        // Does nothing if no pager is set. The position indexes the pager pages.
        mViewPager?.setCurrentItem(tabEnumEntry.position)
        // An enum with no entry in tabList leaves the bar unchanged, but the event below is still
        // posted.
        constants.tabList[tabEnumEntry]?.let { mBottomBarView?.setCurrentTab(it) }
        UXEventBus.getDefault().post(SplitWindowBottomBarTabChanged(tabEnumEntry))

        if (shouldLog) {
            val tabName = constants.tabList[tabEnumEntry]?.analyticsName ?: "unknown"
            logOpenEvent(tabName, source)
        }
    }

    fun setViewPager(newPager: nxtNoSwipePager) {
        mViewPager = newPager
    }

    fun updateState() {
        if (mBottomBarView == null) return

        // The toolbar is either in a visible or invisible state (instantly visible/invisible in this toolbar handler).
        val isBarVisible = MainToolbarRepo.GetDeprecatedToolbarVisibility(QuabeVioApplication.getInstance()) && SplitWindowControl.getInstance().isOpen

        // Sets the height straight away with no animation, either 60dp in pixels or 0.
        mBottomBarView!!.layoutParams.height = if (isBarVisible) UIUtils.convertDpToPixels(60f)
                    .toInt() else 0
        isVisible = isBarVisible
    }

    fun updateTheme() {
        // Redraws the bar so it picks up the current theme.
        mBottomBarView?.invalidate()
    }
}
