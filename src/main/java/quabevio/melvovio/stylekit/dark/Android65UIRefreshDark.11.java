package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Icon colors come from the two static fields, which are read at draw time. Set them before
 * drawing, because an unset int field is 0, which is fully transparent black.
 */
public class Android65UIRefreshDark
{
    //region color
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    //endregion

    //region enumerations
    public static enum ResizingBehavior
    {
        AspectFit,
        AspectFill,
        Stretch,
        Center,

    }
    //endregion

    public static class CacheForLgCalendarDark
    {
        /**
         * The private constructor means this class is only a holder for static reusable objects.
         * Drawing allocates no new Paint, Path or RectF.
         */
        private CacheForLgCalendarDark() {}

        /**
         * One Paint is shared by every call, and it is reset before each use. Drawing this icon
         * from two threads at once would make the calls overwrite each other's paint state.
         */
        private static Paint paint = new Paint();
        /**
         * The 70 x 70 size here is the design space that the scale factors in drawLgCalendarDark
         * assume.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 70.0f, 70.0f);
        /**
         * This is filled in on every draw by resizingBehaviorApply. Its contents are only
         * meaningful right after a call.
         */
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        //region getters
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static Paint getPaint() { return paint; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static Path getRectanglePath() { return rectanglePath; }
        //endregion
    }

    /**
     * @param frame    frame to draw the icon in
     * @param behavior defines how the drawing will resize when the frame changes
     * @param tapped   determines whether to draw the normal or tapped style
     */
    public static void drawHyperlinksIconDark(Canvas canvas, final RectF frame, final ResizingBehavior behavior, boolean tapped)
    {
        Paint paint = CacheForHyperlinksIconDark.getPaint();
        // The color is chosen once for the whole icon, so every shape in it shares the tapped or
        // untapped color.
        int iconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        // Save before translating and scaling, so that the restore at the end leaves the caller's
        // canvas matrix exactly as it was.
        canvas.save();

        RectF resizedFrame = CacheForHyperlinksIconDark.getResizedFrame();
        // The result goes into the shared cached RectF, which is then read for the translate and
        // scale below.
        resizingBehaviorApply(behavior, CacheForHyperlinksIconDark.getOriginalFrame(), frame, resizedFrame);

        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Path coordinates below are in a 24 x 24 design space. A 48 x 48 resized frame gives a
        // scale of 2 on each axis. This divisor must match the original frame the cache provides.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

    {

        RectF rectangleRect = CacheForHyperlinksIconDark.getRectangleRect();
        rectangleRect.set(5.0f, 6.0f, 14.0f, 7.0f);

        Path rectanglePath = CacheForHyperlinksIconDark.getRectanglePath();
        // The cached path must be reset before adding to it. Otherwise rectangles from earlier
        // calls would pile up in the path.
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        // Reset clears anything left over from a previous shape or call before the flags, style
        // and color are set again. Removing the reset could let an earlier stroke width or shader
        // leak into this fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(rectanglePath, paint);

        RectF rectangle2Rect = CacheForHyperlinksIconDark.getRectangle2Rect();
        rectangle2Rect.set(5.0f, 8.0f, 14.0f, 9.0f);

        Path rectangle2Path = CacheForHyperlinksIconDark.getRectangle2Path();
        rectangle2Path.reset();
        rectangle2Path.addRect(rectangle2Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(rectangle2Path, paint);

        RectF bezier2Rect = CacheForHyperlinksIconDark.getBezier2Rect();
        bezier2Rect.set(10.95f, 14, 14, 15);

        Path bezier2Path = CacheForHyperlinksIconDark.getBezier2Path();
        bezier2Path.reset();
        bezier2Path.moveTo(14, 14);
        bezier2Path.cubicTo(14, 14,
                14, 15,
                14, 15);
        bezier2Path.lineTo(11.66f, 15);
        bezier2Path.cubicTo(11.49f, 14.63f,
                11.24f, 14.29f,
                10.95f, 14);
        bezier2Path.lineTo(14, 14);
        bezier2Path.cubicTo(14, 14,
                14, 14,
                14, 14);

        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier2Path, paint);

        RectF bezier3Rect = CacheForHyperlinksIconDark.getBezier3Rect();
        bezier3Rect.set(11.96f, 16, 14, 17);

        Path bezier3Path = CacheForHyperlinksIconDark.getBezier3Path();
        bezier3Path.reset();
        bezier3Path.moveTo(14, 16);
        bezier3Path.cubicTo(14, 16,
                14, 17,
                14, 17);
        bezier3Path.lineTo(11.96f, 17);
        bezier3Path.cubicTo(11.99f, 16.84f,
                12, 16.67f,
                12, 16.5f);
        bezier3Path.cubicTo(12, 16.33f,
                11.99f, 16.16f,
                11.96f, 16);
        bezier3Path.lineTo(14, 16);
        bezier3Path.cubicTo(14, 16,
                14, 16,
                14, 16);

        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier3Path, paint);

        RectF bezier5Rect = CacheForHyperlinksIconDark.getBezier5Rect();
        bezier5Rect.set(2, 2, 21.83f, 22);

        Path bezier5Path = CacheForHyperlinksIconDark.getBezier5Path();
        bezier5Path.reset();
        bezier5Path.moveTo(14, 18);
        bezier5Path.cubicTo(14, 18,
                14, 19,
                14, 19);
        bezier5Path.lineTo(10.95f, 19);
        bezier5Path.cubicTo(11.24f, 18.71f,
                11.49f, 18.37f,
                11.66f, 18);
        bezier5Path.lineTo(14, 18);
        bezier5Path.cubicTo(14, 18,
                14, 18,
                14, 18);
        bezier5Path.close();
        // bezier5Path combines several separate closed shapes into one path, so they are all
        // filled with a single draw call.
        bezier5Path.moveTo(14, 12);
        bezier5Path.cubicTo(14, 12,
                14, 13,
                14, 13);
        bezier5Path.lineTo(10, 13);
        bezier5Path.cubicTo(10, 12.66f,
                10, 12.32f,
                10, 12);
        bezier5Path.lineTo(14, 12);
        bezier5Path.cubicTo(14, 12,
                14, 12,
                14, 12);
        bezier5Path.close();
        bezier5Path.moveTo(7, 13);
        bezier5Path.lineTo(5, 13);
        bezier5Path.lineTo(5, 12);
        bezier5Path.lineTo(7, 12);
        bezier5Path.cubicTo(7, 12.32f,
                7, 12.66f,
                7, 13);
        bezier5Path.close();
        bezier5Path.moveTo(17, 3);
        bezier5Path.cubicTo(17, 3,
                17, 5.7f,
                17, 9);
        bezier5Path.lineTo(15, 9);
        bezier5Path.cubicTo(15, 6.48f,
                15, 4.5f,
                15, 4.5f);
        bezier5Path.cubicTo(15, 4.22f,
                14.78f, 4,
                14.5f, 4);
        bezier5Path.lineTo(4.5f, 4);
        bezier5Path.cubicTo(4.22f, 4,
                4, 4.22f,
                4, 4.5f);
        bezier5Path.lineTo(4, 19.5f);
        bezier5Path.cubicTo(4, 19.78f,
                4.22f, 20,
                4.5f, 20);
        bezier5Path.lineTo(14.5f, 20);
        bezier5Path.cubicTo(14.78f, 20,
                15, 19.78f,
                15, 19.5f);
        bezier5Path.cubicTo(15, 19.5f,
                15, 15.75f,
                15, 12);
        bezier5Path.lineTo(17, 12);
        bezier5Path.cubicTo(17, 16.5f,
                17, 21,
                17, 21);
        bezier5Path.cubicTo(17, 21.55f,
                16.55f, 22,
                16, 22);
        bezier5Path.lineTo(3, 22);
        bezier5Path.cubicTo(2.45f, 22,
                2, 21.55f,
                2, 21);
        bezier5Path.lineTo(2, 3);
        bezier5Path.cubicTo(2, 2.66f,
                2.17f, 2.36f,
                2.43f, 2.18f);
        bezier5Path.cubicTo(2.59f, 2.07f,
                2.79f, 2, 3, 2);
        bezier5Path.lineTo(16, 2);
        bezier5Path.cubicTo(16.55f, 2,
                17, 2.45f,
                17, 3);
        bezier5Path.close();
        bezier5Path.moveTo(7, 11);
        bezier5Path.lineTo(5, 11);
        bezier5Path.lineTo(5, 10);
        bezier5Path.lineTo(7, 10);
        bezier5Path.cubicTo(7, 10.29f,
                7, 10.63f,
                7, 11);
        bezier5Path.close();
        // This contour starts at (19, 7.67) and draws the arrowhead and shaft that end in the
        // circle around (8.5, 16.5).
        bezier5Path.moveTo(19, 7.67f);
        bezier5Path.cubicTo(19, 7.67f,
                20.28f, 8.96f,
                21.12f, 9.79f);
        bezier5Path.lineTo(21.83f, 10.5f);
        bezier5Path.lineTo(19, 13.33f);
        bezier5Path.lineTo(18.29f, 12.62f);
        bezier5Path.cubicTo(18.29f, 12.62f,
                19.29f, 11.63f,
                19.91f, 11);
        bezier5Path.lineTo(9, 11);
        bezier5Path.cubicTo(9, 12.06f,
                9, 13.76f,
                9, 15.09f);
        bezier5Path.cubicTo(9.61f, 15.33f,
                10, 15.87f,
                10, 16.5f);
        bezier5Path.cubicTo(10, 17.33f,
                9.33f, 18,
                8.5f, 18);
        bezier5Path.cubicTo(7.67f, 18,
                7, 17.33f,
                7, 16.5f);
        bezier5Path.cubicTo(7, 15.85f,
                7.42f, 15.29f,
                8, 15.09f);
        bezier5Path.cubicTo(8, 13.01f,
                8, 10,
                8, 10);
        bezier5Path.lineTo(9, 10);
        bezier5Path.cubicTo(9, 10,
                16.96f, 10,
                19.91f, 10);
        bezier5Path.cubicTo(19.15f, 9.23f,
                18.29f, 8.38f,
                18.29f, 8.38f);
        bezier5Path.cubicTo(18.29f, 8.38f,
                18.96f, 7.71f,
                19, 7.67f);
        bezier5Path.close();
        bezier5Path.moveTo(19, 7.67f);
        bezier5Path.lineTo(19, 7.67f);
        bezier5Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier5Path, paint);

    }

        // This must pair with the earlier save. Without it, the translate and scale would build up
        // across repeated draws on the same canvas.
        canvas.restore();
    }
    
    public static void drawLgCalendarDark(Canvas canvas, final RectF frame, final ResizingBehavior behavior, boolean tapped)
    {
        Paint paint = CacheForLgCalendarDark.getPaint();
        // With tapped set, the rectangle uses the tapped base color at alpha 77 of 255, about 30
        // percent opacity.
        int disabledColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        // The cast truncates 0.2f * 255 = 51.0 to 51, so the untapped rectangle is about 20
        // percent opaque. Changing the factor can shift the alpha by one because the result is
        // truncated, not rounded.
        int color = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, (int)(0.2f * 255));
        // The tapped state replaces the faint color before any drawing, so only the rectangle's
        // tint changes here. The outline still uses iconColor from the next line.
        if (tapped) { color = disabledColor; }
        // The outline color follows the same tapped rule as the hyperlinks icon, so both icons
        // change color together when pressed.
        int iconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();

        RectF resizedFrame = CacheForLgCalendarDark.getResizedFrame();
        // The resized frame is written into the cached RectF, not a new object. Reading it after
        // another draw of this icon will show that later call's values.
        resizingBehaviorApply(behavior, CacheForLgCalendarDark.getOriginalFrame(), frame, resizedFrame);

        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Path coordinates below are in a 70 x 70 design space, which matches the cached original
        // frame. For example, a resized frame 140 wide gives a scale of 2, so the point (64, 28)
        // lands at (128, 56) from the frame's corner. If the original frame size changes, this
        // divisor must change with it, or the drawing will be the wrong size.
        canvas.scale(resizedFrame.width() / 70.0f, resizedFrame.height() / 70.0f);

        {

            RectF bezier2Rect = CacheForLgCalendarDark.getBezier2Rect();
            bezier2Rect.set(2, 1, 68, 68);

            Path bezier2Path = CacheForLgCalendarDark.getBezier2Path();
            // The cached path is reused, so reset is required here. Without it, each draw would
            // add its contours onto the previous ones.
            bezier2Path.reset();
            bezier2Path.moveTo(51, 19);
            bezier2Path.cubicTo(51, 19,
                    51, 23.29f,
                    51, 28);
            bezier2Path.lineTo(64, 28);
            bezier2Path.lineTo(64, 30);
            bezier2Path.lineTo(51, 30);
            bezier2Path.cubicTo(51, 32.75f,
                    51, 35.85f,
                    51, 39);
            bezier2Path.lineTo(64, 39);
            bezier2Path.lineTo(64, 41);
            bezier2Path.lineTo(51, 41);
            bezier2Path.cubicTo(51, 44.11f,
                    51, 47.21f,
                    51, 50);
            bezier2Path.lineTo(64, 50);
            bezier2Path.lineTo(64, 52);
            bezier2Path.lineTo(51, 52);
            bezier2Path.cubicTo(51, 57.24f,
                    51, 61,
                    51, 61);

            bezier2Path.lineTo(49, 61);
            bezier2Path.cubicTo(49, 61,
                    49, 57.24f,
                    49, 52);
            bezier2Path.lineTo(36, 52);
            bezier2Path.cubicTo(36, 57.24f,
                    36, 61,
                    36, 61);
            bezier2Path.lineTo(34, 61);
            bezier2Path.cubicTo(34, 61,
                    34, 57.24f,
                    34, 52);
            bezier2Path.lineTo(21, 52);
            bezier2Path.cubicTo(21, 57.24f,
                    21, 61,
                    21, 61);
            bezier2Path.lineTo(19, 61);
            bezier2Path.cubicTo(19, 61,
                    19, 57.24f,
                    19, 52);
            bezier2Path.lineTo(6, 52);
            bezier2Path.lineTo(6, 50);
            bezier2Path.lineTo(19, 50);
            bezier2Path.cubicTo(19, 47.21f,
                    19, 44.11f,
                    19, 41);
            bezier2Path.lineTo(6, 41);
            bezier2Path.lineTo(6, 39);
            bezier2Path.lineTo(19, 39);
            bezier2Path.cubicTo(19, 35.85f,
                    19, 32.75f,
                    19, 30);
            bezier2Path.lineTo(6, 30);
            bezier2Path.lineTo(6, 28);
            bezier2Path.lineTo(19, 28);
            bezier2Path.cubicTo(19, 23.29f,
                    19, 19,
                    19, 19);
            bezier2Path.lineTo(21, 19);
            bezier2Path.cubicTo(21, 19,
                    21, 23.29f,
                    21, 28);
            bezier2Path.lineTo(34, 28);
            bezier2Path.cubicTo(34, 23.29f,
                    34, 19,
                    34, 19);
            bezier2Path.lineTo(36, 19);
            bezier2Path.cubicTo(36, 19,
                    36, 23.29f,
                    36, 28);
            bezier2Path.lineTo(49, 28);
            bezier2Path.cubicTo(49, 23.29f,
                    49, 19,
                    49, 19);
            bezier2Path.lineTo(51, 19);
            bezier2Path.cubicTo(51, 19,
                    51, 19,
                    51, 19);
            // This path holds many closed subpaths in a single fill. With the default winding fill
            // type, whether an inner contour shows as a hole depends on its direction, so
            // reversing any contour's point order can turn a gap into solid fill.
            bezier2Path.close();
            bezier2Path.moveTo(49, 30);
            bezier2Path.lineTo(36, 30);
            bezier2Path.cubicTo(36, 32.75f,
                    36, 35.85f,
                    36, 39);
            bezier2Path.lineTo(49, 39);
            bezier2Path.cubicTo(49, 35.85f,
                    49, 32.75f,
                    49, 30);
            bezier2Path.close();
            bezier2Path.moveTo(34, 30);
            bezier2Path.lineTo(21, 30);
            bezier2Path.cubicTo(21, 32.75f,
                    21, 35.85f,
                    21, 39);
            bezier2Path.lineTo(34, 39);
            bezier2Path.cubicTo(34, 35.85f,
                    34, 32.75f,
                    34, 30);
            bezier2Path.close();
            bezier2Path.moveTo(49, 41);
            bezier2Path.lineTo(36, 41);
            bezier2Path.cubicTo(36, 44.11f,
                    36, 47.21f,
                    36, 50);
            bezier2Path.lineTo(49, 50);
            bezier2Path.cubicTo(49, 47.21f,
                    49, 44.11f,
                    49, 41);
            bezier2Path.close();
            bezier2Path.moveTo(34, 41);
            bezier2Path.lineTo(21, 41);
            bezier2Path.cubicTo(21, 44.11f,
                    21, 47.21f,
                    21, 50);
            bezier2Path.lineTo(34, 50);
            bezier2Path.cubicTo(34, 47.21f,
                    34, 44.11f,
                    34, 41);
            bezier2Path.close();
            // This contour is the outer body of the calendar. Its top edge dips down at x 10 to 21
            // and 49 to 60 to leave room for the two rings drawn further down.
            bezier2Path.moveTo(60, 4);
            bezier2Path.lineTo(66.37f, 4);
            bezier2Path.cubicTo(67.26f, 4,
                    68, 4.9f,
                    68, 5.77f);
            bezier2Path.lineTo(68, 66.42f);
            bezier2Path.cubicTo(68, 67.28f,
                    67.27f, 68,
                    66.37f, 68);
            bezier2Path.lineTo(3.63f, 68);
            bezier2Path.cubicTo(2.74f, 68,
                    2, 67.29f,
                    2, 66.42f);
            bezier2Path.lineTo(2, 5.77f);
            bezier2Path.cubicTo(2, 4.91f,
                    2.73f, 4,
                    3.63f, 4);
            bezier2Path.lineTo(10, 4);
            bezier2Path.lineTo(10, 7.5f);
            bezier2Path.cubicTo(10, 9.28f,
                    10.63f, 10,
                    12.5f, 10);
            bezier2Path.lineTo(18.5f, 10);
            bezier2Path.cubicTo(20.34f, 10,
                    21, 9.31f,
                    21, 7.5f);
            bezier2Path.lineTo(21, 4);
            bezier2Path.lineTo(49, 4);
            bezier2Path.lineTo(49, 7.5f);
            bezier2Path.cubicTo(49, 9.28f,
                    49.63f, 10,
                    51.5f, 10);
            bezier2Path.lineTo(57.5f, 10);
            bezier2Path.cubicTo(59.34f, 10,
                    60, 9.31f,
                    60, 7.5f);
            bezier2Path.lineTo(60, 4);
            bezier2Path.lineTo(60, 4);
            bezier2Path.close();
            // These are the grid area and the header strip drawn inside the body contour. How they
            // appear depends on the winding direction they have relative to the outer contour.
            bezier2Path.moveTo(6, 19);
            bezier2Path.lineTo(6, 61);
            bezier2Path.lineTo(64, 61);
            bezier2Path.lineTo(64, 19);
            bezier2Path.lineTo(6, 19);
            bezier2Path.close();
            bezier2Path.moveTo(6, 14);
            bezier2Path.lineTo(6, 17);
            bezier2Path.lineTo(64, 17);
            bezier2Path.lineTo(64, 14);
            bezier2Path.lineTo(6, 14);
            bezier2Path.close();
            // The two rings sit at x 12 to 19 and 51 to 58, centered in the notches of the body's
            // top edge.
            bezier2Path.moveTo(15.5f, 1);
            bezier2Path.cubicTo(17.34f, 1,
                    19, 2.43f,
                    19, 4.19f);
            bezier2Path.lineTo(19, 6.5f);
            bezier2Path.cubicTo(19, 7.43f,
                    18.42f, 8,
                    17.5f, 8);
            bezier2Path.lineTo(13.57f, 8);
            bezier2Path.cubicTo(12.61f, 8,
                    12, 7.39f,
                    12, 6.5f);
            bezier2Path.lineTo(12, 4.19f);
            bezier2Path.cubicTo(12, 2.42f,
                    13.68f, 1,
                    15.5f, 1);
            bezier2Path.close();
            bezier2Path.moveTo(54.5f, 1);
            bezier2Path.cubicTo(56.34f, 1,
                    58, 2.43f,
                    58, 4.19f);
            bezier2Path.lineTo(58, 6.5f);
            bezier2Path.cubicTo(58, 7.43f,
                    57.42f, 8,
                    56.5f, 8);
            bezier2Path.lineTo(52.57f, 8);
            bezier2Path.cubicTo(51.61f, 8,
                    51, 7.39f,
                    51, 6.5f);
            bezier2Path.lineTo(51, 4.19f);
            bezier2Path.cubicTo(51, 2.42f,
                    52.68f, 1,
                    54.5f, 1);
            bezier2Path.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);

            canvas.drawPath(bezier2Path, paint);

            RectF rectangleRect = CacheForLgCalendarDark.getRectangleRect();
            // This fills the top-left grid cell, 6 to 19 by 19 to 28, which lines up with the grid
            // lines of the path above. It is drawn after the outline so the faint color sits on
            // top.
            rectangleRect.set(6, 19, 19, 28);

            Path rectanglePath = CacheForLgCalendarDark.getRectanglePath();
            rectanglePath.reset();
            rectanglePath.addRect(rectangleRect, Path.Direction.CW);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Only this cell uses the faint color. Every other shape in the icon uses iconColor.
            paint.setColor(color);

            canvas.drawPath(rectanglePath, paint);
        }

        canvas.restore();
    }
}
