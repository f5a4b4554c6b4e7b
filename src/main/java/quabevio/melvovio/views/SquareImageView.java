/*
 * Image view that, after normal measuring, can derive one side from the other using ratios from
 * styled attributes. A width ratio sets height to width × ratio. Failing that, a height ratio sets
 * width to height × ratio. With neither set, the measured size is kept.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import quabevio.melvovio.R;

import unnamed.StackLogger;

public class SquareImageView extends AppCompatImageView {
    /**
     * -1 marks a ratio as unset; both default to it when the attribute is absent.
     */
    private float mWidthRatio;
    private float mHeightRatio;

    public SquareImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {


        // attrs is null from the one-argument constructor, leaving both ratios at their -1
        // defaults.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareImageView, 0, 0);
        try {
            // styleable indices: 1 = width ratio, 0 = height ratio
            mWidthRatio = a.getFloat(1, -1.0f);
            mHeightRatio = a.getFloat(0, -1.0f);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width ratio wins when both are set; width 200 with ratio 0.5 gives height 100, and
        // casting to int drops any fraction.
        if (mWidthRatio != -1.0f) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mWidthRatio));
        } else if (mHeightRatio != -1.0f) {
            int height = getMeasuredHeight();
            // Logs on every measure pass that takes this branch.
            StackLogger.getInstance().printCallerWithMessage("----------mHeightRatio: " + mHeightRatio + ", height: " + height);
            setMeasuredDimension((int) (height * mHeightRatio), height);
        }
    }
}
