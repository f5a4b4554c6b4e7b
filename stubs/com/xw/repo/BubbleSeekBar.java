// Stand-in for BubbleSeekBar (com.xw.repo), which no registry serves: a SeekBar that labels its
// sections with the texts its CustomSectionTextArray gives, shows a bubble with the text its
// BubbleCallBack gives above the thumb while it is dragged, and reports progress to its listener.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface BubbleCallBack {
        String getBubbleText(String progress, String offsetX);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /** What getConfigBuilder() hands out; the app asks for it and sets nothing on it. */
    public final class ConfigBuilder {
        private ConfigBuilder() {
        }
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BubbleCallBack bubbleCallBack;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private OnProgressChangedListener listener;
    private boolean dragging;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                    listener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, fromUser);
                }
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                }
                invalidate();
            }
        });
    }

    public void setBubbleCallBack(BubbleCallBack callBack) {
        bubbleCallBack = callBack;
        invalidate();
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(getMax(), new SparseArray<>());
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        listener = onProgressChangedListener;
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    private float thumbX(int progress) {
        int span = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (getMax() == 0 ? 0 : span * (float) progress / getMax());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionTexts != null) {
            for (int i = 0; i < sectionTexts.size(); i++) {
                canvas.drawText(sectionTexts.valueAt(i), thumbX(sectionTexts.keyAt(i)), getHeight() - textPaint.descent(), textPaint);
            }
        }
        if (dragging && bubbleCallBack != null) {
            float x = thumbX(getProgress());
            String text = bubbleCallBack.getBubbleText(String.valueOf(getProgress()), String.valueOf(x));
            if (text != null) {
                canvas.drawText(text, x, -textPaint.ascent(), textPaint);
            }
        }
    }
}
