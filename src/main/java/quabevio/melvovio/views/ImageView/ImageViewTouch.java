/*
 * Displays a drawable through a matrix built in two parts: mBaseMatrix fits and centres the image
 * in the view, and mSuppMatrix holds the user's zoom and pan on top of it. Touch events feed a
 * pinch detector and, when no pinch is running, a scroll and double-tap detector. Each handler
 * edits mSuppMatrix and then calls applyMatrix to show the combined result.
 */
package quabevio.melvovio.views.ImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image fitted to the view and lets the user zoom it with two
 * fingers (up to four times), pan the zoomed image, and return to the fitted size by double
 * tapping.
 */
public class ImageViewTouch extends AppCompatImageView
{
	private static final float MAX_ZOOM = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch( Context context )
	{
		super(context);
		init(context);
	}

	public ImageViewTouch( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		init(context);
	}

	private void init( Context context )
	{
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale( ScaleGestureDetector detector )
			{
				float scale = getZoom();
				// Keeps the zoom between 1 and 4; for example, zoom 3 with factor 2 gives target
				// 4, so the image is scaled by 4/3 about the fingers' focus.
				float target = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
				mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
			{
				// Panning is refused at the fitted size.
				if (getZoom() <= 1f)
					return false;
				// Scroll distances are the previous position minus the current one, so negating
				// them moves the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap( MotionEvent e )
			{
				mSuppMatrix.reset();
				applyMatrix();
				return true;
			}
		});
	}

	/** The zoom relative to the fitted image: 1 when not zoomed. */
	public float getZoom()
	{
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only uniform scales and translations reach mSuppMatrix, so its x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable( Drawable drawable )
	{
		super.setImageDrawable(drawable);
		// The superclass constructor may call this before field initializers run, while the matrix
		// is still null.
		if (mSuppMatrix == null)
			return;
		mSuppMatrix.reset();
		fitImage();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the fit is recomputed; the user's zoom and pan are kept.
		fitImage();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		mScaleDetector.onTouchEvent(event);
		// Skipping this during a pinch stops the fingers' motion from also panning.
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Scales the image to fit the view, centred. */
	private void fitImage()
	{
		Drawable drawable = getDrawable();
		// If there is no drawable or no size yet, the base stays identity.
		mBaseMatrix.reset();
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
		{
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix()
	{
		mDisplayMatrix.set(mBaseMatrix);
		// The zoom and pan act in view coordinates, after the fit.
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}
}
