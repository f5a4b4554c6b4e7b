/*
 * Sizes the owning activity's window and places it as a centered popup, and moves it when the soft
 * keyboard shows or hides. positionDialog centers the forced or default size in the display frame
 * minus the status bar, pushes that layout onto a stack and applies it, or applies the keyboard
 * layout instead. Keyboard events from KeyBoardEventBus reach onEvent, which relies on the top of
 * that stack, so positionDialog has to run before any event arrives. cleanup unregisters from the
 * bus and drops the activity.
 */
package quabevio.melvovio.activities.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class DialogLayoutUtil {
    /**
     * Records one positionDialog result: the popup rect, the screen frame it was centered in, and
     * the gravity; forced is pushed as null here and is never read.
     */
    public static class LayoutTracking {
        private final Rect popup;
        private final Rect screen;
        private final Rect forced;
        private final int gravity;
        
        public LayoutTracking(Rect pop, Rect scr, Rect forced, int gravity) {
            popup = pop;
            screen = scr;
            this.forced = forced;
            this.gravity = gravity;
        }
        
        public static int gravityOf(LayoutTracking tracking) {
            return tracking.gravity;
        }
        
        public Rect getForced() {
            return forced;
        }
        
        public int getGravity() {
            return gravity;
        }
        
        public Rect getPopup() {
            return popup;
        }
        
        public Rect getScreen() {
            return screen;
        }
    }
    
    private final Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
    private Activity mActivity;
    private Rect mForced;
    private final Rect mDefault;

     public DialogLayoutUtil(Activity activity, Rect forced) {
        mActivity = activity;
        mForced = forced;
        KeyBoardEventBus.getDefault().register(this);

        // These default sizes, 420x600 dp on tablets and 280x400 dp otherwise, are used whenever
        // no forced rect is given.
        if(UIUtils.isTablet())
            mDefault = new Rect(0, 0, (int)UIUtils.convertDpToPixels(420), (int)UIUtils.convertDpToPixels(600));
        else
            mDefault = new Rect(0, 0, (int)UIUtils.convertDpToPixels(280), (int)UIUtils.convertDpToPixels(400));
     }
     
     /**
      * Shifts rect so that its center matches the screen's center. For example, screen
      * 0,0,1080,1800 with center (540,900) and rect 0,0,560,800 with center (280,400) give an
      * offset of (260,500) and a result of 260,500,820,1300.
      */
     private Rect centerRectScreen(Rect screen, Rect rect) {
        int xOff = screen.centerX() - rect.centerX();
        int yOff = screen.centerY() - rect.centerY();
        return new Rect(rect.left + xOff, rect.top + yOff, rect.right + xOff, rect.bottom + yOff);
    }

    /**
     * Under TOP|START gravity, x and y act as offsets from the top-left corner. They are written
     * into the window's attribute object before setLayout applies the size, and a dim of 0 keeps
     * content behind the window undimmed.
     */
    private void configure(Rect rect, int gravity) {
        android.view.WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        
        lp.x = rect.left;
        lp.y = rect.top;
        lp.gravity = gravity;
        lp.dimAmount = 0.0f;
        mActivity.getWindow().setLayout(rect.width(), rect.height());
    }
    
    /**
     * Reads the main activity's window, not mActivity's. When the content view starts exactly at
     * the top of the visible frame, meaning there is no title bar, that top is the status bar
     * height; otherwise the method returns 0.
     */
    private int getStatusBarHeight() {
        Rect visibleRect = new Rect();
        Window w = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindow(); 
        w.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int contentTop = visibleRect.top;
        int titleBarHeight = w.findViewById(Window.ID_ANDROID_CONTENT).getTop() - contentTop;
        return titleBarHeight == 0? contentTop : 0;
    }
    
    private Rect getVisibleDisplayFrame() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels - getStatusBarHeight());
    }
    
    // Last visible screen frame reported while the keyboard was shown
    private static Rect prev;
    /**
     * When vis is given, a copy is saved in the static prev, which all instances share, so a later
     * call with null can reuse the last keyboard-time height.
     */
    private void positionWithKeyboard(Rect vis) {
        int gravity;
        Rect forced;
        Rect popup;
        Rect screen;
        int height;
        
        if (vis != null) {
            prev = new Rect(vis);
        }
        
        LayoutTracking tracking = mLayoutStack.peekTop();
        popup = tracking.getPopup();
        screen = tracking.getScreen();
        gravity = tracking.getGravity();
        
        // The height is taken from vis if given, else from prev, else from the popup's own height.
        height = vis == null && prev == null? popup.height() : vis != null? vis.height() : prev.height();
        
        // The box spans the screen width down to the visible height. For example, a 0,0,1080,1000
        // box with a 560x800 forced size centers to 260,100,820,900.
        Rect base = new Rect(screen.left, screen.top, screen.right, height);
        forced = mForced == null? mDefault : mForced;
        configure(centerRectScreen(base, forced), gravity);
    }
    
    /**
     * Restores the popup rect exactly as positionDialog stored it.
     */
    private void positionWithoutKeyboard() {
        LayoutTracking tracking = mLayoutStack.peekTop();
        configure(tracking.getPopup(), LayoutTracking.gravityOf(tracking));
    }
    
    public void cleanup() {
        mActivity = null;
        mForced = null;
        KeyBoardEventBus.getDefault().unregister(this);
    }
    
    @Subscribe
    public void onEvent(KeyBoardStateChangeEvent event) {
        if (event.isVisable())
            positionWithKeyboard(event.getVisableScreenSize());
        else positionWithoutKeyboard();
    }
    
    public void positionDialog() {
        Rect screen = getVisibleDisplayFrame();
        Rect base = mForced == null? mDefault : mForced;
        Rect popup = centerRectScreen(screen, base);
        // Each call pushes a new entry, and the code here never pops one; keyboard events always
        // use the newest.
        mLayoutStack.push(new LayoutTracking(popup, screen, null, Gravity.TOP | Gravity.START));
        
        // A hardware QWERTY keyboard is treated like a hidden soft keyboard, so the plain centered
        // popup is used.
        boolean external = mActivity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
        
        if (KeyboardDetector.Instance().state() == KeyBoardStateChangeEvent.KEYBOARD_HIDDEN || external)
            configure(popup, Gravity.TOP | Gravity.START);
        else positionWithKeyboard(null);
    }
}
