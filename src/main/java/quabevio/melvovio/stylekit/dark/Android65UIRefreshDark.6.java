package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;


/**
 * Dark-theme icon drawing. Call sites must set the two static color fields before drawing, because
 * the int fields default to 0, which is fully transparent.
 */
public class Android65UIRefreshDark {


    /**
     * How the 180x120 design frame is fitted into the caller's target frame before the path is
     * drawn.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;

    /**
     * Shared static scratch objects, reused on every draw so no Paint, Path or RectF is allocated
     * per frame. They are not guarded, so two threads drawing at once would overwrite each other's
     * path and frame.
     */
    public static class CacheForDailyReadingPlaceholderImageSmallDark {

        private static Paint paint = new Paint();
        /**
         * Design-space size of the artwork. The literals 180.0f and 120.0f in the scale step must
         * stay equal to this width and height.
         */
        private static RectF originalFrame = new RectF(0, 0, 180, 120);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Path getBezierPath() {
            return bezierPath;
        }

        public static RectF getBezierRect() {
            return bezierRect;
        }

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        public static Paint getPaint() {
            return paint;
        }

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private CacheForDailyReadingPlaceholderImageSmallDark(){};
    }
    /**
     * Draws the small daily-reading placeholder into targetFrame. A true baseColor picks the
     * tapped color, and false picks the normal one. The canvas is saved here but not restored in
     * this method, so the matching restore must happen elsewhere.
     */
    public static void drawDailyReadingPlaceholderImageSmallDark(Canvas graphicContext, RectF targetFrame, Android65UIRefreshDark.ResizingBehavior resizing, boolean baseColor) {
        //// Cache
        Paint paint = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getPaint();
        //// Colors
        int mainColor = baseColor ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        graphicContext.save();
        // Reused output rectangle. Its contents are overwritten by the resize step on each call.
        RectF resizedFrame = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getResizedFrame();
        // Fits the original 180x120 frame into targetFrame with the chosen behavior and writes the
        // result into resizedFrame.
        Android65UIRefreshDark.resizingBehaviorApply(resizing, Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getOriginalFrame(), targetFrame, resizedFrame);
        // Maps design units onto the resized frame. For example, a 90x60 resized frame scales x by
        // 90/180 = 0.5 and y by 60/120 = 0.5, so every path coordinate below can stay in the
        // 180x120 space.
        CompositeKeyUpdater.applyFrameTransform(resizedFrame, 120.0f, graphicContext, PathCommands.translateCanvasScale(graphicContext, resizedFrame.left, resizedFrame.top, resizedFrame, 180.0f));

        //// picture
        {
            //// bezier Drawing
            Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getBezierRect().set(22, 2, 22 + 136, 2 + 116);
            // The cached path is rebuilt from scratch on every draw. The reset is required, or
            // each call would append another copy of the shape.
            Path bezierPath = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getBezierPath();
            bezierPath.reset();
            // First subpath: the small triangle under the hanger point, spanning y 15.12 to 33.23.
            bezierPath.moveTo(92.2f, 15.12f);
            bezierPath.cubicTo(91.5f, 15.29f, 90.76f, 15.38f, 90.0f, 15.38f);
            bezierPath.cubicTo(89.24f, 15.38f, 88.5f, 15.29f, 87.8f, 15.12f);
            bezierPath.cubicTo(81.79f, 18.96f, 69.81f, 26.63f, 60.88f, 32.34f);
            bezierPath.cubicTo(60.41f, 32.64f, 59.94f, 32.94f, 59.49f, 33.23f);
            bezierPath.cubicTo(59.59f, 33.23f, 60.26f, 33.23f, 60.88f, 33.23f);
            bezierPath.cubicTo(73.39f, 33.23f, 120.51f, 33.23f, 120.51f, 33.23f);
            bezierPath.cubicTo(111.48f, 27.45f, 98.53f, 19.17f, 92.2f, 15.12f);
            bezierPath.close();
            // Zero-length start segment at 67.64,46.62, so the following curves continue from that
            // exact point.
            bezierPath.moveTo(67.64f, 46.62f);
            bezierPath.cubicTo(67.64f, 46.62f, 66.54f, 46.62f, 66.54f, 46.62f);
            bezierPath.cubicTo(64.4f, 47.09f, 61.38f, 47.76f, 58.44f, 48.42f);
            bezierPath.cubicTo(58.17f, 47.79f, 57.84f, 47.19f, 57.47f, 46.62f);
            PathCommands.closeTrianglePath(bezierPath, 67.64f, 46.62f, 67.64f, 46.62f);
            // Inner picture area. Together with the outer frame subpaths, fill rules decide which
            // regions show as holes.
            bezierPath.moveTo(140.31f, 46.62f);
            bezierPath.cubicTo(140.88f, 46.62f, 141.17f, 46.62f, 141.43f, 46.69f);
            bezierPath.cubicTo(141.82f, 46.8f, 142.09f, 47.03f, 142.21f, 47.32f);
            bezierPath.cubicTo(142.31f, 47.58f, 142.31f, 47.83f, 142.31f, 48.32f);
            bezierPath.lineTo(142.31f, 102.91f);
            bezierPath.cubicTo(142.31f, 103.4f, 142.31f, 103.65f, 142.22f, 103.87f);
            bezierPath.cubicTo(142.09f, 104.2f, 141.82f, 104.43f, 141.48f, 104.53f);
            bezierPath.cubicTo(141.17f, 104.62f, 140.88f, 104.62f, 140.31f, 104.62f);
            bezierPath.lineTo(39.69f, 104.62f);
            bezierPath.cubicTo(39.12f, 104.62f, 38.83f, 104.62f, 38.57f, 104.54f);
            bezierPath.cubicTo(38.18f, 104.43f, 37.91f, 104.2f, 37.79f, 103.91f);
            bezierPath.cubicTo(37.69f, 103.65f, 37.69f, 103.4f, 37.69f, 102.91f);
            bezierPath.cubicTo(37.69f, 102.91f, 37.69f, 88.32f, 37.69f, 74.22f);
            bezierPath.cubicTo(37.69f, 73.14f, 37.69f, 72.07f, 37.69f, 71.0f);
            bezierPath.cubicTo(37.69f, 68.66f, 37.69f, 66.37f, 37.69f, 64.2f);
            bezierPath.cubicTo(38.28f, 64.5f, 38.89f, 64.77f, 39.53f, 64.99f);
            bezierPath.cubicTo(38.94f, 66.92f, 38.31f, 68.99f, 37.69f, 71.0f);
            bezierPath.cubicTo(37.69f, 72.06f, 37.69f, 73.13f, 37.69f, 74.22f);
            bezierPath.lineTo(41.4f, 65.53f);
            bezierPath.cubicTo(42.29f, 65.73f, 43.21f, 65.85f, 44.15f, 65.9f);
            bezierPath.cubicTo(44.53f, 70.82f, 44.93f, 75.97f, 44.93f, 75.97f);
            bezierPath.cubicTo(44.93f, 75.97f, 45.33f, 70.82f, 45.71f, 65.9f);
            bezierPath.cubicTo(46.66f, 65.85f, 47.57f, 65.73f, 48.46f, 65.53f);
            bezierPath.cubicTo(51.57f, 72.82f, 55.63f, 82.31f, 55.63f, 82.31f);
            bezierPath.cubicTo(55.63f, 82.31f, 52.63f, 72.52f, 50.33f, 64.99f);
            bezierPath.cubicTo(51.2f, 64.68f, 52.02f, 64.3f, 52.79f, 63.85f);
            bezierPath.cubicTo(56.36f, 67.64f, 60.09f, 71.59f, 60.09f, 71.59f);
            bezierPath.cubicTo(60.09f, 71.59f, 57.01f, 67.22f, 54.06f, 63.04f);
            bezierPath.cubicTo(54.78f, 62.52f, 55.44f, 61.94f, 56.04f, 61.3f);
            bezierPath.cubicTo(63.38f, 65.58f, 72.93f, 71.13f, 72.93f, 71.13f);
            bezierPath.cubicTo(72.93f, 71.13f, 64.03f, 64.78f, 57.19f, 59.89f);
            bezierPath.cubicTo(57.68f, 59.19f, 58.1f, 58.46f, 58.44f, 57.68f);
            bezierPath.cubicTo(63.82f, 58.88f, 69.45f, 60.13f, 69.45f, 60.13f);
            bezierPath.cubicTo(69.45f, 60.13f, 64.07f, 58.2f, 58.92f, 56.36f);
            bezierPath.cubicTo(59.16f, 55.57f, 59.31f, 54.76f, 59.37f, 53.93f);
            bezierPath.cubicTo(68.14f, 53.54f, 79.54f, 53.05f, 79.54f, 53.05f);
            bezierPath.cubicTo(79.54f, 53.05f, 68.14f, 52.55f, 59.37f, 52.17f);
            bezierPath.cubicTo(59.31f, 51.34f, 59.16f, 50.52f, 58.92f, 49.74f);
            bezierPath.cubicTo(61.45f, 48.83f, 64.04f, 47.91f, 66.7f, 46.95f);
            bezierPath.cubicTo(76.22f, 46.91f, 140.31f, 46.62f, 140.31f, 46.62f);
            bezierPath.close();
            // Mountain and landscape shapes inside the picture area, all with y between 60 and
            // 100.15.
            bezierPath.moveTo(100.48f, 64.47f);
            bezierPath.cubicTo(100.46f, 64.46f, 110.92f, 73.38f, 110.92f, 73.38f);
            bezierPath.lineTo(100.46f, 71.15f);
            bezierPath.lineTo(90.0f, 77.85f);
            bezierPath.cubicTo(90.0f, 77.85f, 98.97f, 66.37f, 100.3f, 64.67f);
            CompositeKeyUpdater.appendTriangleSegment(bezierPath, 100.48f, 64.47f, 100.46f, 60.0f);
            bezierPath.cubicTo(100.46f, 60.0f, 99.47f, 61.06f, 97.91f, 62.72f);
            bezierPath.cubicTo(92.34f, 68.66f, 79.54f, 82.31f, 79.54f, 82.31f);
            bezierPath.lineTo(69.08f, 73.38f);
            bezierPath.lineTo(42.92f, 100.15f);
            bezierPath.lineTo(137.08f, 100.15f);
            bezierPath.lineTo(131.85f, 82.31f);
            PathCommands.closeTrianglePath(bezierPath, 116.15f, 73.38f, 100.46f, 60.0f);
            bezierPath.moveTo(69.08f, 77.85f);
            bezierPath.cubicTo(69.08f, 77.85f, 79.54f, 86.77f, 79.54f, 86.77f);
            bezierPath.lineTo(69.08f, 82.31f);
            PathCommands.closeTrianglePath(bezierPath, 58.62f, 91.23f, 69.08f, 77.85f);
            // Rounded inner border from 32.46,42.15 to 147.54,109.08.
            bezierPath.moveTo(143.54f, 42.15f);
            bezierPath.lineTo(36.46f, 42.15f);
            bezierPath.cubicTo(35.31f, 42.15f, 34.73f, 42.15f, 34.11f, 42.32f);
            bezierPath.cubicTo(33.44f, 42.53f, 32.9f, 42.99f, 32.66f, 43.56f);
            bezierPath.cubicTo(32.46f, 44.09f, 32.46f, 44.58f, 32.46f, 45.56f);
            bezierPath.lineTo(32.46f, 105.67f);
            bezierPath.cubicTo(32.46f, 106.65f, 32.46f, 107.14f, 32.66f, 107.67f);
            bezierPath.cubicTo(32.9f, 108.25f, 33.44f, 108.7f, 34.11f, 108.91f);
            bezierPath.cubicTo(34.73f, 109.08f, 35.31f, 109.08f, 36.46f, 109.08f);
            bezierPath.lineTo(143.54f, 109.08f);
            bezierPath.cubicTo(144.69f, 109.08f, 145.27f, 109.08f, 145.89f, 108.91f);
            bezierPath.cubicTo(146.56f, 108.7f, 147.1f, 108.25f, 147.34f, 107.67f);
            bezierPath.cubicTo(147.54f, 107.14f, 147.54f, 106.65f, 147.54f, 105.67f);
            bezierPath.lineTo(147.54f, 45.56f);
            bezierPath.cubicTo(147.54f, 44.58f, 147.54f, 44.09f, 147.34f, 43.56f);
            bezierPath.cubicTo(147.1f, 42.99f, 146.56f, 42.53f, 145.89f, 42.32f);
            bezierPath.cubicTo(145.27f, 42.15f, 144.69f, 42.15f, 143.54f, 42.15f);
            bezierPath.close();
            // Outer outline: the ring at the top (center 90, top y 2), the hanging strings, and
            // the rounded outer frame spanning x 22 to 158 and y 33.23 to 118. This matches the
            // bezierRect bounds 22,2,136x116 set above.
            bezierPath.moveTo(97.85f, 8.69f);
            bezierPath.cubicTo(97.85f, 10.04f, 97.38f, 11.29f, 96.58f, 12.34f);
            bezierPath.cubicTo(104.91f, 17.67f, 121.48f, 28.27f, 129.23f, 33.23f);
            bezierPath.lineTo(152.75f, 33.23f);
            bezierPath.cubicTo(155.64f, 33.23f, 158.0f, 35.23f, 158.0f, 37.71f);
            bezierPath.lineTo(158.0f, 113.52f);
            bezierPath.cubicTo(158.0f, 115.99f, 155.65f, 118.0f, 152.75f, 118.0f);
            bezierPath.lineTo(27.25f, 118.0f);
            bezierPath.cubicTo(24.36f, 118.0f, 22.0f, 116.0f, 22.0f, 113.52f);
            bezierPath.lineTo(22.0f, 37.71f);
            bezierPath.cubicTo(22.0f, 35.24f, 24.35f, 33.23f, 27.25f, 33.23f);
            bezierPath.lineTo(50.77f, 33.23f);
            bezierPath.cubicTo(52.49f, 32.13f, 54.65f, 30.75f, 57.06f, 29.21f);
            bezierPath.cubicTo(65.48f, 23.82f, 76.94f, 16.49f, 83.42f, 12.34f);
            bezierPath.cubicTo(83.13f, 11.96f, 82.89f, 11.56f, 82.69f, 11.13f);
            bezierPath.cubicTo(82.34f, 10.37f, 82.15f, 9.55f, 82.15f, 8.69f);
            bezierPath.cubicTo(82.15f, 5.0f, 85.67f, 2.0f, 90.0f, 2.0f);
            bezierPath.cubicTo(94.33f, 2.0f, 97.85f, 5.0f, 97.85f, 8.69f);
            // Resets the shared paint before use, because its state persists from earlier draws
            // through the static cache.
            VectorPaths2.resetPathPaint(bezierPath, paint, 1);
            // Fill style is set after the reset so that a stroke style from an earlier use cannot
            // carry over.
            paint.setStyle(Paint.Style.FILL);
            CompositeKeyUpdater.fillPathWithColor(paint, mainColor, graphicContext, bezierPath, paint);
        }

    }



}
