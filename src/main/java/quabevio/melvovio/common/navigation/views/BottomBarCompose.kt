/*
 * Hosts a Compose bottom bar inside a FrameLayout so view-based screens can embed it. Each
 * constructor inflates the same layout and sets ComposeBottomBar as its content, fed by the tab
 * list state and the current-tab flow. A tap only calls tabChangeCallback with true, and the bar
 * reports its bounds into bottomBarPosition. Callers supply tabs through setTabList and mark the
 * selected tab through setCurrentTab.
 */
package quabevio.melvovio.common.navigation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView

import quabevio.melvovio.R
import quabevio.melvovio.common.navigation.models.BottomBarTab
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BottomBarCompose : FrameLayout {

    constructor(context: Context) : super(context) {
        // Inflated with attachToRoot false, so the root is attached only by the explicit addView
        // after its content is set.
        val root = LayoutInflater.from(context).inflate(
            R.layout.bottom_bar_compose_view, this,
            false
        )
        root.findViewById<ComposeView>(R.id.bottom_bar_compose_view)
            .setContent {
                QuabeVioTheme {
                    // collectAsState subscribes to _curTab, so setCurrentTab recomposes the bar;
                    // _tabList is Compose state, so setTabList recomposes it too.
                    ComposeBottomBar(
                        _tabList.value,
                        _curTab.collectAsState().value,
                        { tabChangeCallback(it, true) },
                        this::updateBottomBarPosition
                    )
                }
            }
        addView(root)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val root = LayoutInflater.from(context).inflate(
            R.layout.bottom_bar_compose_view, this,
            false
        )
        root.findViewById<ComposeView>(R.id.bottom_bar_compose_view)
            .setContent {
                QuabeVioTheme {
                    ComposeBottomBar(
                        _tabList.value,
                        _curTab.collectAsState().value,
                        { tabChangeCallback(it, true) },
                        this::updateBottomBarPosition
                    )
                }
            }
        addView(root)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val root = LayoutInflater.from(context).inflate(
            R.layout.bottom_bar_compose_view, this,
            false
        )
        root.findViewById<ComposeView>(R.id.bottom_bar_compose_view)
            .setContent {
                QuabeVioTheme {
                    ComposeBottomBar(
                        _tabList.value,
                        _curTab.collectAsState().value,
                        { tabChangeCallback(it, true) },
                        this::updateBottomBarPosition
                    )
                }
            }
        addView(root)
    }

    /**
     * Defaults to a no-op, so taps before a handler is assigned are ignored. The Boolean is the
     * shouldLog flag, and every constructor's tap lambda passes true.
     */
    var tabChangeCallback: (BottomBarTab, Boolean) -> Unit = { _, _ -> }

    private var _tabList = mutableStateOf(listOf<BottomBarTab>())

    /**
     * Null until setCurrentTab is first called.
     */
    private val _curTab: MutableStateFlow<BottomBarTab?> = MutableStateFlow(null)
    val curTab: StateFlow<BottomBarTab?> = _curTab.asStateFlow()

    /**
     * Holds an empty Rect until the composable reports its bounds.
     */
    private val _bottomBarPosition: MutableStateFlow<Rect> = MutableStateFlow(Rect())
    val bottomBarPosition: StateFlow<Rect> = _bottomBarPosition.asStateFlow()

    private fun updateBottomBarPosition(rectPos: Rect) {
        _bottomBarPosition.value = rectPos
    }

    fun getCurrentTab(): BottomBarTab? {
        return _curTab.value
    }

    fun setCurrentTab(newTab: BottomBarTab) {
        _curTab.value = newTab
    }

    /**
     * Replaces the whole list; because setContent reads _tabList.value, the bar recomposes with
     * the new tabs.
     */
    fun setTabList(newList: List<BottomBarTab>) {
        _tabList.value = newList
    }
}
