/*
 * Arranges children from left to right and wraps to a new row when the next child would pass the
 * available width, with configurable gaps between children and between rows. onMeasure measures
 * each visible child, works out a single row height and the total height, and stores that row
 * height in line_height. onLayout then places the children with the same wrapping rule and that
 * stored height, so it relies on a measure pass having run first.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;

public class FlowLayout extends ViewGroup {
    /**
     * Gap after each child in a row; it is read from styleable index 0 and stays 0 with the
     * one-argument constructor.
     */
    private float mInternalHorizontalPadding;
    /**
     * Vertical gap added to each child's height when the row step is computed; it is read from
     * styleable index 1.
     */
    private float mInternalVerticalPadding;
    /**
     * Row step written by onMeasure and read by onLayout; every row advances by this same amount.
     */
    private int line_height;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAtts = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        mInternalHorizontalPadding = styledAtts.getDimension(0, 0);
        mInternalVerticalPadding = styledAtts.getDimension(1, 0);
        styledAtts.recycle();
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Any non-null params are accepted, so children keep whatever params they were given.
        return p != null;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1); // default of 1px
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        final int width = right - left;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int iter = 0; iter < count; iter++) {

            final View child = getChildAt(iter);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth() ;
                final int childh = child.getMeasuredHeight();

                // Trace with width 300, zero padding, a 10 px gap and three 100 px children: x
                // goes 0, then 110, then 220, where 220 + 100 = 320 exceeds 300, so the third
                // child wraps to x 0, one line_height lower.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos = ypos + line_height;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                // The float gap is added and the sum is then truncated to whole pixels.
                xpos = (int) (xpos + childw + mInternalHorizontalPadding);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // The height has two aspects. This is the usable height based on the
        // current measurement spec.
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Loop through children to figure out how tall we really need to be.
        int maxHeight = heightSize + getPaddingTop();

        // Tallest child so far, including the vertical padding.
        int runningHeight = 0;

        final int count = getChildCount();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                // Measure the child
                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeightMeasureSpec);
                int childw = child.getMeasuredWidth();
                // runningHeight is never reset per row, so it holds the tallest child seen so far
                // plus the vertical gap, and every row step uses it. For example, heights 40 then
                // 30 with a gap of 8 keep it at 48.
                runningHeight = Math.max(runningHeight, (int) (child.getMeasuredHeight() + mInternalVerticalPadding));
                if (xpos + childw > widthSize) {
                    xpos = getPaddingLeft();
                    ypos = ypos + runningHeight;
                }
                xpos = (int) (xpos + childw + mInternalHorizontalPadding);

            }
        }

        line_height = runningHeight;

        // For UNSPECIFIED and AT_MOST the height is the rows' content, capped at the available
        // height for AT_MOST. For EXACTLY, maxHeight stays heightSize plus the top padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Example: two rows of 40 px children with a gap of 8 and top padding 0 leave ypos at
            // 48, so maxHeight is 96 and the measured height is 96 plus the bottom padding.
            maxHeight = ypos + runningHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            maxHeight = ypos + runningHeight;
            if (maxHeight < heightSize) {
                maxHeight = ypos + runningHeight;
            } else {
                maxHeight = heightSize;
            }
        }

        // The measured width adds back the horizontal padding subtracted from the spec.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), maxHeight + getPaddingBottom());

    }

}
