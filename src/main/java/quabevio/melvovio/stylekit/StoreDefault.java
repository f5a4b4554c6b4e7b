/*
 * Renders two 24x24 vector icons, a library icon and a store icon, onto an Android Canvas or into
 * new bitmaps, each optionally drawn in a highlighted tapped colour. Every drawing entry point
 * funnels into one of the two four-argument drawing methods. Those methods save the canvas, fit
 * the 24x24 design frame into the requested rectangle through resizingBehaviorApply, scale the
 * canvas, paint layered paths in a fixed order, then restore the canvas. The static colours and
 * the gradient built from them feed every layer, so the colour fields must be initialised before
 * the gradient. The bitmap and native-size overloads pass a frame equal to the design frame, which
 * resizingBehaviorApply hands back unchanged.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.PaintCodeColor;
import quabevio.melvovio.util.splash.PaintCodeGradient;

import unnamed.PathCommands;

/**
 * Holds only static members, so nothing here depends on an instance; the public constructor below
 * creates one with no state of its own.
 */
class StoreDefault {
    public static int white = Color.argb(255, 255, 255, 255);          /* 1.0 FFFFFFFF */
    public static int black = Color.argb(255, 0, 0, 0);               /* 1.0 FF000000 */
    public static int iconColor = Color.argb(138, 0, 0, 0);             /* 0.541176 8A000000 */
    /**
     * Derived from iconColor, so it must stay declared after it. Static fields initialise top to
     * bottom, and moving this line above iconColor would read that field while it is still 0.
     */
    public static int iconColor7Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 18);
    /**
     * Same base colour with 0 as the alpha argument; it becomes the second colour of iconGradient.
     */
    public static int iconColor0Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 0);
    /**
     * Highlight colour, used only by the overlay layer that each four-argument drawing method
     * paints when isTapped is true.
     */
    public static int iconColorTappd = Color.argb(255, 119, 170, 60);  /* 1.0 #77AA3C */
    /**
     * Two-colour gradient from iconColor7Percent to iconColor0Percent, with null as the second
     * argument. Each gradient layer asks it for a linear shader between two points. It must follow
     * both colour fields in the file, or it would capture zeros.
     */
    public static PaintCodeGradient iconGradient = new PaintCodeGradient(new int[]{iconColor7Percent, iconColor0Percent}, null);
    /**
     * Chosen by callers and read only by resizingBehaviorApply; a null value there reaches its
     * switch and throws NullPointerException.
     */
    public enum ResizingBehavior {
        AspectFit, /* preserve aspect ratio, scale the rectangle as large as possible within target rectangle */
        AspectFill, /* preserve aspect ratio, fill the target rectangle completely, some portion will be clipped off */
        Stretch,/* fill the target rectangle, ignoring the aspect ratio */
        Center, /* keep the original size, centered in the target rectangle */;
    }

    public StoreDefault() {}

    /**
     * Library icon rendered into a 24x24 bitmap.
     *
     * @param isTapped draws the highlighted state
     * @return the rendered bitmap
     */
    public static Bitmap imageOfLibraryIcon(boolean isTapped) {
        // A new bitmap is allocated on each call, and the caller owns it; its size is 24x24
        // whatever the tapped state.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // The two-argument overload passes the 24x24 design frame itself, which matches this
        // bitmap's size.
        drawLibraryIcon(new Canvas(bitmap), isTapped);
        return bitmap;
    }

    /**
     * Store icon rendered into a 24x24 bitmap.
     *
     * @param isTapped draws the highlighted state
     * @return the rendered bitmap
     */
    public static Bitmap imageOfStoreIcon(boolean isTapped) {
        // Allocates a fresh 24x24 bitmap per call, exactly like imageOfLibraryIcon.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), isTapped);
        return bitmap;
    }

    /**
     * Library icon in its native 24x24 frame.
     *
     * @param canvas
     * @param isTapped
     */
    public static void drawLibraryIcon(Canvas canvas, boolean isTapped) {
        // Because this frame equals the design frame, resizingBehaviorApply returns it as is and
        // the AspectFit choice has no effect.
        drawLibraryIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isTapped);
    }

    /**
     * Store icon in its native 24x24 frame.
     *
     * @param canvas
     * @param isTapped
     */
    public static void draw(Canvas canvas, boolean isTapped) {
        // The frame equals the design frame, so no fitting takes place and AspectFit changes
        // nothing.
        draw(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isTapped);
    }

    /**
     * Store icon fitted into the given rectangle.
     *
     * @param canvas  target canvas
     * @param rect    rectangle of the icon
     * @param isTapped draws the highlighted state
     */
    public static void draw(Canvas canvas, RectF rect, boolean isTapped) {
        // AspectFit keeps the icon square: a 48x32 rect yields a 32x32 icon centred in it, as
        // traced in resizingBehaviorApply.
        draw(canvas, rect, ResizingBehavior.AspectFit, isTapped);
    }

    /**
     * Library icon; the tapped state is drawn highlighted.
     *
     * @param canvas         target canvas
     * @param fillFrame      Rect, bounds of painting area (item or icon)
     * @param resizing       how the icon is fitted into the frame
     * @param isTapped       draws the highlighted state
     */
    public static void drawLibraryIcon(Canvas canvas, RectF fillFrame, ResizingBehavior resizing, boolean isTapped) {
        /// * General Declarations
        canvas.save();
        // The canvas.save just above pairs with canvas.restore at the end, so the scale applied
        // below does not leak into the caller's later drawing. The 24x24 design frame is fitted
        // into fillFrame; for example, AspectFit into (0,0,48,32) gives (8,0,40,32).
        RectF targetFrame = resizingBehaviorApply(resizing,
                /*Rect*/new RectF(0, 0, 24, 24),
                fillFrame);


        // The helper receives the fitted frame's top-left corner, the frame and the base size 24.
        // Its return value becomes the horizontal scale, while the vertical scale is worked out
        // separately on the next line.
        float resized_scaleX = PathCommands.translateCanvasScale(canvas, new PointF(targetFrame.left, targetFrame.top).x,
                new PointF(targetFrame.left, targetFrame.top).y, targetFrame, 24);

        // Fitted height over the 24-unit design height, e.g. 32 / 24 ≈ 1.333 for the AspectFit
        // example above.
        float resized_scaleY = targetFrame.height() / 24;

        // From here on every coordinate is in the 24x24 design space.
        canvas.scale(resized_scaleX, resized_scaleY);

        /// * Shadow Declarations
        RectF shadowLineRect = new RectF(2, 2, 22, 22);

        /// * Bezier Drawing
        Path path = new Path();
        // Each setStyle call below turns this ordinal back into Paint.Style.FILL via
        // values()[STYLE__FILL], so every layer is a plain fill.
        int STYLE__FILL = Paint.Style.FILL.ordinal();
        // Base layer: the full icon outline in iconColor. Each later layer paints over it, so the
        // order of the drawPath calls decides what stays visible.
        Paint smartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The moveTo and lineTo calls give the corners of nested blocks, e.g. the outer column
        // from (2,3) to (7,22) around inner ones spanning x 3 to 6. With the even-odd rule set
        // below, areas inside an even number of subpaths stay unfilled.
        path.moveTo(9, 5);
        path.lineTo(9, 17);
        path.lineTo(14, 17);
        PathCommands.closeTrianglePath(path, 14, 5, 9, 5);
        path.moveTo(9, 4);
        path.lineTo(9, 3);
        path.lineTo(14, 3);
        PathCommands.closeTrianglePath(path, 14, 4, 9, 4);
        path.moveTo(9, 18);
        path.lineTo(9, 19);
        path.lineTo(14, 19);
        PathCommands.closeTrianglePath(path, 14, 18, 9, 18);
        path.moveTo(11, 8);
        path.lineTo(11, 7);
        path.lineTo(12, 7);
        path.lineTo(12, 8);
        path.lineTo(13, 8);
        path.lineTo(13, 9);
        path.lineTo(12, 9);
        path.lineTo(12, 12);
        path.lineTo(11, 12);
        path.lineTo(11, 9);
        path.lineTo(10, 9);
        PathCommands.closeTrianglePath(path, 10, 8, 11, 8);
        path.moveTo(17, 7);
        path.lineTo(17, 6);
        path.lineTo(21, 6);
        PathCommands.closeTrianglePath(path, 21, 7, 17, 7);
        path.moveTo(17, 8);
        path.lineTo(17, 19);
        path.lineTo(21, 19);
        PathCommands.closeTrianglePath(path, 21, 8, 17, 8);
        path.moveTo(3, 5);
        path.lineTo(3, 4);
        path.lineTo(6, 4);
        PathCommands.closeTrianglePath(path, 6, 5, 3, 5);
        path.moveTo(3, 6);
        path.lineTo(3, 19);
        path.lineTo(6, 19);
        PathCommands.closeTrianglePath(path, 6, 6, 3, 6);
        path.moveTo(2, 3);
        path.lineTo(2, 22);
        path.lineTo(7, 22);
        PathCommands.closeTrianglePath(path, 7, 3, 2, 3);
        path.moveTo(4, 17);
        path.lineTo(4, 18);
        path.lineTo(5, 18);
        PathCommands.closeTrianglePath(path, 5, 17, 4, 17);
        path.moveTo(16, 5);
        path.lineTo(16, 22);
        path.lineTo(22, 22);
        PathCommands.closeTrianglePath(path, 22, 5, 16, 5);
        path.moveTo(8, 2);
        path.lineTo(8, 22);
        path.lineTo(15, 22);
        PathCommands.closeTrianglePath(path, 15, 2, 8, 2);
        path.moveTo(18, 17);
        path.lineTo(18, 18);
        path.lineTo(20, 18);
        path.lineTo(20, 17);
        path.lineTo(18, 17);
        path.close();
        // The even-odd rule is what turns the nested blocks into holes; under the default winding
        // rule, nested subpaths may fill solid.
        path.setFillType(Path.FillType.EVEN_ODD);
        smartPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        smartPaint.setColor(iconColor);
        canvas.drawPath(path, smartPaint);

        /// * LibBack Draw
        RectF libBackRect = new RectF(3, 6, 6, 19);

        /// * LibBack Drawing
        Path libBackPath = new Path();
        // Gradient overlay for the left column: the same 3..6 by 6..19 block as in the outline,
        // with the small 4..5 by 17..18 square left as an even-odd hole.
        libBackPath.moveTo(3, 6);
        libBackPath.lineTo(6, 6);
        libBackPath.lineTo(6, 19);
        PathCommands.closeTrianglePath(libBackPath, 3, 19, 3, 6);
        libBackPath.moveTo(4, 17);
        libBackPath.lineTo(5, 17);
        libBackPath.lineTo(5, 18);
        libBackPath.lineTo(4, 18);
        libBackPath.lineTo(4, 17);
        libBackPath.close();
        Paint libBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        libBackPath.setFillType(Path.FillType.EVEN_ODD);
        libBackPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        // Vertical line through x = 4.5, the midpoint of 3 and 6, from the block's bottom (19) to
        // its top (6), so the gradient spans the column's full height.
        libBackPaint.setShader(iconGradient.linearGradient(4.5f, 19, 4.5f, 6));
        canvas.drawPath(libBackPath, libBackPaint);

        //// * LibBack ends

        /// * LibFront Draw
        RectF libFrontRect = new RectF(17, 8, 21, 19);

        /// * LibFront Drawing
        Path libFrontPath = new Path();
        // Right-column overlay: block 17..21 by 8..19, with the 18..20 by 17..18 rectangle as its
        // even-odd hole.
        libFrontPath.moveTo(17, 8);
        libFrontPath.lineTo(21, 8);
        libFrontPath.lineTo(21, 19);
        PathCommands.closeTrianglePath(libFrontPath, 17, 19, 17, 8);
        libFrontPath.moveTo(18, 17);
        libFrontPath.lineTo(20, 17);
        libFrontPath.lineTo(20, 18);
        libFrontPath.lineTo(18, 18);
        libFrontPath.lineTo(18, 17);
        libFrontPath.close();
        Paint libFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        libFrontPath.setFillType(Path.FillType.EVEN_ODD);
        libFrontPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        // x = 19 is the midpoint of 17 and 21; the line spans the block's height from 19 up to 8.
        libFrontPaint.setShader(iconGradient.linearGradient(19, 19, 19, 8));
        canvas.drawPath(libFrontPath, libFrontPaint);

        //// * LibFront ends

        /// * Bookshelf Draw
        RectF boardBookShelfRect = new RectF(9, 18, 14, 19);

        /// * Bookshelf Board Drawing
        Path boardBookShelfPath = new Path();
        // Solid rectangle 9..14 by 18..19 in iconColor7Percent, painted without a gradient.
        boardBookShelfPath.addRect(boardBookShelfRect, Path.Direction.CW);
        Paint boardBookShelfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boardBookShelfPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        boardBookShelfPaint.setColor(iconColor7Percent);
        canvas.drawPath(boardBookShelfPath, boardBookShelfPaint);

        /// * Bookshelf Drawing
        RectF boardWithBooksRect = new RectF(9, 5, 14, 17);

        /// * Bookshelf Drawing
        Path boardWithBooksPath = new Path();
        // Central block 9..14 by 5..17, with the plus-shaped cut-out between (10,7) and (13,12) as
        // its even-odd hole.
        boardWithBooksPath.moveTo(11, 8);
        boardWithBooksPath.lineTo(11, 7);
        boardWithBooksPath.lineTo(12, 7);
        boardWithBooksPath.lineTo(12, 8);
        boardWithBooksPath.lineTo(13, 8);
        boardWithBooksPath.lineTo(13, 9);
        boardWithBooksPath.lineTo(12, 9);
        boardWithBooksPath.lineTo(12, 12);
        boardWithBooksPath.lineTo(11, 12);
        boardWithBooksPath.lineTo(11, 9);
        boardWithBooksPath.lineTo(10, 9);
        PathCommands.closeTrianglePath(boardWithBooksPath, 10, 8, 11, 8);
        boardWithBooksPath.moveTo(9, 5);
        boardWithBooksPath.lineTo(14, 5);
        boardWithBooksPath.lineTo(14, 17);
        boardWithBooksPath.lineTo(9, 17);
        boardWithBooksPath.lineTo(9, 5);
        boardWithBooksPath.close();
        Paint boardWithBooksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boardWithBooksPath.setFillType(Path.FillType.EVEN_ODD);
        boardWithBooksPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        // x = 11.5 centres the line between 9 and 14; it spans the block from 17 up to 5.
        boardWithBooksPaint.setShader(iconGradient.linearGradient(11.5f, 17, 11.5f, 5));
        canvas.drawPath(boardWithBooksPath, boardWithBooksPaint);

        // The tapped layer repeats the base outline point for point and is drawn last. Its
        // iconColorTappd fill therefore covers the base fill and any gradient lying under it. Any
        // change to the outline must be made in both places.
        if (isTapped) {
            /// * ShadowTest Draw
            RectF shadowTestRect = new RectF(2, 2, 22, 22);

            /// * ShadowTest Drawing
            Path shadowTestPath = new Path();
            shadowTestPath.moveTo(9, 5);
            shadowTestPath.lineTo(9, 17);
            shadowTestPath.lineTo(14, 17);
            PathCommands.closeTrianglePath(shadowTestPath, 14, 5, 9, 5);
            shadowTestPath.moveTo(9, 4);
            shadowTestPath.lineTo(9, 3);
            shadowTestPath.lineTo(14, 3);
            PathCommands.closeTrianglePath(shadowTestPath, 14, 4, 9, 4);
            shadowTestPath.moveTo(9, 18);
            shadowTestPath.lineTo(9, 19);
            shadowTestPath.lineTo(14, 19);
            PathCommands.closeTrianglePath(shadowTestPath, 14, 18, 9, 18);
            shadowTestPath.moveTo(11, 8);
            shadowTestPath.lineTo(11, 7);
            shadowTestPath.lineTo(12, 7);
            shadowTestPath.lineTo(12, 8);
            shadowTestPath.lineTo(13, 8);
            shadowTestPath.lineTo(13, 9);
            shadowTestPath.lineTo(12, 9);
            shadowTestPath.lineTo(12, 12);
            shadowTestPath.lineTo(11, 12);
            shadowTestPath.lineTo(11, 9);
            shadowTestPath.lineTo(10, 9);
            PathCommands.closeTrianglePath(shadowTestPath, 10, 8, 11, 8);
            shadowTestPath.moveTo(17, 7);
            shadowTestPath.lineTo(17, 6);
            shadowTestPath.lineTo(21, 6);
            PathCommands.closeTrianglePath(shadowTestPath, 21, 7, 17, 7);
            shadowTestPath.moveTo(17, 8);
            shadowTestPath.lineTo(17, 19);
            shadowTestPath.lineTo(21, 19);
            PathCommands.closeTrianglePath(shadowTestPath, 21, 8, 17, 8);
            shadowTestPath.moveTo(3, 5);
            shadowTestPath.lineTo(3, 4);
            shadowTestPath.lineTo(6, 4);
            PathCommands.closeTrianglePath(shadowTestPath, 6, 5, 3, 5);
            shadowTestPath.moveTo(3, 6);
            shadowTestPath.lineTo(3, 19);
            shadowTestPath.lineTo(6, 19);
            PathCommands.closeTrianglePath(shadowTestPath, 6, 6, 3, 6);
            shadowTestPath.moveTo(2, 3);
            shadowTestPath.lineTo(2, 22);
            shadowTestPath.lineTo(7, 22);
            PathCommands.closeTrianglePath(shadowTestPath, 7, 3, 2, 3);
            shadowTestPath.moveTo(4, 17);
            shadowTestPath.lineTo(4, 18);
            shadowTestPath.lineTo(5, 18);
            PathCommands.closeTrianglePath(shadowTestPath, 5, 17, 4, 17);
            shadowTestPath.moveTo(16, 5);
            shadowTestPath.lineTo(16, 22);
            shadowTestPath.lineTo(22, 22);
            PathCommands.closeTrianglePath(shadowTestPath, 22, 5, 16, 5);
            shadowTestPath.moveTo(8, 2);
            shadowTestPath.lineTo(8, 22);
            shadowTestPath.lineTo(15, 22);
            PathCommands.closeTrianglePath(shadowTestPath, 15, 2, 8, 2);
            shadowTestPath.moveTo(18, 17);
            shadowTestPath.lineTo(18, 18);
            shadowTestPath.lineTo(20, 18);
            shadowTestPath.lineTo(20, 17);
            shadowTestPath.lineTo(18, 17);
            shadowTestPath.close();
            Paint shadowTestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowTestPath.setFillType(Path.FillType.EVEN_ODD);
            shadowTestPaint.setStyle(Paint.Style.values()[STYLE__FILL]);

            shadowTestPaint.setColor(iconColorTappd);
            canvas.drawPath(shadowTestPath, shadowTestPaint);
            //// * ShadowTest ends
        }

        // Balances the save at the start; without it the caller's canvas would stay scaled.
        canvas.restore();
    }
    /**
     * Store icon; the tapped state is drawn highlighted.
     *
     * @param canvas      target canvas
     * @param requireCell Rect is entire cell or button layout where the icon is drawn
     * @param resizing    how the icon is fitted into the cell
     * @param isTapped    draws the highlighted state
     */
    public static void draw(Canvas canvas, RectF requireCell, ResizingBehavior resizing, boolean isTapped) {
        // * General Declarations
        canvas.save();
        // Same fitting and scaling steps as drawLibraryIcon, with requireCell as the target. For
        // example, Center in a 48x48 cell gives (12,12,36,36), so the vertical scale is 24 / 24 =
        // 1.
        RectF targetFrame = resizingBehaviorApply(resizing,
                /*Rect*/new RectF(0, 0, 24, 24),
                requireCell);


        float resized_scaleX = PathCommands.translateCanvasScale(canvas, new PointF(targetFrame.left, targetFrame.top).x, new PointF(targetFrame.left, targetFrame.top).y, targetFrame, 24);
        float resized_scaleY = targetFrame.height() / 24;

        canvas.scale(resized_scaleX, resized_scaleY);

        // * Shadow Declarations
        RectF shadowBaseRect = new RectF(2, 5, 21.78f, 20.5f);

        // * Bezier Drawing
        Path bezierPath = new Path();
        int STYLE__FILL = Paint.Style.FILL.ordinal();
        // Base layer in iconColor: one closed outline built from lines and cubic corner curves,
        // followed by two closed round subpaths.
        Paint smartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bezierPath.moveTo(21, 9);
        bezierPath.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
        bezierPath.lineTo(20.19f, 16.04f);
        bezierPath.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
        bezierPath.lineTo(10.01f, 17);
        bezierPath.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
        bezierPath.lineTo(5.01f, 7.99f);
        bezierPath.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
        bezierPath.lineTo(3.64f, 7.07f);
        bezierPath.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
        bezierPath.lineTo(2.09f, 5.9f);
        bezierPath.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
        bezierPath.lineTo(4.51f, 5);
        bezierPath.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
        bezierPath.lineTo(10, 15);
        bezierPath.lineTo(19, 15);
        bezierPath.lineTo(20.67f, 10);
        bezierPath.lineTo(11.51f, 10);
        bezierPath.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
        bezierPath.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
        bezierPath.lineTo(20.99f, 9);
        bezierPath.cubicTo(21, 9, 21, 9, 21, 9);
        bezierPath.close();
        // Circle of radius 1.25 centred at (10.25,19.25). The four cubics pass through
        // (11.5,19.25), (10.25,18) and (9,19.25), then return to (10.25,20.5).
        bezierPath.moveTo(10.25f, 20.5f);
        bezierPath.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
        bezierPath.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
        bezierPath.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
        bezierPath.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
        bezierPath.close();
        // The same circle shifted 8 units right, centred at (18.25,19.25).
        bezierPath.moveTo(18.25f, 20.5f);
        bezierPath.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
        bezierPath.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
        bezierPath.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
        bezierPath.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
        bezierPath.close();
        // The main outline spans y 5 to 17 and the circles y 18 to 20.5. They never overlap, so
        // the even-odd rule fills both circles normally.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        smartPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        smartPaint.setColor(iconColor);
        canvas.drawPath(bezierPath, smartPaint);

        //// * Shadow

        /// * ShadowBack Drawing
        RectF shadowBackRect = new RectF(7.5f, 10, 20.67f, 15);

        // * ShadowBack Drawing
        Path shadowBackPath = new Path();
        // Quadrilateral (7.5,10), (20.67,10), (19,15), (10,15). Its last three corners are shared
        // with the base outline, so the gradient fills the area those outline edges bound.
        shadowBackPath.moveTo(7.5f, 10);
        shadowBackPath.lineTo(20.67f, 10);
        shadowBackPath.lineTo(19, 15);
        shadowBackPath.lineTo(10, 15);
        shadowBackPath.lineTo(7.5f, 10);
        shadowBackPath.close();
        Paint shadowBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowBackPath.setFillType(Path.FillType.EVEN_ODD);
        shadowBackPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
        // Runs diagonally across the shape's bounding box, from its right-bottom corner (20.67,15)
        // to its top-left corner (7.5,10).
        shadowBackPaint.setShader(iconGradient.linearGradient(20.67f, 15, 7.5f, 10));
        canvas.drawPath(shadowBackPath, shadowBackPaint);

        //// * ShadowBack ends
        //// ----

        if (isTapped) {
            // * ShadowTest Draw
            RectF shadowTestRect = new RectF(2, 5, 21.78f, 20.5f);

            // * ShadowTest Drawing
            Path shadowTestPath = new Path();
            // Copy of the base outline, drawn last in iconColorTappd so it covers the base fill;
            // edits to the outline must be mirrored here.
            shadowTestPath.moveTo(21, 9);
            shadowTestPath.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
            shadowTestPath.lineTo(20.19f, 16.04f);
            shadowTestPath.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
            shadowTestPath.lineTo(10.01f, 17);
            shadowTestPath.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
            shadowTestPath.lineTo(5.01f, 7.99f);
            shadowTestPath.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
            shadowTestPath.lineTo(3.64f, 7.07f);
            shadowTestPath.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
            shadowTestPath.lineTo(2.09f, 5.9f);
            shadowTestPath.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
            shadowTestPath.lineTo(4.51f, 5);
            shadowTestPath.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
            shadowTestPath.lineTo(10, 15);
            shadowTestPath.lineTo(19, 15);
            shadowTestPath.lineTo(20.67f, 10);
            shadowTestPath.lineTo(11.51f, 10);
            shadowTestPath.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
            shadowTestPath.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
            shadowTestPath.lineTo(20.99f, 9);
            shadowTestPath.cubicTo(21, 9, 21, 9, 21, 9);
            shadowTestPath.close();
            shadowTestPath.moveTo(10.25f, 20.5f);
            shadowTestPath.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
            shadowTestPath.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
            shadowTestPath.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
            shadowTestPath.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
            shadowTestPath.close();
            shadowTestPath.moveTo(18.25f, 20.5f);
            shadowTestPath.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
            shadowTestPath.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
            shadowTestPath.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
            shadowTestPath.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
            shadowTestPath.close();
            Paint shadowTestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowTestPath.setFillType(Path.FillType.EVEN_ODD);
            shadowTestPaint.setStyle(Paint.Style.values()[STYLE__FILL]);
            shadowTestPaint.setColor(iconColorTappd);
            canvas.drawPath(shadowTestPath, shadowTestPaint);

            //// * ShadowTest ends
        }
        //// ---

        canvas.restore();
    }

    /**
     * Fits the source rectangle into the target one according to the resizing behavior.
     * Returns the source rectangle unchanged when both are equal or the target is null.
     *
     * @param resizing how to fit
     * @param rect     source rectangle
     * @param target   target rectangle
     * @return the fitted rectangle, centered in the target
     */
    public static RectF resizingBehaviorApply(ResizingBehavior resizing, RectF rect, RectF target) {
        // RectF.equals returns false for null, so a null target falls through to return rect. An
        // equal target also returns rect, which lets the native-size callers skip all fitting. A
        // null rect throws here.
        if (!rect.equals(target) && target != null) {
            if (resizing == ResizingBehavior.Stretch) {
                // Returns the caller's target object itself, not a new rect, ignoring aspect
                // ratio; changes to the result also change that target.
                return target;
            }
            PointF scales = new PointF();
            // Per-axis ratios of target size to source size; e.g. a 24x24 rect into 48x32 gives x
            // = 2 and y ≈ 1.333. A zero-width or zero-height rect makes these Infinity or NaN.
            scales.x = Math.abs(target.width() / rect.width());
            scales.y = Math.abs(target.height() / rect.height());
            float scale;
            switch (resizing) {
                case AspectFit:
                    // Smaller ratio, so the whole rect fits: 1.333 in the example, giving a 32x32
                    // result.
                    scale = Math.min(scales.x, scales.y);
                    break;
                case AspectFill:
                    // Larger ratio, so the target is covered: 2 in the example, giving 48x48,
                    // which overhangs the 32-unit height by 8 on each side.
                    scale = Math.max(scales.x, scales.y);
                    break;
                case Center:
                    // Keeps the source size, 24x24, whatever the target's size.
                    scale = 1.0f;
                    break;
                default:
                    scale = 0.0f;
                    break;
            }
            PointF size = new PointF(Math.abs(rect.width() * scale), Math.abs(rect.height() * scale));
            // Starts as a zero-size rect at the target centre, then a negative inset grows it
            // outward by half the size. Centre (24,16) with 32x32 gives (8,0,40,32); with 48x48 it
            // gives (0,-8,48,40).
            RectF result = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
            result.inset(-size.x / 2.0f, -size.y / 2.0f);
            return result;
        }
        return rect;
    }
}
