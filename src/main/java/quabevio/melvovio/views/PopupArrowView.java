/*
 * Draws an ImageView plus an optional two-part shaded arrow whose direction is chosen by the
 * view's tag. init reads the tag as a number from 0 to 3, picks the matching coordinate tables and
 * gradient pair, and builds two closed four-point paths. onDraw paints the image first and then
 * fills each path with its own gradient. With no tag or any other number the paths stay null, and
 * only the image is drawn. All coordinates are dp values converted to pixels when the instance is
 * created.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import quabevio.melvovio.util.UIUtils;

public class PopupArrowView extends ImageView {

    /**
     * Direction selector parsed from the tag: 0, 1, 2 or 3 builds an arrow, and any other value
     * builds nothing.
     */
    private int mTag;

    private Paint mPaint;

    private Path mPath1;
    private Path mPath2;

    /**
     * Each direction has four arrays, X and Y for a top quad and a bottom quad, and index i of an
     * X array pairs with index i of the matching Y array. For tag 0 the top quad runs (0,12),
     * (10,2), (10,6), (0,16) dp and the bottom quad runs (0,20), (10,30), (10,26), (0,16) dp, so
     * the two bands meet at (0,16) on the left edge and spread out to x 10.
     */
    private int[] mPathLeftTopXs = {0, (int) UIUtils.convertDpToPixels(10), (int) UIUtils.convertDpToPixels(10), 0};
    private int[] mPathLeftTopYs = {(int) UIUtils.convertDpToPixels(12), (int) UIUtils.convertDpToPixels(2), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathLeftBottomXs = {0, (int) UIUtils.convertDpToPixels(10), (int) UIUtils.convertDpToPixels(10), 0};
    private int[] mPathLeftBottomYs = {(int) UIUtils.convertDpToPixels(20), (int) UIUtils.convertDpToPixels(30), (int) UIUtils.convertDpToPixels(26), (int) UIUtils.convertDpToPixels(16)};

    /**
     * Tag 1 uses the tag 0 shape with X and Y swapped, so its bands meet at (16,0) on the top
     * edge.
     */
    private int[] mPathUpTopXs = {(int) UIUtils.convertDpToPixels(12), (int) UIUtils.convertDpToPixels(2), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathUpTopYs = {0, (int) UIUtils.convertDpToPixels(10), (int) UIUtils.convertDpToPixels(10), 0};
    private int[] mPathUpBottomXs = {(int) UIUtils.convertDpToPixels(20), (int) UIUtils.convertDpToPixels(30), (int) UIUtils.convertDpToPixels(26), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathUpBottomYs = {0, (int) UIUtils.convertDpToPixels(10), (int) UIUtils.convertDpToPixels(10), 0};

    /**
     * Tag 2 mirrors tag 0 by x becoming 16 minus x, so its bands meet at (16,16) and spread left
     * to x 6.
     */
    private int[] mPathRightTopXs = {(int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathRightTopYs = {(int) UIUtils.convertDpToPixels(12), (int) UIUtils.convertDpToPixels(2), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathRightBottomXs = {(int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathRightBottomYs = {(int) UIUtils.convertDpToPixels(20), (int) UIUtils.convertDpToPixels(30), (int) UIUtils.convertDpToPixels(26), (int) UIUtils.convertDpToPixels(16)};

    /**
     * Tag 3 mirrors tag 1 by y becoming 16 minus y, so its bands meet at (16,16) and spread up to
     * y 6.
     */
    private int[] mPathDownTopXs = {(int) UIUtils.convertDpToPixels(12), (int) UIUtils.convertDpToPixels(2), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathDownTopYs = {(int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathDownBottomXs = {(int) UIUtils.convertDpToPixels(20), (int) UIUtils.convertDpToPixels(30), (int) UIUtils.convertDpToPixels(26), (int) UIUtils.convertDpToPixels(16)};
    private int[] mPathDownBottomYs = {(int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(6), (int) UIUtils.convertDpToPixels(16)};

    /**
     * One gradient per quad, running from fully transparent to black at alpha 0x33; CLAMP holds
     * the end colours beyond the gradient line.
     */
    private Shader mShader1;
    private Shader mShader2;

    public PopupArrowView(Context context) {
        super(context);

        this.init();
    }

    public PopupArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public PopupArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        this.init();
    }

    public PopupArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.init();
    }

    /**
     * Field initialisers have already run after the superclass constructor, so the coordinate
     * tables are ready here. The paint is created before the tag check, so it exists for every
     * instance. A tag that is not a String throws ClassCastException, and a non-numeric string
     * throws NumberFormatException.
     */
    private void init() {
        this.mPaint = new Paint();

        // The tag must be a numeric string already set when the constructor runs. Without a tag
        // no arrow is set up.
        if (this.getTag() == null) {
            return;
        }
        this.mTag = Integer.valueOf((String) this.getTag());

        int[] pathTopXs;
        int[] pathTopYs;
        int[] pathBottomXs;
        int[] pathBottomYs;

        switch (this.mTag) {
            case 0:
                // For tag 0 the first gradient runs from (0,12) to (4,16) dp, from the top quad's
                // outer corner toward the meeting point, and darkens along that line.
                this.mShader1 = new LinearGradient(0, (int) UIUtils.convertDpToPixels(12),
                        (int) UIUtils.convertDpToPixels(4), (int) UIUtils.convertDpToPixels(16), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);
                this.mShader2 = new LinearGradient(0, (int) UIUtils.convertDpToPixels(20),
                        (int) UIUtils.convertDpToPixels(4), (int) UIUtils.convertDpToPixels(16), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);

                pathTopXs = this.mPathLeftTopXs;
                pathTopYs = this.mPathLeftTopYs;
                pathBottomXs = this.mPathLeftBottomXs;
                pathBottomYs = this.mPathLeftBottomYs;
                break;
            case 1:
                this.mShader1 = new LinearGradient((int) UIUtils.convertDpToPixels(12), 0,
                        (int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(4), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);
                this.mShader2 = new LinearGradient((int) UIUtils.convertDpToPixels(20), 0,
                        (int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(4), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);

                pathTopXs = this.mPathUpTopXs;
                pathTopYs = this.mPathUpTopYs;
                pathBottomXs = this.mPathUpBottomXs;
                pathBottomYs = this.mPathUpBottomYs;
                break;
            case 2:
                this.mShader1 = new LinearGradient((int) UIUtils.convertDpToPixels(16),
                        (int) UIUtils.convertDpToPixels(12), (int) UIUtils.convertDpToPixels(12),
                        (int) UIUtils.convertDpToPixels(16), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);
                this.mShader2 = new LinearGradient((int) UIUtils.convertDpToPixels(16),
                        (int) UIUtils.convertDpToPixels(20), (int) UIUtils.convertDpToPixels(12),
                        (int) UIUtils.convertDpToPixels(16), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);

                pathTopXs = this.mPathRightTopXs;
                pathTopYs = this.mPathRightTopYs;
                pathBottomXs = this.mPathRightBottomXs;
                pathBottomYs = this.mPathRightBottomYs;
                break;
            case 3:
                this.mShader1 = new LinearGradient((int) UIUtils.convertDpToPixels(12),
                        (int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(16),
                        (int) UIUtils.convertDpToPixels(12), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);
                this.mShader2 = new LinearGradient((int) UIUtils.convertDpToPixels(20),
                        (int) UIUtils.convertDpToPixels(16), (int) UIUtils.convertDpToPixels(16),
                        (int) UIUtils.convertDpToPixels(12), 0x00000000, 0x33000000, Shader.TileMode.CLAMP);

                pathTopXs = this.mPathDownTopXs;
                pathTopYs = this.mPathDownTopYs;
                pathBottomXs = this.mPathDownBottomXs;
                pathBottomYs = this.mPathDownBottomYs;
                break;
            default:
                // For any other tag value the paths stay null, and onDraw then draws only the image.
                return;
        }

        // Each path starts at point 0, visits points 1 to 3 and returns to point 0, which closes
        // the quad for the fill.
        this.mPath1 = new Path();
        this.mPath1.moveTo(pathTopXs[0], pathTopYs[0]);
        this.mPath1.lineTo(pathTopXs[1], pathTopYs[1]);
        this.mPath1.lineTo(pathTopXs[2], pathTopYs[2]);
        this.mPath1.lineTo(pathTopXs[3], pathTopYs[3]);
        this.mPath1.lineTo(pathTopXs[0], pathTopYs[0]);

        this.mPath2 = new Path();
        this.mPath2.moveTo(pathBottomXs[0], pathBottomYs[0]);
        this.mPath2.lineTo(pathBottomXs[1], pathBottomYs[1]);
        this.mPath2.lineTo(pathBottomXs[2], pathBottomYs[2]);
        this.mPath2.lineTo(pathBottomXs[3], pathBottomYs[3]);
        this.mPath2.lineTo(pathBottomXs[0], pathBottomYs[0]);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so that the arrow is painted over it.
        super.onDraw(canvas);

        if (this.mPath1 == null || this.mPath2 == null) {
            return;
        }

        this.mPaint.setStyle(Paint.Style.FILL);
        // While a shader is set, the gradient rather than this colour supplies the fill colour.
        this.mPaint.setColor(0xFF0000FF);

        // The same Paint serves both fills, so its shader is switched before each drawPath.
        this.mPaint.setShader(this.mShader1);
        canvas.drawPath(this.mPath1, this.mPaint);

        this.mPaint.setShader(this.mShader2);
        canvas.drawPath(this.mPath2, this.mPaint);
    }
}
