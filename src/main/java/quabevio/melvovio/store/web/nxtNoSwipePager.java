package quabevio.melvovio.store.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages change only in code (tabs, bottom bar): swipes are not taken.
 */
public class nxtNoSwipePager extends ViewPager {
    public nxtNoSwipePager(Context context) {
        super(context);
    }

    public nxtNoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
