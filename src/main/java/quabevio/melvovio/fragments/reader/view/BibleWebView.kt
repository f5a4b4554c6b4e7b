/*
 * A WebView that loads a bundled HTML text engine, with JavaScript and the state model's
 * JavaScript interface enabled, and handles touch for the reader window. On touch down,
 * onTouchEvent records the start position. On touch up, it notifies BibleWebViewRepo of large
 * swipes and either lets the WebView scroll normally or, in paging mode, calls fireAnimation to
 * snap scrollX to a page boundary. CustomGestureListener can call fireAnimation through a lambda,
 * passing the fling flag. ScrollMonitor is told of touch, animation and scroll changes, and each
 * finished snap posts a contentScrolled call to the page.
 */
package quabevio.melvovio.fragments.reader.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.views.textEngine.web.ScrollMonitor

import com.google.common.math.DoubleMath

import java.math.RoundingMode

import kotlin.math.abs

import unnamed.OtString
import unnamed.WebScriptCalls

@SuppressLint("SetJavaScriptEnabled")
class BibleWebView(
        context: Context,
        var readerStateModel: QuabeVioStateModel,
        var webViewSize: IntSize,
        defaultBgColor: Color,
        private val density: Density
) : WebView(context) {

    /**State Values */
    var downXValue = -1f
    var downYValue = -1f
    /**
     * Horizontal scroll offset at touch down; fireAnimation measures the page to snap to from this
     * value.
     */
    var scrollStartX = -1

    val scrollMonitor: ScrollMonitor = ScrollMonitor(this)

    /** Gesture Detector */
    private val customGestureDetector = GestureDetector(context,
            CustomGestureListener(this, { this.readerStateModel }, {fd, dx, isFling -> fireAnimation(fd, dx, isFling)})
    )

    private val dInterpolator = DecelerateInterpolator()

    /**
     * Main-looper handler, so _runJavascriptOnPage can be called from any thread while
     * evaluateJavascript still runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    init {

        this.isFocusable = false
        setBackgroundColor(getBackgroundColor(this.readerStateModel.readerCoreInterface.windowId, defaultBgColor).toNativeColor())

        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = false
        this.settings.loadWithOverviewMode = false
        this.settings.builtInZoomControls = false
        this.settings.useWideViewPort = false
        this.settings.displayZoomControls = false
        this.settings.allowFileAccess = true
        this.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        this.settings.allowFileAccessFromFileURLs = true
        this.settings.allowUniversalAccessFromFileURLs = true

        webViewClient = HttpCallBackClient()
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        overScrollMode = View.OVER_SCROLL_NEVER

        //Loading URL
        addJavascriptInterface(this.readerStateModel.readerJSInterface, "JavaScriptInterface")
        // The interface is added before loadUrl so the engine page can reach it as
        // "JavaScriptInterface" once loaded.
        loadUrl("file:///android_asset/bundled/engine/webTextView.html")
    }

    /**
     * Does nothing unless paging. Example: width 1000, one column, scrollStartX 2000, drag from x
     * 800 to 300 gives finalPosition 2500 and tempVal 2, so the target is 3 times 1000, or 3000.
     * In two-column mode the seek width is 500, tempVal is 4, and the target is 6 times 500, also
     * 3000.
     */
    private fun fireAnimation(downXValue: Float, x: Float, isFling: Boolean) {

        if (!readerStateModel.isPaging) {
            return
        }

        var iSeekWidth = webViewSize.width
        val roundingDiff: Int

        // The 20dp margin is taken off the view width before it is compared with the 680dp
        // two-column threshold.
        val displayWidth = getWidth() - with(density) { 20.dp.toPx() }
        val maxWidthPx = with(density) { 680.dp.toPx() }

        if (displayWidth > maxWidthPx) {
            // Two columns: each column is half the view width and a page turn moves two columns
            iSeekWidth /= 2
            roundingDiff = 2
        } else {
            roundingDiff = 1
        }
        val xValue = scrollStartX.toDouble()
        // Page index of the starting offset, rounded half up.
        val tempVal = DoubleMath.roundToInt(xValue / iSeekWidth, RoundingMode.HALF_UP)
        val finalPosition = scrollStartX - (x - downXValue)
        // Without a fling or a long enough drag, snap back to where the touch started
        var tempCorr = scrollStartX
        if (isFling || abs(x - downXValue) > width / 3) {
            if (scrollStartX < finalPosition) {
                tempCorr = tempVal + roundingDiff
                tempCorr *= iSeekWidth
            } else if (scrollStartX > finalPosition) {
                tempCorr = tempVal - roundingDiff
                tempCorr *= iSeekWidth
            }
        }

        // Animates from the current scrollX rather than scrollStartX, so a snap continues from
        // wherever the drag left the view.
        val animator = ObjectAnimator.ofInt(this@BibleWebView, "scrollX", scrollX, tempCorr)
        animator.interpolator = dInterpolator
        animator.duration = 250
        animator.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animator: android.animation.Animator) {
                // The scroll monitor is told a programmatic animation is running, so it can tell
                // it apart from user scrolling.
                scrollMonitor.setmAnimationState(true)
            }

            override fun onAnimationEnd(animator: android.animation.Animator) {
                scrollMonitor.setmAnimationState(false)
                // Linked windows are notified first, then the page is told its content scrolled.
                BibleWebViewRepo.onWindowLinkScroll(readerStateModel.readerCoreInterface.windowId.toInt())
                _runJavascriptOnPage(WebScriptCalls.buildCall(OtString.joinVarargs(".", "BiblePlus", "TextView", "Scrolling", "contentScrolled"), "").value)
            }

            override fun onAnimationCancel(animator: android.animation.Animator) {}
            override fun onAnimationRepeat(animator: android.animation.Animator) {}
        })
        animator.start()
    }

    private fun handleSwipeX(downX: Float, upX: Float?) {
        // A null up position is ignored. Linked windows are only notified when the swipe covers
        // more than half the view width.
        if (upX == null) return

        val deltaX = downX - upX
        if (abs(deltaX) > width / 2.0f) {
            BibleWebViewRepo.onWindowLinkScroll(readerStateModel.readerCoreInterface.windowId.toInt())
        }
    }

    private fun handleSwipeY(downY: Float, upY: Float?) {
        if (upY == null) return

        val deltaY = downY - upY
        // In scroll mode, a vertical move of more than 40 pixels counts as a swipe.
        if (abs(deltaY) > 40)
        {
            BibleWebViewRepo.onWindowLinkScroll(readerStateModel.readerCoreInterface.windowId.toInt())
        }
    }

    fun _runJavascriptOnPage(jsCommand: String?) {
        // A null command is skipped, and the script's result is discarded.
        if (jsCommand != null) {
            mHandler.post {
                evaluateJavascript(jsCommand) { }
            }
        }
    }

    fun atPage(x: Int): Boolean {
        // True when x is an exact multiple of the width; with width 1000, x 3000 gives true. With
        // width 0 the remainder is NaN, so the result is false.
        return x.toFloat() % width == 0f
    }

    /** Override on scroll callback */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        scrollMonitor.scrolling()
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /** Tracks touch down and up to handle swipes and page snapping. */
    override fun onTouchEvent(e: MotionEvent?): Boolean {

        // ACTION_DOWN does not return here; it falls through to the gesture detector and super
        // below.
        if (e?.action == MotionEvent.ACTION_DOWN) {
            scrollStartX = scrollX
            downXValue = e.x
            downYValue = e.y
            scrollMonitor.setTouchState(true)
        } else if (e?.action == MotionEvent.ACTION_UP) {
            scrollMonitor.setTouchState(false)
            // ACTION_UP reaches the detector only here, because every path in this branch returns.
            val gestureDetector = customGestureDetector.onTouchEvent(e)

            if (readerStateModel.isPaging)
                handleSwipeX(downXValue, e.x)
            else
                handleSwipeY(downYValue, e.y)

            /** When paging and the gesture detector did not handle the touch, snap to a page. */
            if (!readerStateModel.isPaging && !gestureDetector)
                // In scroll mode, an unconsumed touch up gets the normal WebView handling.
                return super.onTouchEvent(e)
            else if (!gestureDetector) {
                // In paging mode, an unconsumed touch up snaps to a page, and super still receives
                // the event, but false is returned.
                fireAnimation(downXValue, e.x, false)
                super.onTouchEvent(e)
                return gestureDetector
            } else
                return gestureDetector
        }

        // Move and other events feed the gesture detector, then the normal WebView handling.
        if (e != null) {
            customGestureDetector.onTouchEvent(e)
        }
        return super.onTouchEvent(e)
    }

    fun passToSuper(e: MotionEvent) {
        // Skips this class's touch override.
        super.onTouchEvent(e)
    }

    fun reset() {
        // Reloading the engine page drops all content and script state on the page.
        loadUrl("file:///android_asset/bundled/engine/webTextView.html")
    }


}
