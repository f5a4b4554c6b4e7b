/*
 * Draws a rounded colour swatch, or, when flagged, a transparent swatch with a dashed grey border
 * plus an add icon or a theme-supplied trash icon. init derives stroke width, inset padding and
 * corner radius from resources and builds one shared Paint, which onDraw reconfigures on each
 * draw. In the layout editor's preview, a fixed blue fill and a fixed dash length are used and no
 * HighlightColor is created.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import unnamed.HighlightColor;

public class SwatchView extends View {

    private boolean mAddSymbol;
    private boolean mRemoveSymbol;
    private Paint mPaint;
    private PathEffect mEffect;
    private PathEffect mDashEffect;
    private HighlightColor mColor;
    private long mIntensity;
    /**
     * Half the stroke width, so a stroke centred on the rectangle's edge stays inside the view.
     */
    private float padding;
    /**
     * Corner radius is twice the stroke width; a 2px stroke gives 1px padding and 4px corners.
     */
    private float mRadius;
    private int mDarkBorderColor = Color.GRAY;
    private RectF mFillRect;
    private float mStrokeWidth = 1;

    private void init() {
        Context context = getContext();
        if (context != null) {
            mDarkBorderColor = context.getColor(R.color.dark_grey);
            mStrokeWidth = context.getResources().getDimension(R.dimen.swatch_stroke_width);
            padding = mStrokeWidth / 2f;
            mRadius = mStrokeWidth * 2f;
        }
        // Dash and gap length: 4dp converted at runtime, or a flat 10px in the editor preview.
        float pad_px = 4;
        if (!isInEditMode()) {
            pad_px = UIUtils.convertDpToPixels(pad_px);
        } else {
            pad_px = 10;
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAlpha(255);
        // Equal on and off intervals, so dashes and gaps are both pad_px long, starting at phase
        // 0.
        mDashEffect = new DashPathEffect(new float[]{pad_px, pad_px}, 0);
        // Captured before any dash is applied, so the plain swatch case gets the paint's initial
        // path effect.
        mEffect = mPaint.getPathEffect();
        if (!isInEditMode()) {
            mColor = new HighlightColor((short) 255, (short) 0, (short) 0);
        }
        mFillRect = new RectF();
    }


    public SwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void SetOTColor(HighlightColor color) {
        mColor.copyFrom(color);
        invalidate();
    }

    public boolean isAddSymbol() {
        return mAddSymbol;
    }

    @Override
    public void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        int color;
        int borderColor;
        PathEffect effect;
        // Both symbol modes share a transparent fill, a grey border and the dashed effect.
        if (mAddSymbol || mRemoveSymbol) {
            color = Color.TRANSPARENT;
            borderColor = Color.GRAY;
            effect = mDashEffect;
        } else {
            if (!isInEditMode()) {
                int temp = mColor.toNativeColor();
                // Alpha = (intensity × 0.003 + 0.7) × 255: intensity 0 gives 178, 50 gives 216,
                // and 100 gives 255, mapping 0–100 onto 70–100% opacity.
                color = Color.argb((int) ((mIntensity * .01 * .3 + .7) * 255.0), Color.red(temp), Color.green(temp), Color.blue(temp));
            } else {
                color = Color.BLUE;
            }
            borderColor = mDarkBorderColor;
            effect = mEffect;
        }
        // The fill is drawn first and the border stroke over it; in symbol modes the fill is
        // transparent, so only the border shows.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mFillRect.set(padding, padding, width - padding, height - padding);
        canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);
        if (mAddSymbol) {
            mPaint.setStyle(Paint.Style.STROKE);
            // The path effect stays on the shared paint after this draw, since nothing here resets
            // it.
            mPaint.setPathEffect(effect);
            mPaint.setColor(borderColor);
            canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);
            Drawable addImage = getContext().getDrawable(R.drawable.ic_add);
            if (addImage != null) {
                // The add icon is stretched to the full canvas size, not kept at its intrinsic
                // size.
                addImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                addImage.draw(canvas);
            }
        } else if (mRemoveSymbol) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(effect);
            mPaint.setColor(borderColor);
            canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.otTrashIcon, typedValue, true);
            // The bitmap is decoded from the theme-resolved resource on every draw of the remove
            // state.
            Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), typedValue.resourceId);
            // Centres the bitmap: a 100px-wide view with a 40px bitmap gives x = 60 / 2 = 30.
            int x = (getWidth() - bm.getWidth());
            int y = (getHeight() - bm.getHeight());
            x = x / 2;
            y = y / 2;
            canvas.drawBitmap(bm, x, y, mPaint);
        }
    }

    public void setAddSymbol(boolean paintAdd) {
        mAddSymbol = paintAdd;
        invalidate();
    }

    /**
     * No invalidate here, so a new intensity shows only at the next redraw.
     */
    public void setIntensity(long intensity) {
        mIntensity = intensity;
    }

    public void setRemoveSymbol(boolean paintRemove) {
        mRemoveSymbol = paintRemove;
        invalidate();
    }
}
