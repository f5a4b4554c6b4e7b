/*
 * Image view that shades the part of a download not yet done as a semi-transparent black pie over
 * its image. setProgress stores a percentage and invalidates. onDraw then sizes the pie rectangle
 * from the overlay drawable id read from XML attributes and draws a sector from the progress point
 * clockwise back to 12 o'clock. A static helper scans a bitmap for fully transparent pixels and
 * logs their bounds.
 */
package quabevio.melvovio.fragments.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import java.util.Locale;

import unnamed.StackLogger;

/**
 * Displays download progress in the form of a filled pie that is drawn on top of the target image.
 * */
public class DownloadProgressView extends AppCompatImageView {

    private static final int DRAW_ARC_FROM_DEGREE = -90;                // 12-o'clock position

    /**
     * Drawable id from the first styled attribute, used by updateProgressRect to pick the pie's
     * proportions; it stays 0 when that attribute is absent.
     */
    @DrawableRes
    int mRes;

    /**
     * Inset in pixels on every side of the pie rectangle; 5dp by default when only the drawable
     * attribute is set.
     */
    private float mMargin;
    private RectF mRect;
    private Paint mPaint;
    /**
     * Read as a percentage by onDraw: 0 shades the full circle and 100 shades nothing.
     */
    private int mProgress;

    public DownloadProgressView(Context context) {
        super(context);
        init(null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray styledAttr = getContext().obtainStyledAttributes(attrs,
                R.styleable.DownloadProgressView);
        // Both attributes are read only when the drawable attribute at index 0 is present;
        // otherwise mRes and mMargin stay 0.
        if( null != styledAttr && styledAttr.hasValue(0) ) {
            mRes = styledAttr.getResourceId(0, R.drawable.ic_book_download_overlay);
            mMargin = styledAttr.getDimension(1, UIUtils.convertDpToPixels(5));
            styledAttr.recycle();
        }

        mRect = new RectF();
        mPaint = new Paint();
        mPaint.setColor(0xbb000000);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Runs pixel-by-pixel over bitmap and logs results.
     * @param bmp the bitmap to log.
     */
    @SuppressWarnings("unused")
    public static void logTransparentDimens(Bitmap bmp) {
        // Bounds start inverted so transparent pixels can narrow them. If none is found, the log
        // shows the width and height as minimums and 0 as maximums.
        int minX = bmp.getWidth();
        int minY = bmp.getHeight();
        int maxX = 0;
        int maxY = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (bmp.getPixel(x, y) == 0) { // fully transparent pixel
                    if (x < minX) minX = x;
                    else if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    else if (y > maxY) maxY = y;
                }
            }
        }

        String toLog = String.format(Locale.getDefault(), "---------------------RESULT loX=%d, hiX=%d, loY=%d, hiY=%d", minX, maxX, minY, maxY);
        StackLogger.getInstance().printCallerWithMessage(toLog);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw so the pie follows the current width and height.
        updateProgressRect( mRes );
        // At 25 progress the sector starts at 0 degrees (3 o'clock) and sweeps 270 degrees
        // clockwise back to 12 o'clock, leaving the first quarter clear.
        float startAngle = DRAW_ARC_FROM_DEGREE + ((float) mProgress / (float) 100) * 360;
        float sweepAngle = (1 - ((float) mProgress / (float) 100)) * 360;
        canvas.drawArc(mRect, startAngle, sweepAngle, true, mPaint);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Will update dims of progress circle according to passed res ID of what is drawn.
     *
     * @param drawRes the res ID
     */
    public void updateProgressRect(@DrawableRes int drawRes) {
        // Each known overlay maps to fixed fractions of the view size, inset by mMargin; with
        // width 200 and margin 5 the first case gives a left edge of about 22.6. Any other id
        // leaves the rect unchanged, and after init that is all zeros.
        switch (drawRes) {
            case R.drawable.ic_book_download_overlay:
                mRect.left = getWidth() * 0.0882353F + mMargin;
                mRect.right = getWidth() * 0.9117647F - mMargin;
                mRect.top = getHeight() * 0.21232876F + mMargin;
                mRect.bottom = getHeight() * 0.7853881F - mMargin;
                break;
            case R.drawable.ic_book_downloading_overlay_list_view:
                mRect.left = getWidth() * 0.11111111F + mMargin;
                mRect.right = getWidth() * 0.9222222F - mMargin;
                mRect.top = getHeight() * 0.18939394F + mMargin;
                mRect.bottom = getHeight() * 0.7878788F - mMargin;
                break;
            case R.drawable.ic_audio_book_download_overlay: // audio
                mRect.left = getWidth() * 0.16666667F + mMargin;
                mRect.right = getWidth() * 0.8333333F - mMargin;
                mRect.top = getHeight() * 0.16993465F + mMargin;
                mRect.bottom = getHeight() * 0.83006537F - mMargin;
                break;
            case R.drawable.ic_audio_book_downloading_overlay_list_view: // audio
                mRect.left = getWidth() * 0.06818182F + mMargin;
                mRect.right = getWidth() * 0.92424244F - mMargin;
                mRect.top = getHeight() * 0.07575758F + mMargin;
                mRect.bottom = getHeight() * 0.92424244F - mMargin;
                break;
        }
    }
}
