/*
 * Progress bar that draws its own progress as a stroked arc, taking color, stroke width and start
 * offset from styled attributes or from defaults.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

public class CircularProgressBar extends ProgressBar {

	private Paint mPaint;
	private RectF mRect;
	private int mStrokeWidth;
	private float mStartPercent;
	
	public CircularProgressBar(Context context) {
		super(context);
		init(null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {

		int color = getContext().getColor(R.color.olive_tree_green);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
		// The color is taken only when index 0 is set; stroke width and start percent fall back to
		// 3dp and 0.
		if (a.hasValue(0)) {
			color = a.getColor(0, 0);
		}
		mStrokeWidth = a.getDimensionPixelSize(2, (int) UIUtils.convertDpToPixels(3));
		mStartPercent = a.getFloat(1, 0.0f);
		a.recycle();

		mRect = new RectF();
		mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Insets the bounds by the stroke width so the stroke is drawn inside the view.
		mRect.set(mStrokeWidth, mStrokeWidth, getHeight() - mStrokeWidth, getWidth() - mStrokeWidth);

		float max;
		// A max of zero or less falls back to 100, which avoids dividing by zero.
		if (getMax() <= 0) {
			max = 100;
		} else {
			max = getMax();
		}

		// Example: progress 25 with max 100 gives a 90 degree sweep; a start percent of 50 begins
		// it at 180 degrees, measured clockwise from the right.
		float progress = 360 * (getProgress() / max);
		float start = 360 * (mStartPercent / max);
		canvas.drawArc(mRect, start, progress, false, mPaint);
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/**
	 * Does not invalidate, so the new start shows only on the next redraw.
	 */
	public void setStartPercent(float per) {
		mStartPercent = per;
	}

}
