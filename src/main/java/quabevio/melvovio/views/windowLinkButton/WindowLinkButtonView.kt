/*
 * Shows and changes whether the main reader window is linked to the window of the current split
 * tab, which is parallel (2) or resource guide (7). Taps cycle the state UNLINKED → LINKED →
 * LOCKED → LINKED, and a swipe in a side window drops LINKED back to UNLINKED. Event handlers on
 * ReadingModeBus and UXEventBus recompute windowId and state and fade the button in or out through
 * animate(). The link itself is an AppSession boolean setting, while lock flags, tutorial-shown
 * flags and per-window visibility toggles live in a private SharedPreferences file. initButton()
 * must run before any handler fires, because it creates the imageView that updateIcon() writes to.
 */
package quabevio.melvovio.views.windowLinkButton

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import quabevio.melvovio.R.attr
import quabevio.melvovio.R.drawable
import quabevio.melvovio.R.string
import quabevio.melvovio.UXControl.events.CloseSplitEvent
import quabevio.melvovio.UXControl.events.OpenSplitEvent
import quabevio.melvovio.UXControl.events.TextEngineClickEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowTabsEnum
import quabevio.melvovio.splitWindow.bottomBar.events.SplitWindowBottomBarTabChanged
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.events.ReadingModeBus
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otReader.webTextView.otWebTextViewManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import unnamed.AppSession

/**
 * Button that lets the user see and change whether the main reader window
 * and the parallel or resource guide window are linked/synced.
 */
class WindowLinkButton : FrameLayout {
    
    // true after initButton() has run
    private var ranInit: Boolean = false
    
    // The current window link button state
    internal var state = State.UNLINKED
    
    // The window ID of the current tab (1 = main, 2 = parallel, 7 = resource guide)
    internal var windowId = 1
    
    // animator set
    private var set: AnimatorSet = AnimatorSet()
    
    /**
     * Receives the hint text before a tutorial dimmer is shown and whenever it is dismissed; set
     * on every initButton() call, and the null-safe calls skip hints until then.
     */
    private var windowLinkHint: IWindowLinkHint? = null
    
    /**
     * The main link icon
     */
    private lateinit var imageView: ImageView
    
    /**
     * None of the constructors builds the icon child or subscribes to events; initButton() does
     * both.
     */
    constructor (context: Context) : super(context)
    
    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )
    
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
    
    /**
     * Reading-mode (theme) changes swap both the icon and the themed background; initButton() also
     * calls this directly once to set the initial look.
     */
    @Subscribe
    fun onEvent(event: ReadingModeEvent) {
        updateIcon()
        updateBackgroundColor()
    }
    
    /**
     * Switching tabs changes which window the button speaks for, so the stored link and lock state
     * must be re-read for the new windowId.
     */
    @Subscribe
    fun onEvent(event: SplitWindowBottomBarTabChanged) {
        // Example: PARALLEL gives 2 and RESOURCE_GUIDE gives 7; any other tab gives 1, for which
        // updateLockStateAndAnimate() always picks UNLINKED.
        when (event.tabPosition) {
            SplitWindowTabsEnum.PARALLEL -> {
                windowId = 2
            }
            
            SplitWindowTabsEnum.RESOURCE_GUIDE -> {
                windowId = 7
            }
            
            else -> {
                windowId = 1
            }
        }
        
        // The stored state is read asynchronously, so state and visibility change a moment after
        // windowId does.
        updateLockStateAndAnimate()
    }
    
    /**
     * Reacts to a document loading into a window; the button only appears when linking is
     * meaningful, that is, when both sides have verse data.
     */
    @Subscribe
    fun onEvent(event: WebTextEngineFragment.TextEngineDocumentSet) {
        // For a side window, the button fades in only if the split is open, its text engine is
        // visible, the main document is versified, and the window is not locked while the bottom
        // bar is hidden.
        if (event.windowId == 2 || event.windowId == 7) {
            if (event.hasVerseData) {
                val isSplitOpen = SplitWindowControl.getInstance().isOpen
                val isTextEngineVisible =
                    (context as QuabeVioMainActivity).splitFragment.textEngineVisible()
                val isParallelLocked =
                    (SplitWindowBottomBarController.isVisible.not() && event.windowId == 2 && isParallelLocked())
                
                val isResourceGuideLocked =
                    (SplitWindowBottomBarController.isVisible.not() && event.windowId == 7 && isResourceGuideLocked())
                
                val mainHasVerseData = mainIsVersified()
                
                if (isSplitOpen
                    && isTextEngineVisible
                    && !isParallelLocked
                    && !isResourceGuideLocked
                    && mainHasVerseData
                ) {
                    // Posting to the main looper runs animate() on the UI thread as a later
                    // message, since views and animators need that thread.
                    Handler(Looper.getMainLooper()).post {
                        animate(true)
                    }
                }
            }
        }
        
        // For the main window, the button's visibility follows whether the newly set main document
        // has verse data.
        if (event.windowId == 1) {
            val isTextEngineVisible = (context as QuabeVioMainActivity).splitFragment.textEngineVisible()
            val hideMainWindow = ((SplitWindowBottomBarController.isVisible.not() &&
                                   event.windowId == 2 && isParallelLocked()
                                  ) ||
                                  (SplitWindowBottomBarController.isVisible.not() &&
                                   event.windowId == 7 &&
                                   isResourceGuideLocked()
                                  )
                                  )
            
            val isSplitOpen = SplitWindowControl.getInstance().isOpen
            
            val showButton: Boolean = isSplitOpen && isTextEngineVisible && !hideMainWindow
            
            // Example: the split is open and the engine is visible, but the main document has no
            // verses, so animate(false) hides the button.
            Handler(Looper.getMainLooper()).post(
                Runnable {
                    animate(showButton && event.hasVerseData)
                    return@Runnable
                }
            )
        }
    }
    
    /**
     * A side window closing hides the button only once the split's text engine is no longer
     * visible.
     */
    @Subscribe
    fun onEvent(event: WebTextEngineFragment.TextEngineFinishing) {
        if (event.windowId == 2 || event.windowId == 7) {
            if ((context as QuabeVioMainActivity).splitFragment.textEngineVisible().not()) {
                animate(false)
            }
        }
    }
    
    /**
     * Opening the split shows the button only if the split fragment exists and its text engine is
     * visible; animate() can still refuse.
     */
    @Subscribe
    fun onEvent(event: OpenSplitEvent) {
        val activity = context as QuabeVioMainActivity
        if (activity.splitFragment != null) {
            animate(activity.splitFragment.textEngineVisible())
        }
    }
    
    @Subscribe
    fun onEvent(event: CloseSplitEvent) {
        animate(false)
    }
    
    /**
     * Only a LOCKED button reacts to taps in the text: with the bottom bar hidden it fades out,
     * with the bar shown it fades in. LINKED and UNLINKED ignore this event.
     */
    @Subscribe
    fun onEvent(event: TextEngineClickEvent) {
        val activity = (context as QuabeVioMainActivity)
        if (activity.splitFragment.textEngineVisible() &&
            !SplitWindowBottomBarController.isVisible &&
            state == State.LOCKED
        ) {
            animate(false)
        } else if (
            activity.splitFragment.textEngineVisible() &&
            SplitWindowBottomBarController.isVisible &&
            state == State.LOCKED
        ) {
            animate(true)
        }
    }
    
    /**
     * Vertical swipes in a side window break a soft link; handleScroll() leaves LOCKED untouched.
     */
    @Subscribe
    fun onEvent(event: AbstractTextEngineWebView.SwipeY) {
        if (event.windowId == 2 || event.windowId == 7) {
            handleScroll()
        }
    }
    
    /**
     * Horizontal swipes break a soft link the same way as vertical ones.
     */
    @Subscribe
    fun onEvent(event: AbstractTextEngineWebView.SwipeX) {
        if (event.windowId == 2 || event.windowId == 7) {
            handleScroll()
        }
    }
    
    /**
     * Visibility toggles are per window, so a toggle for a window other than the current tab is
     * ignored.
     */
    @Subscribe
    fun onEvent(event: VisibilitySettingChanged) {
        if (windowId != event.windowId) {
            return
        }
        
        animate(event.visible)
    }
    
    /**
     * Fades the button to its state alpha or to zero. A running fade is cancelled first, so its
     * onAnimationCancel snaps it to its own end state before the new checks read visibility.
     */
    internal fun animate(visible: Boolean) {
        if (set.isRunning) {
            set.cancel()
        }
        
        /**
         * If the button is already in the target state or has to stay hidden, cancel out early
         */
        if (visibility == GONE && !visible) {
            // The early returns skip fades that change nothing, and they keep the button hidden
            // when LOCKED with the bottom bar hidden or when the user turned it off for the
            // current window.
            return
        } else if (visibility == VISIBLE && visible) {
            return
        } else if (visible && state == State.LOCKED && SplitWindowBottomBarController.isVisible.not()) {
            return
        } else if (windowId == 2 && visible && getParallelButtonVisible(
                context
            ).not()
        ) {
            return
        } else if (windowId == 7 && visible && getResourceGuideButtonVisible(
                context
            ).not()
        ) {
            return
        }
        
        // Example: showing while LINKED runs alpha 0 → 0.75, and hiding while LOCKED runs 1 → 0. A
        // hide starts from the state alpha, not from the current alpha.
        val animator = ValueAnimator.ofFloat(
            if (visible) 0f else getStateAlpha(),
            if (visible) getStateAlpha() else 0f
        )
        
        animator.apply {
            // The duration is 300 ms, and each frame copies the animated value into the view's own
            // alpha.
            duration = 300
            addUpdateListener { this@WindowLinkButton.alpha = it.animatedValue as Float }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // Becoming VISIBLE at alpha 0 before the first frame keeps the button from
                // flashing at its old alpha.
                override fun onAnimationStart(animation: Animator) {
                    if (visible) {
                        this@WindowLinkButton.visibility = VISIBLE
                        this@WindowLinkButton.alpha = 0f
                        updateIcon()
                    }
                }
                
                // GONE is set only after the fade reaches zero, so the button stays on screen
                // while it fades out and then leaves layout and touch handling.
                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) {
                        this@WindowLinkButton.visibility = GONE
                        updateIcon()
                    }
                }
                
                // On a cancel, the button jumps straight to the target visibility and alpha, so a
                // replaced fade never leaves it half faded.
                override fun onAnimationCancel(animation: Animator) {
                    if (visible) {
                        this@WindowLinkButton.visibility = VISIBLE
                        this@WindowLinkButton.alpha = getStateAlpha()
                    } else {
                        this@WindowLinkButton.visibility = GONE
                    }
                    
                    updateIcon()
                }
            })
        }
        
        // A fresh set each time makes the isRunning and cancel checks above refer to the latest
        // fade.
        set = AnimatorSet()
        set.play(animator)
        set.start()
    }
    
    /**
     * Reads the flag off the main thread, then shows the tutorial on the main thread.
     * showBreakLinkTutorial() sets the flag, so the tutorial appears once until resetTutorials().
     */
    private fun checkHasShownBreakLinkTutorial() {
        GlobalScope.launch(Dispatchers.IO) {
            val hasShownBreakLinkTutorial: Boolean =
                context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                    .getBoolean(
                        PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL,
                        false
                    )
            
            this.launch(Dispatchers.Main) {
                if (!hasShownBreakLinkTutorial) {
                    // Show break link tutorial
                    showBreakLinkTutorial()
                }
            }
        }
    }
    
    /**
     * Same pattern as the break-link check, for the tutorial shown after the first link.
     */
    private fun checkHasShownReLinkTutorial() {
        GlobalScope.launch(Dispatchers.IO) {
            val hasShownReLinkTutorial: Boolean =
                context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                    .getBoolean(
                        PREF_HAS_SHOWN_RELINK_TUTORIAL,
                        false
                    )
            
            this.launch(Dispatchers.Main) {
                if (!hasShownReLinkTutorial) {
                    // Show relink tutorial
                    showReLinkTutorial()
                }
            }
        }
    }
    
    /**
     * Opacity encodes the state: LOCKED 1, LINKED 0.75, and UNLINKED 0.5. updateAlpha() and
     * animate() both use it as the visible alpha.
     */
    internal fun getStateAlpha(): Float {
        return when (state) {
            State.LOCKED -> 1f
            State.LINKED -> 0.75f
            else -> 0.5f
        }
    }
    
    /**
     * The state change runs inside hideTutorial's callback, so while a tutorial dimmer is up it
     * waits for the dimmer to hide. Old and new states are logged after the change.
     */
    private fun handleClick() {
        hideTutorial {
            val oldState = state.analyticsState
            
            when (state) {
                State.LOCKED -> unlocked()
                State.LINKED -> locked()
                State.UNLINKED -> linked()
            }
            
            val newState = state.analyticsState
            
            // The product id comes from the web text view for the current windowId. If no document
            // matches it, each document-based parameter falls back to false.
            val windowPid =
                otWebTextViewManager.Instance()
                    .GetWebTextViewForType(windowId)
                    .GetProductId()
            
            val document = otLibrary.Instance().GetDocumentForProductId(windowPid)
            
            AnalyticsDelegate.logEvent(
                "text_view",
                "tap_window_link_button",
                arrayOf(
                    AnalyticsParam("old_state", oldState),
                    AnalyticsParam("new_state", newState),
                    AnalyticsParam(
                        "window_type", when (windowId) {
                            2 -> "parallel"
                            7 -> "resource_guide"
                            else -> "unknown"
                        }
                    ),
                    AnalyticsParam(
                        "is_bible",
                        document?.IsBible() ?: false
                    ),
                    AnalyticsParam(
                        "is_commentary",
                        document?.GetBook()?.HasCategory("commentary") ?: false
                    ),
                    AnalyticsParam(
                        "has_verses",
                        document?.GetBook()?.HasVerseData() ?: false
                    ),
                    AnalyticsParam("product_id", windowPid)
                )
            )
        }
    }
    
    /**
     * Only a soft link breaks on scroll; LOCKED is the state that survives swipes.
     */
    private fun handleScroll() {
        if (state == State.LINKED) {
            unlinked()
        }
    }
    
    /**
     * Resets the hint text, then either hands endRunnable to the activity to run after the dimmer
     * hides (returns true) or runs it at once (returns false).
     */
    private fun hideTutorial(endRunnable: Runnable): Boolean {
        windowLinkHint?.setWindowLinkHint(context.getString(string.window_link_tap_to_link))
        
        val activity = context as QuabeVioMainActivity
        
        if (activity.isDimmerVisible) {
            activity.hideWindowLinkDimmer(endRunnable)
            return true
        }
        
        endRunnable.run()
        
        return false
    }
    
    /**
     * An absent key means unlocked; the lock flag is kept in local preferences, not in AppSession.
     */
    private fun isParallelLocked(): Boolean {
        return (context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
            .getBoolean(
                PREF_PARALLEL_LOCKED, false
            ))
    }
    
    private fun isResourceGuideLocked(): Boolean {
        return (context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
            .getBoolean(
                PREF_RESOURCE_GUIDE_LOCKED, false
            ))
    }
    
    /**
     * Moves to LINKED, updates the alpha and icon, and may show the relink tutorial. It then
     * writes the link setting off the main thread and posts WindowLinked on the main thread only
     * after that write.
     */
    private fun linked() {
        // Set the state
        state = State.LINKED
        
        // Update alpha
        updateAlpha()
        
        // Update icon
        updateIcon()
        
        // If we have not shown the tutorial for the re link state then show it.
        checkHasShownReLinkTutorial()
        
        // For windowId 1 nothing is written, but WindowLinked is still posted.
        GlobalScope.launch(Dispatchers.IO) {
            // Tell AppSession to create the link (139 = parallel, 1364 = resource guide)
            if (windowId == 2) {
                AppSession.getInstance().setBooleanSetting(
                    139,
                    true,
                    true
                )
            } else if (windowId == 7) {
                AppSession.getInstance().setBooleanSetting(
                    1364,
                    true,
                    true
                )
            }
            
            this.launch(Dispatchers.Main) {
                UXEventBus.getDefault().post(WebTextEngineFragment.WindowLinked())
            }
        }
    }
    
    /**
     * Persists the lock flag for the current window and moves to LOCKED. The AppSession link
     * setting stays true, which updateLockStateAndAnimate() needs, since it derives LOCKED only
     * from linked and locked together.
     */
    private fun locked() {
        if (windowId == 2) {
            val editor = context
                .getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                .edit()
            editor.putBoolean(PREF_PARALLEL_LOCKED, true).apply()
        } else if (windowId == 7) {
            val editor = context
                .getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                .edit()
            editor.putBoolean(PREF_RESOURCE_GUIDE_LOCKED, true).apply()
        }
        
        // Set the state
        state = State.LOCKED
        
        // Update alpha
        updateAlpha()
        
        // Update icon
        updateIcon()
        
        // Show our toast
        showSoftToHardLinkToast()
    }
    
    /**
     * Checks the main window (1). A missing view, document or book counts as not versified.
     */
    private fun mainIsVersified(): Boolean {
        val webTextView = otWebTextViewManager.Instance().GetWebTextViewForType(1)
        if (webTextView != null) {
            val document = webTextView.GetDocument()
            if (document != null) {
                val r = document.GetBook()
                if (r != null) {
                    return r.HasVerseData()
                }
            }
        }
        
        return false
    }
    
    /**
     * Shows the dimmer with the tap-to-link hint and records at once that this tutorial was shown.
     */
    internal fun showBreakLinkTutorial() {
        windowLinkHint?.setWindowLinkHint(context.getString(string.window_link_tap_to_link))
        
        (context as QuabeVioMainActivity).showWindowLinkDimmer()
        
        val editor =
            context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit()
        editor.putBoolean(PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL, true).apply()
    }
    
    /**
     * Shown when LOCKED becomes LINKED, because the link is soft again and a scroll will now break
     * it.
     */
    private fun showHardToSoftLinkToast() {
        Toast.makeText(
            context,
            quabevio.melvovio.R.string.window_link_scrolling_will_unlink,
            Toast.LENGTH_SHORT
        ).show()
    }
    
    /**
     * Same as the break-link tutorial but with the tap-again-to-keep hint, guiding the user toward
     * LOCKED.
     */
    internal fun showReLinkTutorial() {
        windowLinkHint?.setWindowLinkHint(context.getString(string.window_link_tap_again_to_keep))
        
        (context as QuabeVioMainActivity).showWindowLinkDimmer()
        
        val editor =
            context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit()
        editor.putBoolean(PREF_HAS_SHOWN_RELINK_TUTORIAL, true).apply()
    }
    
    /**
     * Shown when LINKED becomes LOCKED.
     */
    private fun showSoftToHardLinkToast() {
        Toast.makeText(context, string.window_link_is_locked, Toast.LENGTH_SHORT).show()
    }
    
    /**
     * Reached only from handleScroll() in LINKED, so no lock flag needs clearing. Unlike linked(),
     * it posts no event after clearing the AppSession setting.
     */
    private fun unlinked() {
        // Set the state
        state = State.UNLINKED
        
        // Update alpha
        updateAlpha()
        
        // Update icon
        updateIcon()
        
        // If we have not shown the tutorial for the break link state then show it.
        checkHasShownBreakLinkTutorial()
        
        GlobalScope.launch(Dispatchers.IO) {
            // Tell AppSession to break link (139 = parallel, 1364 = resource guide)
            if (windowId == 2) {
                AppSession.getInstance().setBooleanSetting(
                    139,
                    false,
                    true
                )
            } else if (windowId == 7) {
                AppSession.getInstance().setBooleanSetting(
                    1364,
                    false,
                    true
                )
            }
        }
    }
    
    /**
     * Clears the lock flag and moves to LINKED. AppSession is not touched, so the link itself
     * stays in place.
     */
    private fun unlocked() {
        if (windowId == 2) {
            val editor = context
                .getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                .edit()
            editor.putBoolean(PREF_PARALLEL_LOCKED, false).apply()
        } else if (windowId == 7) {
            val editor = context
                .getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
                .edit()
            editor.putBoolean(PREF_RESOURCE_GUIDE_LOCKED, false).apply()
        }
        
        // Set the state
        state = State.LINKED
        
        // Update alpha
        updateAlpha()
        
        // Update icon
        updateIcon()
        
        // Show our toast
        showHardToSoftLinkToast()
    }
    
    /**
     * Updates the alpha based on the current state.
     */
    private fun updateAlpha() {
        // Sets alpha directly, without a fade, so a click updates the look at once.
        alpha = getStateAlpha()
    }
    
    /**
     * The background drawable comes from a theme attribute, so it follows whichever reading-mode
     * theme the context has at that point.
     */
    private fun updateBackgroundColor() {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attr.otWindowLinkBackground, outValue, true)
        background = context.getDrawable(outValue.resourceId)
        invalidate()
    }
    
    /**
     * Updates the icon used based on current state.
     */
    internal fun updateIcon() {
        val imageResource = when (state) {
            State.UNLINKED -> drawable.ic_window_unlinked
            State.LINKED -> drawable.ic_window_linked
            State.LOCKED -> drawable.ic_window_link_locked
        }
        
        // imageView is lateinit, so calling this before initButton() throws.
        imageView.setImageResource(imageResource)
    }
    
    /**
     * Reads both link settings and both lock flags off the main thread, then on the main thread
     * picks the state for the current windowId and re-evaluates visibility.
     */
    private fun updateLockStateAndAnimate() {
        GlobalScope.launch(Dispatchers.IO) {
            // 139 = parallel link setting, 1364 = resource guide link setting
            val isWindowLinked =
                AppSession.getInstance()
                    .getBooleanSetting(
                        139,
                        false
                    )
            val isResourceGuideLinked =
                AppSession.getInstance().getBooleanSetting(
                    1364,
                    false
                )
            val isParallelLocked = isParallelLocked()
            val isResourceGuideLocked = isResourceGuideLocked()
            
            this.launch(Dispatchers.Main) {
                
                val isLinked: Boolean
                val isLocked: Boolean
                
                when (windowId) {
                    2 -> {
                        isLinked = isWindowLinked
                        // Example: for windowId 7 with the resource guide linked and its lock flag
                        // false, isLocked is false and the state becomes LINKED at alpha 0.75. A
                        // lock flag left true while unlinked still gives UNLINKED.
                        isLocked = isWindowLinked && isParallelLocked
                    }
                    7 -> {
                        isLinked = isResourceGuideLinked
                        isLocked = isResourceGuideLinked && isResourceGuideLocked
                    }
                    else -> {
                        isLinked = false
                        isLocked = false
                    }
                }
                
                state = if (isLinked && isLocked) {
                    State.LOCKED
                } else if (isLinked) {
                    State.LINKED
                } else {
                    State.UNLINKED
                }
                
                updateIcon()
                // A hidden button keeps its alpha, because animate() sets the alpha when it next
                // fades in.
                if (visibility == VISIBLE) {
                    updateAlpha()
                }
                
                // Visibility follows the split being open with its engine visible, but animate()'s
                // own checks (LOCKED with the bar hidden, the per-window toggle) still apply.
                val activity = context as QuabeVioMainActivity
                if (activity.splitFragment != null) {
                    val isTextEngineVisible = activity.splitFragment.textEngineVisible()
                    val isSplitOpen = SplitWindowControl.getInstance().isOpen
                    animate(isSplitOpen && isTextEngineVisible)
                }
            }
        }
    }
    
    /**
     * Safe to call more than once: the hint is replaced every time, but the child view, click
     * listener and bus registrations are set up only on the first call.
     */
    fun initButton(hint: IWindowLinkHint) {
        this.windowLinkHint = hint
        if (ranInit) {
            return
        }
        
        imageView = ImageView(context)
        // The icon is a centred square 24 dp on each side, converted to pixels.
        val iv: Int = UIUtils.convertDpToPixels(24f).toInt()
        val layoutParams = LayoutParams(iv, iv)
        layoutParams.gravity = Gravity.CENTER
        imageView.layoutParams = layoutParams
        addView(imageView)
        
        setOnClickListener { handleClick() }
        
        // Register EventBus
        ReadingModeBus.getDefault().register(this)
        
        // Register EventBus
        UXEventBus.getDefault().register(this)
        
        // Fire onEvent for ReadingModeEvent so that WindowLinkButton icon can be updated
        onEvent(ReadingModeEvent((ReadingModeUtils.getInstance().readingMode.value as ReadingModeThemeEnum).id))
        
        // Applies the starting state's alpha, 0.5 for the default UNLINKED.
        updateAlpha()
        ranInit = true
    }
    
    /**
     * Posted by the companion's put helpers; a live button reacts only if its windowId matches.
     */
    class VisibilitySettingChanged(val windowId: Int, val visible: Boolean)
    
    /**
     * These keys are stored in one private preferences file. PREF_RESOURCE_GUIDE_LOCKED is saved
     * under a different string than its name, and changing that string would orphan existing
     * stored locks.
     */
    companion object {
        // The name of the shared key value store file
        const val KEY_STORE_NAME = "window_link_button_prefs"
        
        // Has viewed tutorial for relink
        const val PREF_HAS_SHOWN_RELINK_TUTORIAL = "PREF_HAS_SHOWN_RELINK_TUTORIAL"
        
        // Whether parallel is locked
        const val PREF_PARALLEL_LOCKED = "PREF_PARALLEL_LOCKED"
        
        // Whether related content is locked
        const val PREF_RESOURCE_GUIDE_LOCKED = "PREF_RELATED_CONTENT_LOCKED"
        
        // Has viewed tutorial for break link
        const val PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL = "PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL"
        
        /**
         * Per-window user toggles for showing the button, read by animate() before any fade-in.
         */
        const val PREF_PARALLEL_BUTTON_VISIBLE = "PREF_PARALLEL_BUTTON_VISIBLE"
        const val PREF_RESOURCE_GUIDE_BUTTON_VISIBLE = "PREF_RESOURCE_GUIDE_BUTTON_VISIBLE"
        
        /**
         * An absent key counts as visible, so the button shows until the user turns it off.
         */
        fun getParallelButtonVisible(context: Context): Boolean {
            return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).getBoolean(
                PREF_PARALLEL_BUTTON_VISIBLE, true
            )
        }
        
        fun getResourceGuideButtonVisible(context: Context): Boolean {
            return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).getBoolean(
                PREF_RESOURCE_GUIDE_BUTTON_VISIBLE, true
            )
        }
        
        /**
         * Persists the toggle, then posts it for window 2, so a button currently on the parallel
         * tab fades in or out right away.
         */
        fun putParallelButtonVisible(context: Context, visible: Boolean) {
            context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit().run {
                putBoolean(PREF_PARALLEL_BUTTON_VISIBLE, visible).apply()
            }
            
            UXEventBus.getDefault().post(
                VisibilitySettingChanged(
                    2, visible
                )
            )
        }
        
        /**
         * Same as the parallel toggle, posted for window 7.
         */
        fun putResourceGuideButtonVisible(context: Context, visible: Boolean) {
            context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit().run {
                putBoolean(PREF_RESOURCE_GUIDE_BUTTON_VISIBLE, visible).apply()
            }
            
            UXEventBus.getDefault().post(
                VisibilitySettingChanged(
                    7, visible
                )
            )
        }
        
        /**
         * Clearing both flags makes the next link and unlink each show their tutorial again; both
         * puts are committed by the single apply() on the editor that run returns.
         */
        fun resetTutorials(context: Context) {
            context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit().run {
                putBoolean(PREF_HAS_SHOWN_RELINK_TUTORIAL, false)
                putBoolean(PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL, false)
            }.apply()
        }
    }
    
}
