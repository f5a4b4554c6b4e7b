package quabevio.melvovio.epub.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import unnamed.TouchListenerAdapter;

/**
 * A popup window shown next to an anchor view, closed by a touch outside it. Subclasses set the
 * content (root) and call preShow before placing the window.
 */
public class CustomPopupWindow {

    protected final View anchor;
    protected final PopupWindow window;
    protected View root;
    protected Drawable background = null;
    protected final WindowManager windowManager;

    public CustomPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setTouchInterceptor(new TouchListenerAdapter(this, 1));
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** A touch outside the popup closes it. */
    public static boolean handleTouch(CustomPopupWindow popup, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.window.dismiss();
            return true;
        }
        return false;
    }

    /** Readies the window for showing: background, wrapped size, touch and focus, content. */
    protected void preShow() {
        if (root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        window.setBackgroundDrawable(background == null ? new ColorDrawable(0) : background);
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void dismiss() {
        window.dismiss();
    }
}
