/*
 * Lays out two child panes side by side or stacked, splitting this view's width or height by a
 * ratio, with an optional drag handle that resizes them. Styled attributes set the orientation,
 * starting ratio, drag bounds and handle id. onMeasure sorts the children into handle, first pane
 * and second pane, and gives each pane an exact size from the ratio. onLayout places the panes on
 * either side of the split and pins the handle's trailing edge to it. Dragging the handle rewrites
 * mSplitRatio, clamps it to the bounds and requests a new measure and layout pass.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import quabevio.melvovio.R;

/**
 * A {@link ViewGroup} that can layout two panes. One can resize panes with a drag
 * 
 */
public class ResizableTwoPaneLayout extends ViewGroup {
    /**
     * Defaults for the drag bounds when the XML gives none. The ratio itself defaults to 0.5.
     */
    private static final float MAXIMUM_SPLIT_RATIO = 0.8f;
    private static final float MINIMUM_SPLIT_RATIO = 0.2f;
    private static final String TAG = ResizableTwoPaneLayout.class.getSimpleName();

    /**
     * Same values as LinearLayout's constants. mOrientation starts at its field default of 0,
     * which equals HORIZONTAL.
     */
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Filled in by onMeasure from the child list in order. mDragView may be set earlier by
     * onFinishInflate.
     */
    private View mFirstChild;
    private View mSecondChild;
    private View mDragView;

    private int mOrientation;
    /**
     * Fraction of the width (horizontal) or height (vertical) given to the first pane. The second
     * pane gets the rest.
     */
    private float mSplitRatio = 0.5f;
    /**
     * Resource id of the drag handle child, or -1 when the attribute is absent. onMeasure compares
     * it against child ids.
     */
    private int mDragViewResId;
    /**
     * Bounds are applied only while dragging. setSplitRatio and setSplitRatioOf store any value
     * unchecked.
     */
    private float mMinSplitRatio;
    private float mMaxSplitRatio;

    public ResizableTwoPaneLayout(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public ResizableTwoPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public ResizableTwoPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    /**
     * With null attrs nothing is read, and every field keeps its initializer or Java default.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizableTwoPaneLayout);
            // Styleable indices: 0 drag handle, 1 maximum ratio, 2 minimum ratio, 3 orientation, 4 split ratio
            int orientation = typedArray.getInt(3, HORIZONTAL);
            float ratio = typedArray.getFloat(4, 0.5f);
            mMinSplitRatio = typedArray.getFloat(2, MINIMUM_SPLIT_RATIO);
            mMaxSplitRatio = typedArray.getFloat(1, MAXIMUM_SPLIT_RATIO);
            mDragViewResId = typedArray.getResourceId(0, -1);
            // Both setters request a layout only when the value actually changes.
            setOrientation(orientation);
            setSplitRatio(ratio);
            typedArray.recycle();
        }
    }


    /**
     * Return the current orientation.
     * 
     * @return the orientation
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * The split position is the measured width times the ratio, truncated. At width 1000 and ratio
     * 0.35, c1Right is 350, so the first pane spans 0–350 and the second spans 350–1000.
     * Coordinates are relative to this view, hence r - l and b - t.
     */
    public void layoutHorizontal(int l, int t, int r, int b) {
        int remainingWidth = getMeasuredWidth();
        int c1Right = (int) (remainingWidth * mSplitRatio);
        if (mFirstChild != null) {
            mFirstChild.layout(0, 0, c1Right, b - t);
        }
        if (mSecondChild != null) {
            mSecondChild.layout(c1Right, 0, r - l, b - t);
        }
        if (mDragView != null) {
            int dragViewWidth = mDragView.getMeasuredWidth();
            int dragViewHeight = mDragView.getMeasuredHeight();
            // bringToFront moves the handle to the end of the child order so it draws over both
            // panes. Its right edge sits on the split and it is centred vertically. For example, a
            // 40×100 handle in an 800-high view lands at x 310–350, y 350–450.
            mDragView.bringToFront();
            mDragView.layout(c1Right - dragViewWidth, (getMeasuredHeight() - dragViewHeight) / 2, c1Right,
                    (getMeasuredHeight() + dragViewHeight) / 2);
        }
    }

    /**
     * Mirrors layoutHorizontal on the other axis. The first pane takes the top measuredHeight ×
     * ratio pixels, and the handle's bottom edge rests on the split, centred horizontally.
     */
    public void layoutVertical(int l, int t, int r, int b) {
        int remainingHeight = getMeasuredHeight();
        int c1Bottom = (int) (remainingHeight * mSplitRatio);
        if (mFirstChild != null) {
            mFirstChild.layout(0, 0, r - l, c1Bottom);
        }
        if (mSecondChild != null) {
            mSecondChild.layout(0, c1Bottom, r - l, b - t);
        }
        if (mDragView != null) {
            int dragViewWidth = mDragView.getMeasuredWidth();
            int dragViewHeight = mDragView.getMeasuredHeight();
            mDragView.bringToFront();
            mDragView.layout((getMeasuredWidth() - dragViewWidth) / 2, c1Bottom - dragViewHeight,
                    (getMeasuredWidth() + dragViewWidth) / 2, c1Bottom);
        }
    }

    /**
     * Runs once the XML children exist, so the handle id can be resolved and the handle given its
     * drag listener.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (mDragViewResId != -1) {
            mDragView = findViewById(mDragViewResId);
            mDragView.setOnTouchListener(new OnTouchListener() {
                // These hold the pointer's screen position and the handle's position at
                // ACTION_DOWN. Raw coordinates are used because the handle itself moves during the
                // drag, which would shift view-local coordinates.
                float origin = 0, originView = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mOrientation == HORIZONTAL) {
                                origin = event.getRawX();
                                originView = v.getX();
                            } else if (mOrientation == VERTICAL) {
                                origin = event.getRawY();
                                originView = v.getY();
                            }
                            v.setPressed(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mOrientation == HORIZONTAL) {
                                // The new split position is the handle's trailing edge at the
                                // press plus the pointer's travel. For a handle at x 310 with
                                // width 40, a pointer move of +100 in a 1000-wide layout gives 450
                                // / 1000 = 0.45.
                                float lastDelta = originView + v.getWidth() + event.getRawX() - origin;
                                setSplitRatioOf(ResizableTwoPaneLayout.this,  lastDelta / getWidth());
                            } else if (mOrientation == VERTICAL) {
                                float lastDelta = originView + v.getHeight() + event.getRawY() - origin;
                                setSplitRatioOf(ResizableTwoPaneLayout.this, lastDelta / getHeight());
                            }
                            // The ratio is clamped to the maximum first and then to the minimum,
                            // so if the minimum exceeded the maximum the minimum would win.
                            setSplitRatioOf(
                                ResizableTwoPaneLayout.this,
                                Math.min(getMaxSplitRatio(ResizableTwoPaneLayout.this),getSplitRatio(ResizableTwoPaneLayout.this))
                            );
                            setSplitRatioOf(
                                ResizableTwoPaneLayout.this,
                                Math.max(getMinSplitRatio(ResizableTwoPaneLayout.this),getSplitRatio(ResizableTwoPaneLayout.this))
                            );
                            // setSplitRatioOf only stores the value, so this call is what
                            // re-measures and re-lays out the panes at the new split.
                            requestLayout();
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setPressed(false);
                            break;
                    }
                    // Consuming every event keeps the handle receiving the rest of the gesture
                    // after ACTION_DOWN.
                    return true;
                }
            });
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Any orientation other than VERTICAL is laid out horizontally.
        if (mOrientation == VERTICAL) {
            layoutVertical(l, t, r, b);
        } else {
            layoutHorizontal(l, t, r, b);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, whatever the mode, and this view reports exactly those
        // sizes below.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Children are classified once and kept across passes. The child with the handle id
        // becomes mDragView, and the next two become the panes. A second handle or a third pane
        // throws.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (mDragViewResId != -1 && child.getId() == mDragViewResId) {
                if (mDragView == null) {
                    mDragView = child;
                } else if (child != mDragView) {
                    throw new RuntimeException("There can only be one drag view");
                }
            } else if (mFirstChild == null) {
                mFirstChild = child;
            } else if (mSecondChild == null) {
                mSecondChild = child;
            } else if (child != mFirstChild && child != mSecondChild) {
                throw new RuntimeException(TAG + " can have two children at most");
            }
        }

        if (mOrientation == HORIZONTAL) {
            // Uses the sizes from this pass's specs.
            int firstWidth = (int) (parentWidth * mSplitRatio);
            int firstChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY);
            int contentHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
            measureChild(mFirstChild, firstChildWidthMeasureSpec, contentHeightSpec);
            // The handle is measured within the first pane's exact width, so its own layout params
            // decide its size up to that bound.
            if (mDragView != null) {
                measureChild(mDragView, firstChildWidthMeasureSpec, contentHeightSpec);
            }
            // The second pane takes the remainder, so truncation leaves no gap: 1000 wide at 0.35
            // gives 350 and 650.
            int secondWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth - firstWidth, MeasureSpec.EXACTLY);
            measureChild(mSecondChild, secondWidthMeasureSpec, contentHeightSpec);
        } else if (mOrientation == VERTICAL) {
            int firstHeight = (int) (parentHeight * mSplitRatio);
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
            int firstChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec(firstHeight, MeasureSpec.EXACTLY);
            measureChild(mFirstChild, contentWidthSpec, firstChildHeightMeasureSpec);
            if (mDragView != null) {
                measureChild(mDragView, contentWidthSpec, firstChildHeightMeasureSpec);
            }
            int secondHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight - firstHeight, MeasureSpec.EXACTLY);
            measureChild(mSecondChild, contentWidthSpec, secondHeightMeasureSpec);
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Sets the orientation for the dual pane view. Must be one of {@code HORIZONTAL} or {@code VERTICAL}
     * 
     * @param orientation the desired orientation
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    /**
     * Sets the split ratio of the pane. The value is assumed to be between 0.0f and 1.0f
     * 
     * @param ratio the desired ratio
     */
    public void setSplitRatio(float ratio) {
        // The comparison is exact, so only a changed value triggers a layout request. The value is
        // not clamped to the bounds here.
        if (mSplitRatio != ratio) {
            mSplitRatio = ratio;
            requestLayout();
        }
    }

    /**
     * @param rpl the ResizableTwoPaneLayout instance
     * @return the split ratio between 0 and 1
     */
    public static float getSplitRatio(ResizableTwoPaneLayout rpl) {
        return rpl.mSplitRatio;
    }

    /**
     * @param rpl the ResizableTwoPaneLayout instance
     * @param ratio the split ratio between 0 and 1
     */
    public static void setSplitRatioOf(ResizableTwoPaneLayout rpl, float ratio) {
        // Unlike setSplitRatio, this assigns directly and requests no layout, so callers must
        // trigger one themselves.
        rpl.mSplitRatio = ratio;
    }

    /**
     * @param rpl the ResizableTwoPaneLayout instance
     * @return the orientation, {@link ResizableTwoPaneLayout#HORIZONTAL} or {@link ResizableTwoPaneLayout#VERTICAL}
     */
    public static int getOrientationOf(ResizableTwoPaneLayout rpl) {
        return rpl.mOrientation;
    }

    /**
     * @param rpl the ResizableTwoPaneLayout instance
     * @return the min split ratio
     */
    public static float getMinSplitRatio(ResizableTwoPaneLayout rpl) {
        return rpl.mMinSplitRatio;
    }

    /**
     * @param rpl the ResizableTwoPaneLayout instance
     * @return the max split ratio
     */
    public static float getMaxSplitRatio(ResizableTwoPaneLayout rpl) {
        return rpl.mMaxSplitRatio;
    }
}
