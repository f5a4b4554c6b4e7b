/*
 * Draws a time ruler for an audio track. drawScale turns the current width into a
 * pixels-per-millisecond factor and invalidates the view. onDraw then paints tick marks and, once
 * setVersified(true) has been called, verse labels at each verse's start time. Every drawing
 * helper reuses the shared mTempPaint and mTempRect, so the colour set in drawEbookScale and the
 * text size set in drawScale apply to ticks and labels alike.
 */
package quabevio.melvovio.UXControl.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import quabevio.melvovio.audio.util.AudioTextUtil;
import quabevio.melvovio.util.UIUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ScaleView extends FrameLayout {

    private final RectF mTempRect = new RectF();
    private final Paint mTempPaint = new Paint();

    /**
     * Holds pixels per millisecond, despite its name. It is -1 until drawScale runs, so no ticks
     * or labels are drawn before then.
     */
    private float mPixelsToMillis = -1;

    /**
     * Chooses whether onDraw adds verse labels. The setter does not invalidate, so a change shows
     * on the next draw.
     */
    private boolean isVersified;

    public ScaleView(Context context) {
        super(context);
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawEbookScale(Canvas canvas) {
        // Until drawScale has set a nonzero scale there is nothing to place ticks against.
        if (mPixelsToMillis <= 0) {
            return;
        }

        // one tick every 6 seconds
        float pixels = 6000 * mPixelsToMillis;

        // Ticks are half-transparent black, and verse labels drawn after them in the same pass use
        // the same colour.
        mTempPaint.setColor(Color.argb(128, 0, 0, 0));
        int width = getWidth();
        int i=0;
        // Example: at width 1080 the scale is 1080 / 240000 = 0.0045, so ticks fall 27 px apart,
        // 40 in all. Ticks 0, 5, 10 and so on are major, which is one every 30 s. Minor ticks are
        // nudged one pixel right.
        for(float x = 0; x < width; x += pixels) {
            if (i % 5 == 0 ) {
                drawMajorLine(canvas, (int)x);
            }
            else {
                drawMinorLine(canvas, (int)x+1);
            }
            i++;
        }
    }

    private void drawMajorLine(Canvas canvas, int xPos) {
        int height = getHeight();
        // A major tick is a 3 px bar spanning 35% to 65% of the height.
        mTempRect.set(xPos, (int) (height * .35F), xPos + 3, (int) (height * .65F));
        canvas.drawRect(mTempRect, mTempPaint);
    }

    private void drawMinorLine(Canvas canvas, int xPos) {
        int height = getHeight();
        // A minor tick is shorter and thinner: a 2 px bar spanning 40% to 60% of the height.
        mTempRect.set(xPos, (int) (height * .4F), xPos + 2, (int) (height * .6F));
        canvas.drawRect(mTempRect, mTempPaint);
    }

    private void drawText(Canvas canvas, String txt, int xPos, int yPos) {
        // The baseline sits 25 px below yPos.
        canvas.drawText(txt, xPos, yPos + 25, mTempPaint);
    }

    private void drawVersifiedScale(Canvas canvas) {
        if (mPixelsToMillis < 0) {
            return;
        }

        List<AudioTextUtil.AudioVerseData> verses = AudioTextUtil.Instance().getTrackVerses();
        if (verses == null) {
            return;
        }
        int lastXPos = 0;
        int neededSpaceBetweenSections = (int) UIUtils.convertDpToPixels(24);
        for (AudioTextUtil.AudioVerseData verse : verses) {
            int yPos = (int) (getHeight() * .68F);
            // Only the last three digits of the integer reference are shown; for example, 1002
            // gives "v2".
            int verseNum = ((int)verse.reference) % 1000;
            String txt = String.format(Locale.getDefault(), "v%d", verseNum);
            int xPos = (int)(verse.start * mPixelsToMillis);
            // A label is drawn only if it starts more than 24 dp past the last drawn label, and
            // skipped labels do not move lastXPos. With 24 dp = 72 px and verses at 50, 100, 160
            // and 180 px, the labels at 100 and 180 are drawn.
            if (xPos > lastXPos + neededSpaceBetweenSections) {
                drawText(canvas, txt, xPos, yPos);
                lastXPos = xPos;
            }
        }
    }

    public void drawScale() {
        // The full width always stands for 240 s; a zero width before layout gives a zero scale
        // and no ticks are drawn until drawScale runs again.
        mPixelsToMillis = getWidth() / (240F * 1000F); // 4 minutes max
        // Sets the text size, in pixels, on the shared paint that drawText uses.
        mTempPaint.setTextSize(30);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawEbookScale(canvas);
        if (isVersified) {
            drawVersifiedScale(canvas);
        }
    }

    public void setVersified(boolean isFrameworkTrack) {
        this.isVersified = isFrameworkTrack;
    }
}
