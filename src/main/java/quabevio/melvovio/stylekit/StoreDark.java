/*
 * Draws two 24-unit icons, a cart with wheels and a shelf of library books, onto an Android
 * Canvas. Each icon is an even-odd outline in iconColor with translucent gradient or flat fills
 * over it, and a repeat of the outline in iconColorTappd when the tapped flag is set. Each full
 * draw method fits the 24-unit design box into the caller's frame with resizingBehaviorApply and
 * scales the canvas to that frame. It then paints its layers in a fixed order and restores the
 * canvas, so the scale does not leak to the caller. The short overloads default to a 0,0,24,24
 * frame with AspectFit, and the image methods render those defaults into new 24-pixel bitmaps.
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
 * Holds only static members. The class is package-private, so code outside the stylekit package
 * cannot call these draw methods.
 */
class StoreDark {
    public static int white = Color.argb(255, 255, 255, 255);
    public static int black = Color.argb(255, 0, 0, 0);
    /**
     * Alpha is 138 out of 255, so the outline is partly see-through even before any gradient layer
     * is painted over it.
     */
    public static int iconColor = Color.argb(138, 138, 138, 138);
    /**
     * Both derived colours and the gradient below are computed from iconColor once, during static
     * initialisation. Assigning a new iconColor at runtime after the class has loaded does not
     * update them.
     */
    public static int iconColor7Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 18);
    public static int iconColor0Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 0);
    public static int iconColorTappd = Color.argb(255, 119, 170, 60);
    /**
     * Shared by every gradient layer in both icons. Its two stops are the colours derived from
     * iconColor, and the null second argument is passed straight through to PaintCodeGradient.
     */
    public static PaintCodeGradient iconGradient = new PaintCodeGradient(
            new int[]{iconColor7Percent, iconColor0Percent},
            null
            );

    /**
     * An instance carries no state, because every drawing member is static.
     */
    public StoreDark() {}

    /**
     * Draws the store icon untapped at design size. The frame 0,0,24,24 equals the design box, so
     * resizingBehaviorApply returns it unchanged and the vertical scale is 24 / 24 = 1.
     */
    public static void draw(Canvas canvas) {
        draw(canvas, new RectF(0,0, 24,24), ResizingBehavior.AspectFit, false);
    }
    public static void draw(Canvas canvas, boolean isTapped) {
        draw(canvas, new RectF(0,0, 24,24), ResizingBehavior.AspectFit, isTapped);
    }
    public static void drawLibraryIcon(Canvas canvas, boolean isTapped) {
        drawLibraryIcon(canvas, new RectF(0,0, 24,24), ResizingBehavior.AspectFit, isTapped);
    }
    /**
     * Draws the library icon into targetFrame. The layers go down in this order: outline, left and
     * right edge gradients, the flat base strip, the middle-book gradient, then the tapped
     * outline. Later layers paint over earlier ones, so reordering the blocks changes the picture.
     */
    public static void drawLibraryIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped) {
        // Paired with the restore at the end, so the scale applied below is undone before
        // returning.
        canvas.save();

        // Fits the design box into targetFrame. For a 0,0,48,96 target with AspectFit, the ratios
        // are 2 and 4. The smaller one gives a 48 by 48 square centred on 24,48, from 0,24 to
        // 48,72.
        RectF resizedFrame = resizingBehaviorApply(resizing, new RectF(0,0, 24,24), targetFrame);
        // The vertical factor is the fitted height over the design height of 24, so in the 48 by
        // 48 example every path coordinate is doubled. The horizontal factor comes from
        // PathCommands.translateCanvasScale, which receives the frame's top-left corner, the frame
        // and the same 24-unit size.
        canvas.scale(PathCommands.translateCanvasScale(
                canvas,
                new PointF(resizedFrame.left, resizedFrame.top).x,
                new PointF(resizedFrame.left, resizedFrame.top).y,
                resizedFrame,
                24),
                resizedFrame.height() / 24);

        {
            RectF backgroundRect = new RectF(2f, 2f, 22f, 22f);


            // library outline in the icon color
            Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(iconColor);

            {
                // All subpaths of the outline go into one path. Under the even-odd fill set below,
                // an area enclosed by an odd number of subpaths is painted and one enclosed by an
                // even number is left empty.
                Path path = new Path();
                path.moveTo(9f, 5f);
                path.lineTo(9f, 17f);
                path.lineTo(14f, 17f);
                PathCommands.closeTrianglePath(path, 14f, 5f, 9f, 5f);
                path.moveTo(9f, 4f);
                path.lineTo(9f, 3f);
                path.lineTo(14f, 3f);
                PathCommands.closeTrianglePath(path, 14f, 4f, 9f, 4f);
                path.moveTo(9f, 18f);
                path.lineTo(9f, 19f);
                path.lineTo(14f, 19f);
                PathCommands.closeTrianglePath(path, 14f, 18f, 9f, 18f);
                path.moveTo(11f, 8f);
                path.lineTo(11f, 7f);
                path.lineTo(12f, 7f);
                path.lineTo(12f, 8f);
                path.lineTo(13f, 8f);
                path.lineTo(13f, 9f);
                path.lineTo(12f, 9f);
                path.lineTo(12f, 12f);
                path.lineTo(11f, 12f);
                path.lineTo(11f, 9f);
                path.lineTo(10f, 9f);
                PathCommands.closeTrianglePath(path, 10f, 8f, 11f, 8f);
                path.moveTo(17f, 7f);
                path.lineTo(17f, 6f);
                path.lineTo(21f, 6f);
                PathCommands.closeTrianglePath(path, 21f, 7f, 17f, 7f);
                path.moveTo(17f, 8f);
                path.lineTo(17f, 19f);
                path.lineTo(21f, 19f);
                PathCommands.closeTrianglePath(path, 21f, 8f, 17f, 8f);
                path.moveTo(3f, 5f);
                path.lineTo(3f, 4f);
                path.lineTo(6f, 4f);
                PathCommands.closeTrianglePath(path, 6f, 5f, 3f, 5f);
                path.moveTo(3f, 6f);
                path.lineTo(3f, 19f);
                path.lineTo(6f, 19f);
                PathCommands.closeTrianglePath(path, 6f, 6f, 3f, 6f);
                // The 2..7 by 3..22 rectangle encloses the two 3..6 rectangles drawn before it, so
                // those become holes. The 4..5 square at y 17..18 lies inside one of those holes,
                // is covered three times, and is painted as a small mark.
                path.moveTo(2f, 3f);
                path.lineTo(2f, 22f);
                path.lineTo(7f, 22f);
                PathCommands.closeTrianglePath(path, 7f, 3f, 2f, 3f);
                path.moveTo(4f, 17f);
                path.lineTo(4f, 18f);
                path.lineTo(5f, 18f);
                PathCommands.closeTrianglePath(path, 5f, 17f, 4f, 17f);
                // Likewise the 16..22 by 5..22 rectangle hollows out the two 17..21 pieces,
                // leaving the 18..20 by 17..18 strip painted inside the lower one.
                path.moveTo(16f, 5f);
                path.lineTo(16f, 22f);
                path.lineTo(22f, 22f);
                PathCommands.closeTrianglePath(path, 22f, 5f, 16f, 5f);
                // The 8..15 by 2..22 rectangle hollows out the three 9..14 pieces of the middle
                // book. The cross inside the 9..14 by 5..17 piece is covered three times, so it
                // stays painted.
                path.moveTo(8f, 2f);
                path.lineTo(8f, 22f);
                path.lineTo(15f, 22f);
                PathCommands.closeTrianglePath(path, 15f, 2f, 8f, 2f);
                path.moveTo(18f, 17f);
                path.lineTo(18f, 18f);
                path.lineTo(20f, 18f);
                path.lineTo(20f, 17f);
                path.lineTo(18f, 17f);
                path.close();


                // The fill type belongs to the whole path and takes effect when it is drawn, so
                // setting it after adding the subpaths is enough.
                path.setFillType(Path.FillType.EVEN_ODD);
                canvas.drawPath(path, backgroundPaint);
            }

            // left edge gradient
            {
                // Same rectangle as the lower hole of the left book, so this gradient fills that
                // hollow. The 4..5 square added next lies inside it and is left unpainted under
                // even-odd, so the outline's mark there is not tinted.
                RectF edgeL = new RectF(3, 6, 6, 19);
                Path path = new Path();
                path.moveTo(edgeL.left, edgeL.top);
                path.lineTo(edgeL.right, edgeL.top);
                path.lineTo(edgeL.right, edgeL.bottom);
                PathCommands.closeTrianglePath(path, edgeL.left, edgeL.bottom, edgeL.left, edgeL.top);

                path.moveTo(4, 17);
                path.lineTo(5, 17);
                path.lineTo(5, 18);
                path.lineTo(4, 18);
                path.lineTo(4, 17);
                path.close();

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);
                // The gradient end points run from the bottom centre to the top centre of the
                // rectangle: for 3,6,6,19 that is from 4.5,19 up to 4.5,6.
                paint.setShader(iconGradient.linearGradient(edgeL.centerX(), edgeL.bottom, edgeL.centerX(), edgeL.top));

                canvas.drawPath(path, paint);
            }

            // right edge gradient
            {
                // Mirrors the left layer for the right book's lower hole, 17..21 by 8..19. The
                // 18..20 by 17..18 strip is left unpainted, and the gradient runs from 19,19 up to
                // 19,8.
                RectF edgeR = new RectF(17, 8, 21, 19);
                Path path = new Path();
                path.moveTo(edgeR.left, edgeR.top);
                path.lineTo(edgeR.right, edgeR.top);
                path.lineTo(edgeR.right, edgeR.bottom);
                PathCommands.closeTrianglePath(path, edgeR.left, edgeR.bottom, edgeR.left, edgeR.top);

                path.moveTo(18, 17);
                path.lineTo(20, 17);
                path.lineTo(20, 18);
                path.lineTo(18, 18);
                path.lineTo(18, 17);
                path.close();

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(iconGradient.linearGradient(edgeR.centerX(), edgeR.bottom, edgeR.centerX(), edgeR.top));

                canvas.drawPath(path, paint);
            }

            // base strip under the middle book
            {
                // Fills the 9..14 by 18..19 hole below the middle book with the flat
                // iconColor7Percent instead of the gradient.
                RectF base = new RectF(9, 18, 14, 19);
                Path path = new Path();
                path.addRect(base, Path.Direction.CW);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(iconColor7Percent);
                canvas.drawPath(path, paint);
            }

            // middle book gradient with its cross cut out
            {
                // Fills the middle book's main hole, 9..14 by 5..17. The cross is added as a
                // second subpath so even-odd leaves it empty and the outline's cross stays
                // untinted. The gradient runs from 11.5,17 up to 11.5,5.
                RectF leaf = new RectF(9, 5, 14, 17);
                Path path = new Path();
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

                path.moveTo(leaf.left, leaf.top);
                path.lineTo(leaf.right, leaf.top);
                path.lineTo(leaf.right, leaf.bottom);
                path.lineTo(leaf.left, leaf.bottom);
                path.lineTo(leaf.left, leaf.top);
                path.close();

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(iconGradient.linearGradient(leaf.centerX(), leaf.bottom, leaf.centerX(), leaf.top));

                canvas.drawPath(path, paint);
            }

            // Repeats exactly the outline subpaths in iconColorTappd. It is painted last, so it
            // covers the outline while the gradient and strip layers in the holes stay as they
            // are.
            if (isTapped) {
                {
                    RectF tappedBackgroundRect = new RectF(2f, 2f, 22f, 22f);


                    // library outline in the tapped color
                    {
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(iconColorTappd);

                        {
                            Path path = new Path();
                            path.moveTo(9f, 5f);
                            path.lineTo(9f, 17f);
                            path.lineTo(14f, 17f);
                            PathCommands.closeTrianglePath(path, 14f, 5f, 9f, 5f);
                            path.moveTo(9f, 4f);
                            path.lineTo(9f, 3f);
                            path.lineTo(14f, 3f);
                            PathCommands.closeTrianglePath(path, 14f, 4f, 9f, 4f);
                            path.moveTo(9f, 18f);
                            path.lineTo(9f, 19f);
                            path.lineTo(14f, 19f);
                            PathCommands.closeTrianglePath(path, 14f, 18f, 9f, 18f);
                            path.moveTo(11f, 8f);
                            path.lineTo(11f, 7f);
                            path.lineTo(12f, 7f);
                            path.lineTo(12f, 8f);
                            path.lineTo(13f, 8f);
                            path.lineTo(13f, 9f);
                            path.lineTo(12f, 9f);
                            path.lineTo(12f, 12f);
                            path.lineTo(11f, 12f);
                            path.lineTo(11f, 9f);
                            path.lineTo(10f, 9f);
                            PathCommands.closeTrianglePath(path, 10f, 8f, 11f, 8f);
                            path.moveTo(17f, 7f);
                            path.lineTo(17f, 6f);
                            path.lineTo(21f, 6f);
                            PathCommands.closeTrianglePath(path, 21f, 7f, 17f, 7f);
                            path.moveTo(17f, 8f);
                            path.lineTo(17f, 19f);
                            path.lineTo(21f, 19f);
                            PathCommands.closeTrianglePath(path, 21f, 8f, 17f, 8f);
                            path.moveTo(3f, 5f);
                            path.lineTo(3f, 4f);
                            path.lineTo(6f, 4f);
                            PathCommands.closeTrianglePath(path, 6f, 5f, 3f, 5f);
                            path.moveTo(3f, 6f);
                            path.lineTo(3f, 19f);
                            path.lineTo(6f, 19f);
                            PathCommands.closeTrianglePath(path, 6f, 6f, 3f, 6f);
                            path.moveTo(2f, 3f);
                            path.lineTo(2f, 22f);
                            path.lineTo(7f, 22f);
                            PathCommands.closeTrianglePath(path, 7f, 3f, 2f, 3f);
                            path.moveTo(4f, 17f);
                            path.lineTo(4f, 18f);
                            path.lineTo(5f, 18f);
                            PathCommands.closeTrianglePath(path, 5f, 17f, 4f, 17f);
                            path.moveTo(16f, 5f);
                            path.lineTo(16f, 22f);
                            path.lineTo(22f, 22f);
                            PathCommands.closeTrianglePath(path, 22f, 5f, 16f, 5f);
                            path.moveTo(8f, 2f);
                            path.lineTo(8f, 22f);
                            path.lineTo(15f, 22f);
                            PathCommands.closeTrianglePath(path, 15f, 2f, 8f, 2f);
                            path.moveTo(18f, 17f);
                            path.lineTo(18f, 18f);
                            path.lineTo(20f, 18f);
                            path.lineTo(20f, 17f);
                            path.lineTo(18f, 17f);
                            path.close();


                            path.setFillType(Path.FillType.EVEN_ODD);
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
        }

        // Restores the matrix saved at entry, so the caller's canvas is unscaled afterwards.
        canvas.restore();
    }

    /**
     * Uses AspectFit, the same default as the shorter overloads.
     */
    public static void draw(Canvas canvas, RectF targetFrame, boolean isTapped) {
        draw(canvas, targetFrame, ResizingBehavior.AspectFit, isTapped);
    }

    /**
     * Draws the cart into targetFrame with the same fit-and-scale steps as drawLibraryIcon. The
     * layers are the cart outline with wheels, the gradient inside the basket, then, when tapped,
     * the outline again in the tapped colour.
     */
    public static void draw(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped) {
        canvas.save();

        RectF resizedFrame = resizingBehaviorApply(resizing, new RectF(0,0, 24,24), targetFrame);
        canvas.scale(PathCommands.translateCanvasScale(
                canvas,
                new PointF(resizedFrame.left, resizedFrame.top).x,
                new PointF(resizedFrame.left, resizedFrame.top).y,
                resizedFrame,
                24),
                resizedFrame.height() / 24);

        {
            RectF backgroundRect = new RectF(2f, 5f, 21.78f, 20.5f);

            // cart outline and wheels
            {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(iconColor);

                // The first subpath follows the cart's outer edge from the handle at the top left,
                // near 2..5,5, down to the rim at y 17. It then returns along the inner edge 10,15
                // to 19,15 to 20.67,10 and the top bar at y 9..10. The basket interior therefore
                // lies outside this subpath and stays unfilled.
                Path path = new Path();
                path.moveTo(21, 9);
                path.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
                path.lineTo(20.19f, 16.04f);
                path.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
                path.lineTo(10.01f, 17);
                path.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
                path.lineTo(5.01f, 7.99f);
                path.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
                path.lineTo(3.64f, 7.07f);
                path.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
                path.lineTo(2.09f, 5.9f);
                path.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
                path.lineTo(4.51f, 5);
                path.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
                path.lineTo(10, 15);
                path.lineTo(19, 15);
                path.lineTo(20.67f, 10);
                path.lineTo(11.51f, 10);
                path.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
                path.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
                path.lineTo(20.99f, 9);
                path.cubicTo(21, 9, 21, 9, 21, 9);
                path.close();
                // Each wheel is a closed circle of radius 1.25 built from four cubic curves,
                // centred at 10.25,19.25 here and 18.25,19.25 below. Neither reaches the body,
                // which ends at y 17, so even-odd fills them solid.
                path.moveTo(10.25f, 20.5f);
                path.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
                path.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
                path.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
                path.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
                path.close();
                path.moveTo(18.25f, 20.5f);
                path.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
                path.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
                path.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
                path.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
                path.close();

                path.setFillType(Path.FillType.EVEN_ODD);
                canvas.drawPath(path, paint);
            }

            // gradient highlight inside the cart
            {
                // A trapezoid over the basket interior, from 7.5..20.67 at y 10 down to 10..19 at
                // y 15. Its left edge lies on the strut line from 5.23,5.46 to 10,15: at y 10 that
                // line gives x = 5.23 + (4.54 / 9.54) × 4.77 ≈ 7.5. The highlight rectangle is
                // only its bounding box, used for the gradient end points.
                RectF highlight = new RectF(7.5f, 10, 20.67f, 15f);
                Path path = new Path();
                path.moveTo(7.5f, 10f);
                path.lineTo(20.67f, 10f);
                path.lineTo(19f, 15f);
                path.lineTo(10f, 15f);
                path.lineTo(7.5f, 10f);
                path.close();

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);

                // The gradient runs diagonally here, from the bottom-right corner 20.67,15 to the
                // top-left corner 7.5,10, not vertically as in the library icon.
                paint.setShader(iconGradient.linearGradient(highlight.right, highlight.bottom, highlight.left, highlight.top));
                canvas.drawPath(path, paint);
            }

            // Reuses the body-and-wheel coordinates in the tapped colour. It is painted after the
            // highlight, so it covers the outline while the basket gradient stays visible.
            if (isTapped) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(iconColorTappd);

                {
                    // cart outline and wheels in the tapped color
                    {
                        Path path = new Path();
                        path.moveTo(21, 9);
                        path.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
                        path.lineTo(20.19f, 16.04f);
                        path.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
                        path.lineTo(10.01f, 17);
                        path.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
                        path.lineTo(5.01f, 7.99f);
                        path.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
                        path.lineTo(3.64f, 7.07f);
                        path.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
                        path.lineTo(2.09f, 5.9f);
                        path.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
                        path.lineTo(4.51f, 5);
                        path.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
                        path.lineTo(10, 15);
                        path.lineTo(19, 15);
                        path.lineTo(20.67f, 10);
                        path.lineTo(11.51f, 10);
                        path.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
                        path.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
                        path.lineTo(20.99f, 9);
                        path.cubicTo(21, 9, 21, 9, 21, 9);
                        path.close();
                        path.moveTo(10.25f, 20.5f);
                        path.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
                        path.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
                        path.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
                        path.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
                        path.close();
                        path.moveTo(18.25f, 20.5f);
                        path.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
                        path.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
                        path.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
                        path.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
                        path.close();

                        path.setFillType(Path.FillType.EVEN_ODD);
                        canvas.drawPath(path, paint);
                    }
                }
            }
        }

        // Undoes the scale applied at entry.
        canvas.restore();
    }


    /**
     * Chooses how resizingBehaviorApply maps the design box onto a target. Stretch returns the
     * target itself; the other three pick a scale in its switch.
     */
    public enum ResizingBehavior {
        AspectFit, // The content is proportionally resized to fit into the target rectangle.
        AspectFill, // The content is proportionally resized to completely fill the target rectangle.
        Stretch, // The content is stretched to match the entire target rectangle.
        Center, // The content is centered in the target rectangle, but it is NOT resized.
    }

    /**
     * Renders the store icon at design size into a new 24 by 24 ARGB_8888 bitmap, one design unit
     * per pixel. Each call allocates a fresh bitmap for the caller.
     */
    public static Bitmap imageOfStoreIcon(boolean isTapped) {
        Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(canvas, isTapped);
        return bmp;
    }
    /**
     * Renders the library icon the same way, into its own new 24 by 24 bitmap.
     */
    public static Bitmap imageOfLibraryIcon(boolean isTapped) {
        Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawLibraryIcon(canvas, isTapped);
        return bmp;
    }

    /**
     * Returns the rectangle that content sized as rect should occupy inside target. The result can
     * be the rect or target object itself rather than a copy, so mutating it also mutates that
     * argument.
     */
    public static RectF resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target) {
        // A null target returns rect unchanged. RectF.equals is false for null, so the null check
        // after it is still reached.
        if (rect.equals(target) || target == null)
            return rect;

        // Stretch returns target exactly and skips the ratio step, so the aspect ratio can change.
        if (behavior == ResizingBehavior.Stretch)
            return target;

        // Holds the target-to-rect ratio on each axis. Math.abs keeps the ratios positive for
        // inverted rectangles with negative width or height, and a zero-width or zero-height rect
        // makes float division give an infinite or NaN ratio.
        PointF sence = new PointF();
        sence.x = Math.abs(target.width() / rect.width());
        sence.y = Math.abs(target.height() / rect.height());

        float scales;

        // For a 24 by 24 rect and a 0,0,100,50 target, the ratios are about 4.17 and 2.08.
        // AspectFit takes 2.08, giving 50 by 50; AspectFill takes 4.17, giving 100 by 100; Center
        // keeps 24 by 24. A null behavior reaches this switch and throws NullPointerException.
        switch (behavior) {
            case AspectFit:
                scales = Math.min(sence.x, sence.y);
                break;
            case AspectFill:
                scales = Math.max(sence.x, sence.y);
                break;
            case Center:
                scales = 1;
                break;
            // A value reaching this branch yields a zero-size rectangle at the target's centre.
            default:
                scales = 0;
                break;
        }

        PointF resized = new PointF(
                Math.abs(rect.width() * scales),
                Math.abs(rect.height() * scales)
        );

        // Starts as a zero-size rectangle at the target's centre; the negative inset then grows it
        // by half the scaled size on each side. With centre 50,25 from the example, AspectFit
        // gives 25,0 to 75,50 and AspectFill gives 0,-25 to 100,75, overflowing the target. Center
        // gives 38,13 to 62,37.
        RectF result = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
        result.inset(-resized.x / 2, -resized.y / 2);
        return result;
    }

}
