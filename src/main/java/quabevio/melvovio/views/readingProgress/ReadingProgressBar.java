/*
 * Draws a themed progress bar split into 100 equal slots and fills the slots that lie between a
 * begin and an end percentage. updateProgress turns fractions into those percentages, widens very
 * short ranges so they stay visible, stores the bar type and calls updateColors. updateColors
 * resolves the background and type-specific foreground colors from the theme and requests a
 * redraw, which onDraw then paints. init must run before updateColors because it creates the
 * paints that updateColors colors.
 */
package quabevio.melvovio.views.readingProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;

public class ReadingProgressBar extends View {
    public static final int TYPE_EBOOK = 6;
    public static final int TYPE_READING_PLAN = 5;

    private RectF mRect;
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;

    private int mType = TYPE_EBOOK;
    /**
     * These defaults fill slots 26 to 49 until updateProgress is called.
     */
    private int mBegin = 25;
    private int mEnd = 50;

    public ReadingProgressBar(Context context) {
        super(context);
        init();
    }

    public ReadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        mBackgroundPaint = new Paint();
        mForegroundPaint = new Paint();
        // The paints already exist at this point, so updateColors can set their colors.
        updateColors();
        mRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        Rect backgroundRect = new Rect(0, 0, w, h);
        canvas.drawRect(backgroundRect, mBackgroundPaint);

        // Slot width in pixels; for example, a 300-pixel view gives 3 pixels per slot.
        float part = w / 100f;

        for (int i=1; i <= 100; i++) {
            // Both bounds are exclusive, so begin 25 and end 50 fill slots 26 to 49, which is x 75
            // to 147 at 3 pixels per slot.
            if (i > mBegin && i < mEnd) {
                mRect.left = (i - 1) * part;
                mRect.top = 0;
                mRect.right = i * part;
                mRect.bottom = h;
                canvas.drawRect(mRect, mForegroundPaint);
            }
        }
    }

    public void updateColors() {
        TypedValue colorBackground = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.otProgressBackground, colorBackground, true);
        mBackgroundPaint.setColor(colorBackground.data);

        // A type matching neither constant keeps the previous foreground color.
        switch (mType) {
            case TYPE_EBOOK: {
                TypedValue colorEbook = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.otProgressEbook, colorEbook, true);
                mForegroundPaint.setColor(colorEbook.data);
                break;
            }

            case TYPE_READING_PLAN: {
                TypedValue colorReadingPlan = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.otProgressReadingPlan, colorReadingPlan, true);
                mForegroundPaint.setColor(colorReadingPlan.data);
                break;
            }
        }

        invalidate();
    }

    public void updateProgress(int type, float begin, float end) {
        // Fractions outside 0 to 1 are ignored, and the previous range and type are kept.
        if (begin > 1
                || end > 1
                || begin < 0
                || end < 0) {
            return;
        }

        // The cast truncates, so 0.257 becomes 25.
        mBegin = (int) (begin * 100);
        mEnd = (int) (end * 100);

        // A gap under 4 is widened; begin and end both at 0.40 give 38 and 43, which fills slots
        // 39 to 42.
        if (mEnd - mBegin < 4) {
            mEnd = mBegin + 3;
            mBegin -= 2;
        }

        mType = type;

        updateColors();
    }
}
