/*
 * Wraps a Compose bottom bar in a FrameLayout so view-based screens can embed it. The view owns
 * two pieces of Compose state, the selected tab and a route-to-count badge map. StoreBottomBar
 * reads both, so writes from the setters redraw the bar without any manual refresh. Taps from the
 * bar flow out through the stored callback.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import quabevio.melvovio.R
import quabevio.melvovio.store.util.StoreTabs
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The store's bottom tab bar as a view: it hosts StoreBottomBar, keeps the current tab and the tab
 * badges, and reports taps to the tab change callback. A tab's route is its StoreTabs ordinal.
 */
class BottomBarCompose @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    sealed class StoreTab(val route: Int, val icon: Int, val title: Int, val analyticsName: String) {
        object Home : StoreTab(StoreTabs.HOME_TAB.ordinal, R.drawable.ic_store_home, R.string.store_home, "home")
        object Categories : StoreTab(StoreTabs.CATEGORY_TAB.ordinal, R.drawable.ic_store_categories, R.string.store_categories, "categories")
        object Recommended : StoreTab(StoreTabs.RECOMMENDED_TAB.ordinal, R.drawable.ic_store_recommended, R.string.store_recommended, "recommended")
        object Wishlist : StoreTab(StoreTabs.WISHLIST_TAB.ordinal, R.drawable.ic_store_wishlist, R.string.store_wishlist, "wishlist")
        object Account : StoreTab(StoreTabs.ACCOUNT_TAB.ordinal, R.drawable.ic_store_account, R.string.store_account, "account")

        companion object {
            /**
             * Any route that matches none of the five listed tabs falls back to Home rather than
             * failing.
             */
            fun fromRoute(route: Int): StoreTab =
                listOf(Home, Categories, Recommended, Wishlist, Account).firstOrNull { it.route == route } ?: Home
        }
    }

    /**
     * Because this is snapshot state, assigning it recomposes StoreBottomBar.
     */
    private val curTab = mutableStateOf<StoreTab>(StoreTab.Home)
    /**
     * Keys are tab routes and values are badge counts. A route with no entry has no badge.
     */
    private val badgeMap = mutableStateMapOf<Int, Int>()
    private var tabChangeCallback: (StoreTab) -> Unit = {}

    init {
        addView(ComposeView(context).apply {
            setContent {
                QuabeVioTheme {
                    // The lambda reads tabChangeCallback at tap time, so a callback set after init
                    // is still used. Passing the property directly would capture the initial
                    // no-op.
                    StoreBottomBar({ tabChangeCallback(it) }, badgeMap, curTab)
                }
            }
        })
    }

    fun setTabChangeCallback(callback: (StoreTab) -> Unit) {
        tabChangeCallback = callback
    }

    fun setCurTab(route: Int) {
        // This only moves the selection. It does not call the tab change callback.
        curTab.value = StoreTab.fromRoute(route)
    }

    /**
     * Returns Home's route until setCurTab is called.
     */
    fun getCurTabId(): Int = curTab.value.route

    fun setBadgeForId(route: Int, count: Int) {
        badgeMap[route] = count
    }

    fun clearBadgeForId(route: Int) {
        badgeMap.remove(route)
    }
}
