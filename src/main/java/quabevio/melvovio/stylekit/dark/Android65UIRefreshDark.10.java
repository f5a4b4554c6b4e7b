package quabevio.melvovio.stylekit.dark;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark {
    /**
     * Resting tint for every dark icon in this class; the _Alpha variants below are derived from
     * it once at class load, so reassigning this field later does not update them.
     */
    public static int sk_baseIconColor = Color.argb(255, 187, 185, 175);
    /**
     * 102 of 255 is the 40 percent the name states, since 0.40 * 255 = 102.
     */
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
    public static int sk_baseIconColorTapped = Color.argb(255, 124, 178, 112);
    /**
     * 115 of 255 is about 45 percent, since 0.45 * 255 = 114.75, which rounds up to 115.
     */
    public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);

    /**
     * How the fixed 24 by 24 design frame is fitted into the caller's frame before drawing.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Draws three 5-unit dots centred on y 11.5 in a 24-unit design space, at x 2, 9.5 and 17, so
     * the gaps are 2.5 units and the row ends at 22. highLightToggle switches to the tapped color.
     */
    public static void drawHorizontalMoreIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, boolean highLightToggle) {
        Paint paint = CacheForHorizontalMoreIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHorizontalMoreIconDark.getResizedFrame();
        // resizedFrame comes from a shared static cache and is overwritten on every call, so these
        // draw methods are not reentrant and should be called from one thread only.
        resizingBehaviorApply(resizing, CacheForHorizontalMoreIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        // Translates to the resized frame's origin and then scales by its size divided by 24. Path
        // coordinates below are written in design units from 0 to 24.
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF ovalRect = CacheForHorizontalMoreIconDark.getOvalRect();
        ovalRect.set(9.5f, 9, 9.5f + 5, 9 + 5);
        Path ovalPath = CacheForHorizontalMoreIconDark.getOvalPath();
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);

        // The Paint is shared and cached, so it is reset before each shape to clear any state left
        // by earlier draws.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(ovalPath, paint);

        RectF oval2Rect = CacheForHorizontalMoreIconDark.getOval2Rect();
        oval2Rect.set(2f, 9f, 2f + 5f, 9f + 5f);
        Path oval2Path = CacheForHorizontalMoreIconDark.getOval2Path();
        oval2Path.reset();
        oval2Path.addOval(oval2Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(oval2Path, paint);

        RectF oval3Rect = CacheForHorizontalMoreIconDark.getOval3Rect();
        oval3Rect.set(17, 9, 17 + 5, 9 + 5);
        Path oval3Path = CacheForHorizontalMoreIconDark.getOval3Path();
        oval3Path.reset();
        oval3Path.addOval(oval3Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // No restore follows this call here, so the save above must be balanced inside
        // drawPathAndRestore; adding drawing after it would land outside the saved state.
        CompositeKeyUpdater.drawPathAndRestore(paint, color, canvasRef, oval3Path, paint);
    }

    /**
     * Holds per-icon Paint, frames and Paths as statics so drawing allocates nothing. Callers
     * share these objects, so their contents are valid only during a single draw call.
     */
    public static class CacheForHistoryInSplitIconDark {
        private static Paint paint = new Paint();
        /**
         * Fixed design-space bounds that resizing maps from; the path coordinates assume this 24
         * by 24 box.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForHistoryInSplitIconDark() {
        }

        public static Paint getPaint() {
            return paint;
        }

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        public static RectF getBezierRect() {
            return bezierRect;
        }

        public static Path getBezierPath() {
            return bezierPath;
        }

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }

    /**
     * Draws a clock-style ring open on its left side, from x 7 to 21, next to a vertical bar
     * spanning x 3 to 6 and y 2 to 22, which reads as history beside a split.
     */
    public static void drawHistoryInSplitIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, boolean highLightToggle) {
        Paint paint = CacheForHistoryInSplitIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHistoryInSplitIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForHistoryInSplitIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF bezierRect = CacheForHistoryInSplitIconDark.getBezierRect();
        // bezierRect is set but is not read afterwards in this method.
        bezierRect.set(7, 3, 7 + 14, 3 + 18);
        Path bezierPath = CacheForHistoryInSplitIconDark.getBezierPath();
        CompositeKeyUpdater.startPath(bezierPath, 7, 19.48f, 7, 17.58f);
        bezierPath.cubicTo(8.35f, 18.77f, 10.15f, 19.5f, 12.16f, 19.5f);
        bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
        bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
        bezierPath.cubicTo(10.15f, 4.5f, 8.35f, 5.23f, 7, 6.45f);
        bezierPath.lineTo(7, 4.52f);
        bezierPath.cubicTo(8.43f, 3.56f, 10.15f, 3, 12, 3);
        bezierPath.cubicTo(16.97f, 3, 21, 7.03f, 21, 12);
        bezierPath.cubicTo(21, 16.97f, 16.97f, 21, 12, 21);
        bezierPath.cubicTo(10.15f, 21, 8.43f, 20.44f, 7, 19.48f);
        // Closes the outer ring, then starts the inner arc so both sit in one path for the
        // even-odd fill.
        VectorPaths2.closeAndStartSubpath(bezierPath, 7, 16.16f, 7, 7.88f);
        bezierPath.cubicTo(8.21f, 6.42f, 10.04f, 5.5f, 12.14f, 5.5f);
        bezierPath.cubicTo(15.59f, 5.5f, 18.5f, 8.41f, 18.5f, 12.14f);
        bezierPath.cubicTo(18.5f, 15.59f, 15.59f, 18.5f, 12.14f, 18.5f);
        bezierPath.cubicTo(10.04f, 18.5f, 8.21f, 17.58f, 7, 16.16f);
        // Starts the L-shaped hand at the 12,12 centre. Its closing segment is added by
        // finishPathAndResetPaint, which also resets the shared paint before the fill settings
        // below.
        VectorPaths2.closeAndStartSubpath(bezierPath, 12, 12, 9, 12);
        bezierPath.lineTo(9, 13);
        bezierPath.lineTo(13, 13);
        bezierPath.lineTo(13, 7.59f);
        bezierPath.cubicTo(13, 6.81f, 12, 6.81f, 12, 7.59f);
        CompositeKeyUpdater.finishPathAndResetPaint(bezierPath, 12, 12, paint, Paint.ANTI_ALIAS_FLAG);
        {
            // EVEN_ODD makes the inner arc subpath punch a hole in the outer ring, leaving a ring
            // of about 1.5 units with the clock hand drawn inside; with the default WINDING rule
            // the overlapping ring could fill solid.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvasRef.drawPath(bezierPath, paint);
        }

        RectF bezier2Rect = CacheForHistoryInSplitIconDark.getBezier2Rect();
        bezier2Rect.set(3, 2, 3 + 3, 2 + 20);
        Path bezier2Path = CacheForHistoryInSplitIconDark.getBezier2Path();
        CompositeKeyUpdater.startPath(bezier2Path, 5, 9, 6, 9);
        bezier2Path.lineTo(6, 15);
        bezier2Path.lineTo(5, 15);
        bezier2Path.lineTo(5, 22);
        bezier2Path.lineTo(4, 22);
        bezier2Path.lineTo(4, 15);
        bezier2Path.lineTo(3, 15);
        bezier2Path.lineTo(3, 9);
        bezier2Path.lineTo(4, 9);
        bezier2Path.lineTo(4, 2);
        PathCommands.closeTrianglePath(bezier2Path, 5, 2, 5, 9);
        bezier2Path.moveTo(4, 10);
        bezier2Path.lineTo(4, 14);
        bezier2Path.lineTo(5, 14);
        PathCommands.closeTrianglePath(bezier2Path, 5, 10, 4, 10);
        // The two subpaths overlap, with the inner 4..5 by 10..14 rectangle lying inside the outer
        // bar, so EVEN_ODD leaves that rectangle hollow.
        CompositeKeyUpdater.preparePaintForPath(paint, Paint.ANTI_ALIAS_FLAG, bezier2Path, Path.FillType.EVEN_ODD, Paint.Style.FILL);
        // The canvas save taken above is expected to be balanced by this call, as no explicit
        // restore follows.
        CompositeKeyUpdater.drawPathAndRestore(paint, color, canvasRef, bezier2Path, paint);
    }

    // The path coordinates are offset by the origin of the last frame argument.
    public static void drawHighlightsIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, RectF result, RectF target, boolean highLightToggle) {
        Paint paint = CacheForHighlightsIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        // Second color used only for the translucent highlight stroke; it follows the same tapped
        // and untapped switch as color.
        int color2 = sk_baseIconColor_Alpha_40;
        if (highLightToggle) {
            color2 = sk_baseIconColorTapped_Alpha_45;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHighlightsIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForHighlightsIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF highlighterPen2Rect = CacheForHighlightsIconDark.getHighlighterPen2Rect();
        // Every coordinate here is offset by target's origin, not frame's, so a non-zero target
        // shifts the whole icon inside the 24-unit canvas; result is never read in this method.
        highlighterPen2Rect.set(target.left + 7.5f, target.top + 1.5f, target.left + 18.65f, target.top + 18.88f);
        Path highlighterPen2Path = CacheForHighlightsIconDark.getHighlighterPen2Path();
        highlighterPen2Path.reset();
        highlighterPen2Path.moveTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.lineTo(target.left + 8.76f, target.top + 13.7f);
        highlighterPen2Path.lineTo(target.left + 11.88f, target.top + 15.5f);
        highlighterPen2Path.lineTo(target.left + 9.78f, target.top + 17.33f);
        highlighterPen2Path.lineTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.lineTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.lineTo(target.left + 16.5f, target.top + 1.5f);
        highlighterPen2Path.lineTo(target.left + 18.57f, target.top + 2.7f);
        highlighterPen2Path.lineTo(target.left + 18.25f, target.top + 3.27f);
        highlighterPen2Path.lineTo(target.left + 18.48f, target.top + 3.4f);
        highlighterPen2Path.cubicTo(target.left + 18.64f, target.top + 3.49f, target.left + 18.69f, target.top + 3.7f, target.left + 18.6f, target.top + 3.85f);
        highlighterPen2Path.lineTo(target.left + 12.2f, target.top + 14.93f);
        highlighterPen2Path.lineTo(target.left + 9.09f, target.top + 13.13f);
        highlighterPen2Path.lineTo(target.left + 15.49f, target.top + 2.05f);
        highlighterPen2Path.cubicTo(target.left + 15.58f, target.top + 1.89f, target.left + 15.78f, target.top + 1.85f, target.left + 15.94f, target.top + 1.93f);
        highlighterPen2Path.lineTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.lineTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 15.69f, target.top + 2.89f);
        highlighterPen2Path.lineTo(target.left + 10.08f, target.top + 12.61f);
        highlighterPen2Path.cubicTo(target.left + 10, target.top + 12.75f, target.left + 10.05f, target.top + 12.93f, target.left + 10.19f, target.top + 13.02f);
        highlighterPen2Path.cubicTo(target.left + 10.33f, target.top + 13.1f, target.left + 10.52f, target.top + 13.05f, target.left + 10.6f, target.top + 12.91f);
        highlighterPen2Path.lineTo(target.left + 16.21f, target.top + 3.19f);
        highlighterPen2Path.cubicTo(target.left + 16.29f, target.top + 3.05f, target.left + 16.24f, target.top + 2.87f, target.left + 16.1f, target.top + 2.79f);
        highlighterPen2Path.cubicTo(target.left + 15.96f, target.top + 2.71f, target.left + 15.77f, target.top + 2.75f, target.left + 15.69f, target.top + 2.89f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 8.16f, target.top + 17.14f);
        highlighterPen2Path.lineTo(target.left + 9.2f, target.top + 17.74f);
        highlighterPen2Path.lineTo(target.left + 8.54f, target.top + 18.88f);
        highlighterPen2Path.lineTo(target.left + 7.5f, target.top + 18.28f);
        highlighterPen2Path.lineTo(target.left + 8.16f, target.top + 17.14f);
        highlighterPen2Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD lets the small closed capsule inside the pen body, from about 15.69,2.89 to
        // 10.08,12.61, cut a slot out of the body instead of filling over it.
        highlighterPen2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(highlighterPen2Path, paint);

        RectF bezier4Rect = CacheForHighlightsIconDark.getBezier4Rect();
        bezier4Rect.set(target.left + 9, target.top + 14, target.left + 19, target.top + 19);
        Path bezier4Path = CacheForHighlightsIconDark.getBezier4Path();
        bezier4Path.reset();
        bezier4Path.moveTo(target.left + 9, target.top + 19);
        bezier4Path.lineTo(target.left + 19, target.top + 18);
        bezier4Path.lineTo(target.left + 19, target.top + 14);
        bezier4Path.lineTo(target.left + 10, target.top + 18);
        bezier4Path.lineTo(target.left + 9, target.top + 19);
        bezier4Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The stroke under the pen uses the reduced-alpha color, 102 of 255 at rest or 115 of 255
        // when tapped, so it reads as a translucent highlight over the page.
        paint.setColor(color2);
        canvasRef.drawPath(bezier4Path, paint);

        RectF bezier3Rect = CacheForHighlightsIconDark.getBezier3Rect();
        // Page outline from 4 to 21 by 2 to 22, with a notch near the top right so the pen can
        // overlap it.
        bezier3Rect.set(target.left + 4, target.top + 2, target.left + 21, target.top + 22);
        Path bezier3Path = CacheForHighlightsIconDark.getBezier3Path();
        bezier3Path.reset();
        bezier3Path.moveTo(target.left + 18.98f, target.top + 2);
        bezier3Path.cubicTo(target.left + 19.02f, target.top + 2, target.left + 19.68f, target.top + 2, target.left + 19.68f, target.top + 2);
        bezier3Path.cubicTo(target.left + 19.71f, target.top + 2, target.left + 20, target.top + 2, target.left + 20, target.top + 2);
        bezier3Path.cubicTo(target.left + 20.55f, target.top + 2, target.left + 21, target.top + 2.45f, target.left + 21, target.top + 3);
        bezier3Path.lineTo(target.left + 21, target.top + 21);
        bezier3Path.cubicTo(target.left + 21, target.top + 21.55f, target.left + 20.55f, target.top + 22, target.left + 20, target.top + 22);
        bezier3Path.lineTo(target.left + 5, target.top + 22);
        bezier3Path.cubicTo(target.left + 4.45f, target.top + 22, target.left + 4, target.top + 21.55f, target.left + 4, target.top + 21);
        bezier3Path.cubicTo(target.left + 4, target.top + 21, target.left + 4, target.top + 7.81f, target.left + 4, target.top + 4.01f);
        bezier3Path.cubicTo(target.left + 4, target.top + 3.37f, target.left + 4, target.top + 3, target.left + 4, target.top + 3);
        bezier3Path.cubicTo(target.left + 4, target.top + 2.84f, target.left + 4.04f, target.top + 2.68f, target.left + 4.11f, target.top + 2.55f);
        bezier3Path.cubicTo(target.left + 4.27f, target.top + 2.22f, target.left + 4.61f, target.top + 2, target.left + 5, target.top + 2);
        bezier3Path.lineTo(target.left + 14.62f, target.top + 2);
        bezier3Path.cubicTo(target.left + 14.52f, target.top + 2.19f, target.left + 14.4f, target.top + 2.38f, target.left + 14.29f, target.top + 2.59f);
        bezier3Path.cubicTo(target.left + 14.02f, target.top + 3.04f, target.left + 13.74f, target.top + 3.53f, target.left + 13.47f, target.top + 4);
        bezier3Path.cubicTo(target.left + 11.38f, target.top + 4, target.left + 6.5f, target.top + 4, target.left + 6.5f, target.top + 4);
        bezier3Path.cubicTo(target.left + 6.22f, target.top + 4, target.left + 6, target.top + 4.22f, target.left + 6, target.top + 4.5f);
        bezier3Path.cubicTo(target.left + 6, target.top + 4.5f, target.left + 6, target.top + 5.08f, target.left + 6, target.top + 6.02f);
        bezier3Path.cubicTo(target.left + 6, target.top + 9.82f, target.left + 6, target.top + 19.5f, target.left + 6, target.top + 19.5f);
        bezier3Path.cubicTo(target.left + 6, target.top + 19.78f, target.left + 6.22f, target.top + 20, target.left + 6.5f, target.top + 20);
        bezier3Path.lineTo(target.left + 18.5f, target.top + 20);
        bezier3Path.cubicTo(target.left + 18.78f, target.top + 20, target.left + 19, target.top + 19.78f, target.left + 19, target.top + 19.5f);
        bezier3Path.cubicTo(target.left + 19, target.top + 19.5f, target.left + 19, target.top + 19.34f, target.left + 19, target.top + 19.05f);
        bezier3Path.cubicTo(target.left + 19, target.top + 16.69f, target.left + 19, target.top + 5.89f, target.left + 19, target.top + 4.62f);
        bezier3Path.cubicTo(target.left + 19.36f, target.top + 3.99f, target.left + 19.62f, target.top + 3.55f, target.left + 19.62f, target.top + 3.55f);
        bezier3Path.cubicTo(target.left + 19.75f, target.top + 3.31f, target.left + 19.67f, target.top + 3.01f, target.left + 19.43f, target.top + 2.87f);
        bezier3Path.cubicTo(target.left + 19.43f, target.top + 2.87f, target.left + 19.37f, target.top + 2.83f, target.left + 19.26f, target.top + 2.77f);
        bezier3Path.cubicTo(target.left + 19.37f, target.top + 2.6f, target.left + 19.45f, target.top + 2.44f, target.left + 19.53f, target.top + 2.32f);
        bezier3Path.cubicTo(target.left + 19.35f, target.top + 2.22f, target.left + 19.15f, target.top + 2.1f, target.left + 18.98f, target.top + 2);
        bezier3Path.lineTo(target.left + 18.98f, target.top + 2);
        bezier3Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(bezier3Path, paint);

        // Balances the single save above; this method is the only one of the three in this class
        // that restores the canvas itself.
        canvasRef.restore();
    }
}
