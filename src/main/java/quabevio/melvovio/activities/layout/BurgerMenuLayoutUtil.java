/*
 * Sizes and places the activity's own window as a popup that runs from the left edge to a target
 * rectangle's right edge, and resizes it when the on-screen keyboard appears or hides.
 * positionPopup pushes a LayoutTracking entry onto a stack and applies the first layout. Keyboard
 * events from the keyboard event bus then call positionWithKeyboard or positionWithoutKeyboard,
 * and both reuse the top stack entry. positionPopup must therefore run before any keyboard event
 * arrives, and cleanup drops the activity and target and unregisters from the bus.
 */
package quabevio.melvovio.activities.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class BurgerMenuLayoutUtil {

    /**
     * Holds one entry per positionPopup call, and the keyboard handlers always read the newest
     * one.
     */
    private final Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
    private Activity mActivity;
    private Rect mTargetRect;
    /**
     * Last visible screen size reported with a keyboard event; being static, it is shared by all
     * instances and outlives cleanup.
     */
    private static Rect prev;

    public BurgerMenuLayoutUtil(Activity activity, Rect targetRect) {
        this.mActivity = activity;
        int statusBarHeight = getStatusBarHeight();
        // Shifts the target up by the status bar height so it matches content coordinates; with a
        // 60 px bar, a top of 300 becomes 240. The bus registration comes after this assignment,
        // so an event handled here finds mTargetRect already set.
        mTargetRect = new Rect(targetRect.left, targetRect.top - statusBarHeight, targetRect.right,
                targetRect.bottom - statusBarHeight);
        KeyBoardEventBus.getDefault().register(this);
    }

    private void configure(Rect frame, int gravity) {
        // Edits the window's attribute object in place for gravity, origin and no dimming, then
        // setLayout applies only the frame's width and height, not its position.
        WindowManager.LayoutParams params = this.mActivity.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.gravity = gravity;
        params.dimAmount = 0.0f;
        this.mActivity.getWindow().setLayout(frame.width(), frame.height());
    }

    private int getStatusBarHeight() {
        Rect rect = new Rect();
        // Measures the main activity's window obtained from ActivityManager, not mActivity.
        Window win = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        // The visible frame's top counts as the status bar height only when the content view
        // starts right there; e.g. top 60 with content top 60 returns 60, content top 120 returns
        // 0.
        if (titleBarHeight == 0) {
            return statusBarHeight;
        }
        return 0;
    }

    private Rect getVisibleDisplayFrame() {
        DisplayMetrics dimensions = new DisplayMetrics();
        Display display = this.mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dimensions);
        // Full display size with the status bar height taken off the bottom.
        return new Rect(0, 0, dimensions.widthPixels, dimensions.heightPixels - getStatusBarHeight());
    }

    private void positionWithKeyboard(Rect aVisableScreenSize) {
        if (aVisableScreenSize != null) {
            prev = new Rect(aVisableScreenSize);
        }
        LayoutTracking tracking = mLayoutStack.peekTop();
        Rect deviceFrame = tracking.getPopup();
        int gravity = tracking.getGravity();
        int height;
        // A reported visible size wins and was stored in prev above; with none, the last stored
        // size is used; failing that, the stored popup frame's height. The width always runs from
        // 0 to the target's right edge.
        if (aVisableScreenSize == null) {
            if (prev == null) {
                height = deviceFrame.height();
            } else {
                height = prev.height();
            }
        } else {
            height = aVisableScreenSize.height();
        }
        configure(new Rect(0, 0, mTargetRect.right, height), gravity);
    }

    private void positionWithoutKeyboard() {
        LayoutTracking tracking = mLayoutStack.peekTop();
        // Reapplies the frame and gravity stored by positionPopup, undoing any keyboard height
        // change.
        configure(tracking.getPopup(), LayoutTracking.gravityOf(tracking));
    }

    public void cleanup() {
        // positionPopup and the event handler dereference these fields, so neither may run after
        // this.
        this.mActivity = null;
        this.mTargetRect = null;
        KeyBoardEventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyBoardStateChangeEvent aEvent) {
        if (aEvent.isVisable()) {
            positionWithKeyboard(aEvent.getVisableScreenSize());
        } else {
            positionWithoutKeyboard();
        }
    }

    public void positionPopup() {
        int gravity = Gravity.TOP | Gravity.START;
        // e.g. a target right edge of 400 on a 1080x1920 display with a 60 px status bar gives a
        // 400x1860 popup at the top left.
        Rect screenFrame = getVisibleDisplayFrame();
        Resources res = this.mActivity.getResources();
        int hardwareKbType = res.getConfiguration().keyboard;
        boolean isPhysicalKeyboard = hardwareKbType == Configuration.KEYBOARD_QWERTY;

        Rect targetRect = new Rect(0, 0, this.mTargetRect.right, screenFrame.bottom);
        LayoutTracking tracking = new LayoutTracking(targetRect, screenFrame, this.mTargetRect, gravity);
        mLayoutStack.push(tracking);
        int keyboardState = KeyboardDetector.Instance().state();
        // With a hardware QWERTY keyboard, or the soft keyboard hidden, the full frame is applied;
        // otherwise the height comes from the last stored keyboard size.
        if (keyboardState == KeyBoardStateChangeEvent.KEYBOARD_HIDDEN || isPhysicalKeyboard) {
            configure(targetRect, gravity);
        } else {
            positionWithKeyboard(null);
        }
    }

    /**
     * Immutable record of one popup layout; only the popup frame and gravity are read in this
     * class.
     */
    public static class LayoutTracking {

        private final Rect popup;
        private final Rect screen;
        private final Rect target;
        private final int gravity;

        public LayoutTracking(Rect aDevice, Rect aScreen, Rect aTarget, int aGravity) {
            popup = aDevice;
            screen = aScreen;
            target = aTarget;
            gravity = aGravity;

        }

        public static int gravityOf(LayoutTracking aTracking) {
            return aTracking.gravity;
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

        public Rect getTarget() {
            return target;
        }
    }
}
