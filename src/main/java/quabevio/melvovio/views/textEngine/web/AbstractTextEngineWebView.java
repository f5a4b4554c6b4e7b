package quabevio.melvovio.views.textEngine.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.dialogs.ForceVertDialog;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.PlatformReadStreamAdapter;

import core.otBook.library.otLibrary;
import core.otReader.webTextView.otWebTextView;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.AppNavigator;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.ByteStore2;
import unnamed.DispatchingRunnable;
import unnamed.EncryptedInputStream;
import unnamed.HighlightColor;
import unnamed.HistoryEvent;
import unnamed.JsCallbackRunnable;
import unnamed.LibraryProduct;
import unnamed.MultiCallRunnable;
import unnamed.OtString;
import unnamed.ReadingLocation;
import unnamed.SeekableFile;
import unnamed.SettingsManager;
import unnamed.StackLogger;

public abstract class AbstractTextEngineWebView extends WebView implements Animator.AnimatorListener {

    /**
     * Page returned by getHomeUrl; NormalWebView.init loads it both at construction and on reset.
     */
    private static final String HOME_URL = "file:///android_asset/bundled/engine/webTextView.html";
    private static int count = 0;
    protected long mWindowID;
    protected boolean logging = false;
    /**
     * Holds messages from output() that arrive while fragment is still null; it is FIFO, so
     * setParentFragment replays them in arrival order.
     */
    protected Queue<OtString> javaScriptMessageQueue = new LinkedList<OtString>();
    protected WebTextEngineFragment fragment = null;
    protected GestureDetector customGestureDetector;
    protected boolean isPaging = false;
    /**
     * Touch-down coordinates; fireAnimation measures the swipe from downXValue and either returns
     * to scrollPosOnDown or moves one page width from it.
     */
    protected float downXValue, downYValue;
    protected int scrollPosOnDown;
    protected Interpolator dInterpolator = new DecelerateInterpolator();
    /**
     * Main-thread handler, so _runJavascriptOnPage can be called from any thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by reset(); onPageFinished clears it and reopens the fragment's document, but only once
     * the window has a reading location.
     */
    boolean wasReset = false;
    boolean needs_reset = false;
    /**
     * Forced-flick state, changed only for window 2; setupScrolling clears force_flick when the
     * opened document's id differs from force_flick_doc_id.
     */
    boolean force_flick = false;
    long force_flick_doc_id = 0;
    /**
     * Page width and scale from setDomParams; their product, rounded up, is one page in scroll
     * pixels.
     */
    private float mScale;
    private float mWidth;

    @SuppressLint("SetJavaScriptEnabled")
    public AbstractTextEngineWebView(final Context context, final long windowID) {
        super(context);
        setFocusable(false);
        this.mWindowID = windowID;
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                                 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        // Local file URLs may be loaded, but scripts in them may not read other file or
        // cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        this.setWebViewClient(new HttpCallBackClient());
        this.customGestureDetector = new GestureDetector(new CustomGestureListener(this));
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // Expose the JavaScript bridge to the page
        this.addJavascriptInterface(new JavaScriptInterface(getContext()), "JavaScriptInterface");
        this.updateBackground();
        // init() runs last, so subclasses find the settings, client and bridge already set up; it
        // runs before any subclass field initializers, because the subclass constructor body has
        // not started yet.
        this.init();
    }

    public static void evaluateJavascriptOnPage(final AbstractTextEngineWebView view, final String js) {
        view.evaluateOnPage(js);
    }

    public static void fireSwipeAnimation(final AbstractTextEngineWebView view, final float downXValue, final float eventXValue) {
        view.fireAnimation(downXValue, eventXValue);
    }

    /**
     * Forced variant skips the half-width threshold; onFling uses it for fast flings.
     */
    public static void fireForcedAnimation(final AbstractTextEngineWebView view, final float downXValue, final float eventXValue) {
        view.fireAnimation(downXValue, eventXValue, true);
    }

    private void fireAnimation(final float downXValue, final float eventXValue) {
        if (!isPaging) {
            return;
        }
        fireAnimation(downXValue, eventXValue, false);
    }

    /**
     * Animates scrollX from its current value to a target. The target defaults to the page held at
     * touch-down, which snaps back. It becomes one page width left or right when the swipe covers
     * at least half the view width, or force is set, and the WebView can still scroll that way.
     * Example: width 1080, down at 900, up at 300 gives distance 600 ≥ 540, so the target is
     * scrollPosOnDown + 1080. Direction comes from the downXValue field, distance from the
     * parameter.
     */
    private void fireAnimation(final float downXValue, final float eventXValue, final boolean force) {
        if (!isPaging) {
            return;
        }
        final double swpDist = Math.abs(downXValue - eventXValue);
        // A release with zero horizontal travel has nothing to animate.
        if (swpDist == 0.0) {
            return;
        }
        int[] to = new int[2];
        to[0] = this.getScrollX();
        to[1] = this.scrollPosOnDown;
        if (this.downXValue < eventXValue) {
            // swiped to the right so go to prev page
            if (swpDist >= getWidth() / 2.0 || force) {
                if (canScrollHorizontally(-1)) {
                    to[1] = this.scrollPosOnDown - getWidth();
                }
            }
        } else if (this.downXValue > eventXValue) {
            // swiped to the left so go to next
            if (swpDist >= getWidth() / 2.0 || force) {
                if (canScrollHorizontally(1)) {
                    to[1] = this.scrollPosOnDown + getWidth();
                }
            }
        } else {
            return;
        }
        // A 250 ms decelerating animation on the scrollX property; this class's listener callbacks
        // are empty.
        final ObjectAnimator animation = ObjectAnimator.ofInt(AbstractTextEngineWebView.this, "scrollX", to);
        animation.setInterpolator(dInterpolator);
        animation.setDuration(250);
        animation.addListener(this);
        animation.start();
    }

    public abstract void init();

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // intentionally does not call super
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // intentionally does not call super
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void handleSwipeX(float originX, float endX) {
        // Posts SwipeX only for horizontal travel beyond half a page, e.g. more than 540 with a
        // 1080 page.
        if (Math.abs(originX - endX) > getPageWidth() / 2.0f) {
            UXEventBus.getDefault().post(new SwipeX((int) mWindowID));
        }
    }

    private void handleSwipeY(float originX, float endX) {
        // Fixed 40-pixel threshold; the parameters receive Y values despite their names.
        if (Math.abs(originX - endX) > 40.0f) {
            UXEventBus.getDefault().post(new SwipeY((int) mWindowID));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy, so the gesture detector and the cancel event read it while the original
        // goes unchanged to super; the copy is recycled on every path.
        MotionEvent copy = MotionEvent.obtain(event);
        switch (copy.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Snaps the starting scroll to a page boundary so later animations land on whole
                // pages; DOWN then falls through to the detector and super below.
                scrollPosOnDown = forceToPage(getScrollX());
                downXValue = event.getX();
                downYValue = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The detector may run onFling or onSingleTapUp here; result tells whether it
                // consumed the release.
                boolean result = customGestureDetector.onTouchEvent(copy);
                if (isPaging)
                    handleSwipeX(downXValue, event.getX());
                else
                    handleSwipeY(downYValue, event.getY());

                // Not paging and not consumed: the WebView handles the release itself, as in
                // vertical scrolling.
                if (!isPaging && !result) {
                    copy.recycle();
                    return super.onTouchEvent(event);
                } else if (!result) {
                    final MotionEvent cancelEvent = MotionEvent.obtain(copy.getDownTime(), copy.getEventTime(), MotionEvent.ACTION_CANCEL, copy.getX(), copy.getY(), copy.getMetaState());
                    super.onTouchEvent(cancelEvent);
                    fireAnimation(downXValue, event.getX());
                }
                copy.recycle();
                return result;
            default:
                break;
        }
        // MOVE and all other actions feed both the detector and the WebView.
        this.customGestureDetector.onTouchEvent(copy);
        copy.recycle();
        return super.onTouchEvent(event);
    }

    //Allows CustomGestureListener special processing to send event to Webview if it didn't consume it.
    public boolean passToSuperTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean atPage(final int x) {
        // True when x is an exact multiple of the view width, e.g. 2160 with width 1080.
        return (float) x % this.getWidth() == 0;
    }

    public void loadHtml(final String text) {
        // Null text is ignored; otherwise it is loaded with an empty base URL.
        if (text != null) {
            this.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
        }
    }

    private void evaluateOnPage(final String js) {
        evaluateJavascript(js, null);
    }

    /**
     * When paging, rounds x to the nearest page boundary, with a half-page remainder rounding up.
     * Example: page 400, x 950 leaves 150, below 200, so 800; x 1050 leaves 250, so 1200. Outside
     * paging x is returned unchanged.
     */
    public int forceToPage(final int x) {
        if (isPaging) {
            final float width = (int) Math.ceil(mWidth * mScale);
            final float oldX = x % width;
            if (oldX != 0) {
                if (oldX < width / 2.0) {
                    return x - (int) oldX;
                } else {
                    return x + (int) (width - oldX);
                }
            }
        }
        return x;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    public void reset() {
        // wasReset makes onPageFinished reopen the document after init reloads the page.
        wasReset = true;
        init();
    }

    public void setDomParams(int pageWidth, float scale) {
        this.mWidth = pageWidth;
        this.mScale = scale;
    }

    public void setForceFlick(boolean force_flick, long docId) {
        // Only window 2 accepts a forced flick; other windows ignore the call.
        if (mWindowID == 2) {
            this.force_flick = force_flick;
            force_flick_doc_id = docId;
        }
    }

    public void setParentFragment(WebTextEngineFragment fragment) {
        this.fragment = fragment;

        // handle/flush any saved up execute calls
        while (!javaScriptMessageQueue.isEmpty()) {
            OtString message = javaScriptMessageQueue.remove();
            this.fragment.HandleJavascriptEventFromPage(message);
        }
    }

    /**
     * Picks paging or vertical scrolling for the given document and, when both exist, tells
     * fragment.mWebTextView through SetScrollMode: 2 for paging, 1 otherwise.
     */
    public void setupScrolling(Activity activity, LibraryProduct document) {
        if (force_flick) {
            // A forced flick belongs to one document; opening another, or none, drops it.
            if (document == null || force_flick_doc_id != document.GetObjectId()) {
                force_flick = false;
            }
        }
        // On window 2, needs_reset stays set only while a forced flick remains on.
        if (needs_reset && mWindowID == 2) {
            if (!force_flick) {
                needs_reset = false;
            }
        }
        Book book;

        if (document != null) {
            book = document.getContent();
        } else {
            book = null;
        }

        boolean force_click = false;
        if (book != null) {
            BookMetadata _book = book.getBook();
            if (_book != null) {
                force_click = _book.isForceVerticalScroll();
            }
        }
        // Books flagged for vertical scrolling show ForceVertDialog and are never paged.
        if (force_click) {
            ForceVertDialog.SHOW(activity, document);
        }
        // A forced flick on window 2 also keeps the view out of paging and sets needs_reset.
        if (force_flick && mWindowID == 2) {
            needs_reset = true;
            force_click = true;
        }
        // Paging requires the boolean setting 145 to be true, window 1, 2 or 7, and no forced
        // vertical mode; every other case falls through to vertical scrolling.
        if (SettingsManager.getInstance().readBool(145, false)) {
            if ((mWindowID == 1 || mWindowID == 2 || mWindowID == 7) && !force_click) {
                isPaging = true;
                if (fragment != null && fragment.mWebTextView != null)
                    fragment.mWebTextView.SetScrollMode(2);
                this.setVerticalScrollBarEnabled(false);
                this.setHorizontalScrollBarEnabled(false);
                return;
            }
        }
        isPaging = false;
        if (fragment != null && fragment.mWebTextView != null)
            fragment.mWebTextView.SetScrollMode(1);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public void updateBackground() {
        // Category passed to resolveColor, chosen by window id: 1; 2 or 7; 3; 12; or any other.
        int cat;
        if (mWindowID == 1) {
            cat = 402;
        } else if (mWindowID == 2 || mWindowID == 7) {
            cat = 410;
        } else if (mWindowID == 3) {
            cat = 406;
        } else if (mWindowID == 12) {
            cat = -1;
        } else {
            cat = 443;
        }

        TypedValue typedValue = new TypedValue();
        Theme theme = getContext().getTheme();
        // The theme background colour, split into RGB, goes to resolveColor with the category; the
        // background changes only when a colour comes back.
        theme.resolveAttribute(R.attr.otMainBackground, typedValue, true);
        HighlightColor color = new HighlightColor(Color.red(typedValue.data),
                Color.green(typedValue.data), Color.blue(typedValue.data));
        HighlightColor color_chosen = SettingsManager.getInstance().resolveColor(color, cat);
        if (color_chosen != null) {
            setBackgroundColor(color_chosen.toNativeColor());
        }
    }

    public void _runJavascriptOnPage(String javascript) {
        // Posts a DispatchingRunnable to the main-thread handler, so this can be called from any
        // thread.
        mHandler.post(new DispatchingRunnable(this, javascript, 0));
    }

    public int getPageWidth() {
        // One page in scroll pixels, e.g. width 360 at scale 3.0 gives 1080.
        return (int) Math.ceil(mWidth * mScale);
    }

    public void endSelectionMode() {
        //noop
    }

    public String getHomeUrl() {
        return HOME_URL;
    }

    public WebTextEngineFragment getFragment() {
        return fragment;
    }

    /**
     * Posted on UXEventBus after a horizontal swipe or fling in paging mode; it carries the window
     * id.
     */
    public static final class SwipeX {
        public final int windowId;

        private SwipeX(final int windowId) {
            this.windowId = windowId;
        }
    }

    /**
     * Posted after more than 40 pixels of vertical travel when not paging.
     */
    public static final class SwipeY {
        public final int windowId;

        private SwipeY(final int windowId) {
            this.windowId = windowId;
        }
    }

    /**
     * Fast flings turn pages in paging mode, and single taps go straight to the WebView.
     */
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling needs more than 60 pixels of horizontal travel and more than 750 pixels per
         * second.
         */
        private final int SWIPE_MIN_DISTANCE = 60;
        private final int SWIPE_THRESHOLD_VELOCITY = 750;

        private final AbstractTextEngineWebView source;

        public CustomGestureListener(final AbstractTextEngineWebView source) {
            super();
            this.source = source;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                long windowId = mWindowID;
            }
            return false;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Outside paging the fling is not consumed, so onTouchEvent hands the release to the
            // WebView.
            if (!isPaging) return false;

            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Right to left
                UXEventBus.getDefault().post(new SwipeX((int) mWindowID));
                AbstractTextEngineWebView.fireForcedAnimation(AbstractTextEngineWebView.this, e1.getX(), e2.getX());
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Left to right
                UXEventBus.getDefault().post(new SwipeX((int) mWindowID));
                AbstractTextEngineWebView.fireForcedAnimation(AbstractTextEngineWebView.this, e1.getX(), e2.getX());
            } else {
                // Short or slow flings use the half-width rule, measured from the touch-down x.
                AbstractTextEngineWebView.fireSwipeAnimation(AbstractTextEngineWebView.this, downXValue, e2.getX());
            }
            // Returning true makes onTouchEvent skip its own cancel-and-animate path.
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            // Sends the tap directly to WebView's touch handling, bypassing this class's
            // onTouchEvent; returning true stops onTouchEvent from passing the release to super
            // again.
            source.passToSuperTouchEvent(e);
            return true;
        }
    }

    public class HttpCallBackClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (logging)
                StackLogger.getInstance().printCallerWithMessage("(" + url + ")");
            // The window's current history location decides whether a reload after reset must
            // reopen the document.
            final HistoryEvent event = AppNavigator.getInstance().getEventForWindow(mWindowID);
            ReadingLocation location = null;
            if (event != null) {
                location = event.GetLocation();
            }
            if (wasReset && location != null) {
                StackLogger.getInstance().printCallerWithMessage("----------onPageFinished  current location product id: " + location.productId);
                wasReset = false;
                fragment.OpenDocumentInWindow(fragment.mDocument, mWindowID, null);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // A page load may start before the fragment is attached.
            if (fragment != null)
                fragment.setReady(false);
            super.onPageStarted(view, url, favicon);
            if (logging)
                StackLogger.getInstance().printCaller();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            if (url.contains("otimg://")) {
                final String resolvedUrl = url.replace("//", ",").replace("/", ",");
                final String[] parsedUrl = resolvedUrl.split(",");
                //Pattern: otimg://DocID/location
                final int docID = Integer.parseInt(parsedUrl[1]);
                final String loc = Uri.decode(parsedUrl[2]);
                final LibraryProduct document = otLibrary.getInstance().getDocument(docID);
                if (document != null) {
                    final Book book = document.getContent();
                    if (book != null) {
                        final SeekableFile file = book.source.OpenFile(loc);
                        if (file != null) {
                            // A response is built only when the book has a DRM key; the file is
                            // wrapped to decrypt and adapted to a stream, with no MIME type or
                            // encoding given.
                            ByteStore2 decryptionKey = book.getDrmKey();
                            if (decryptionKey != null) {
                                EncryptedInputStream encryptedInputStream = new EncryptedInputStream(file, decryptionKey);
                                return new WebResourceResponse(null, null, new PlatformReadStreamAdapter(encryptedInputStream));
                            }
                        }
                    }
                }
            }
            // Returning null lets the WebView load the URL itself.
            return null;
        }
    }

    /**
     * Instance of this class will be registered as a JavaScript interface
     */
    public class JavaScriptInterface {
        private Context _context;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptInterface(Context c) {
            _context = c;
        }

        public static void dispatchTextSelectionChanged(JavaScriptInterface jsi) {
            jsi.textSelectionChangedOnFragment();
        }

        public static void dispatchPostCustom(JavaScriptInterface jsi, String text) {
            jsi.postCustomOnFragment(text);
        }

        public static void dispatchOutput(JavaScriptInterface jsi, String message) {
            jsi.outputOnFragment(message);
        }

        /**
         * These handlers assume fragment is set; the bridge methods check it before posting.
         */
        private void outputOnFragment(String message) {
            fragment.HandleJavascriptEventFromPage(new OtString(message));
        }

        private void postCustomOnFragment(String text) {
            fragment.handleCustomJavascriptEvent(text);
        }

        private void textSelectionChangedOnFragment() {
            fragment.removeTextSelection();
        }

        public void input(final String message) {
            //noop
        }

        @JavascriptInterface
        public void debug() {
            //noop
        }

        @JavascriptInterface()
        public void output(String message) {
            // Bridge methods run on a WebView background thread. With a fragment, the message is
            // posted to the UI thread through View.post; without one, it is queued for
            // setParentFragment.
            if (fragment != null) {
                post(new JsCallbackRunnable(this, message, 0));
            } else {
                javaScriptMessageQueue.add(new OtString(message));
            }
        }

        @JavascriptInterface()
        public void processHTML(String html) {
        }

        @JavascriptInterface()
        public void postCustom(final String text) {
            // Unlike output, custom events are dropped when no fragment is attached.
            if (fragment != null) {
                post(new JsCallbackRunnable(this, text, 1));
            }
        }

        @JavascriptInterface()
        public void textSelectionChanged() {
            if (fragment != null) {
                post(new MultiCallRunnable(this, 0));
            }
        }
    }

}
