/*
 * LinearLayout that paints its own background. A stored bitmap, tiled across the view, takes
 * priority over a stored colour, and when neither is set the normal drawing runs. The background
 * setters feed these fields instead of the standard View background, except that setBackground
 * passes a ColorDrawable on to the superclass.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OTLinearLayout extends LinearLayout {
    Bitmap mBackgroundImage = null;
    int mBackgroundColor = Color.TRANSPARENT;


    public OTLinearLayout(Context context) {
        super(context);

        // ViewGroups skip onDraw by default, and clearing this flag lets the custom background
        // draw.
        setWillNotDraw(false);
    }

    public OTLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

            if(null != mBackgroundImage) {

                float xPos = 0;
                float yPos;
                float imgWidth = mBackgroundImage.getWidth();
                float imgHeight = mBackgroundImage.getHeight();

                // Tiles column by column from the top-left corner. For example, width 250 with a
                // 100 px image draws columns at x 0, 100 and 200.
                while(xPos < width) {
                    yPos = 0;
                    while(yPos < height) {
                        canvas.drawBitmap(mBackgroundImage, xPos, yPos, null);
                        yPos += imgHeight;
                    }

                    xPos += imgWidth;
                }
            }
            else if(Color.alpha(mBackgroundColor) > 0) {
                Paint drawPaint = new Paint();

                drawPaint.setColor(mBackgroundColor);
                drawPaint.setStyle(Paint.Style.FILL);

                canvas.drawRect(0, 0, width, height, drawPaint);
            }
            else {
                super.onDraw(canvas);
            }

    }

    @Override
    public void setBackground(Drawable background) {
        // Only colour and bitmap drawables have any effect; any other type, and null, is ignored.
        if(background instanceof ColorDrawable) {
            super.setBackground(background);
        }
        else if(background instanceof BitmapDrawable) {
            mBackgroundImage = ((BitmapDrawable) background).getBitmap();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stores the colour and leaves the superclass background as it is; the colour appears
        // on the next onDraw unless an image is set.
        mBackgroundColor = color;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The decoded bitmap replaces any earlier image and then takes priority over the colour.
        mBackgroundImage = BitmapFactory.decodeResource(getResources(), resid);
    }

}
