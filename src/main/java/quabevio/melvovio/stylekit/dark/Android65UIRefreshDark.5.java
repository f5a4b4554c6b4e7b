package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark {
    public static int sk_baseIconColor;

    public static int sk_baseIconColorTapped;

    /**
     * How the artwork's own frame is fitted into the requested rectangle: keep proportions and fit
     * inside, keep proportions and cover, distort to fill, or keep the original size centered.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    //// Cache

    public static class CacheForDailyReadingPlaceholderImageMedDark {
        /**
         * Design-space size of the artwork; every coordinate below is given in this 393x221 space
         * and scaled afterwards.
         */
        private static RectF originalFrame = new RectF(0, 0, 393, 221);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static Paint paint = new Paint();

        /**
         * Only static members are used, so the class is never instantiated.
         */
        private CacheForDailyReadingPlaceholderImageMedDark() {}

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }

        public static Paint getPaint() {
            return paint;
        }
    }

    //// Drawing Methods

    public static void drawDailyReadingPlaceholderImageMedDark(Canvas c, RectF targetRect, ResizingBehavior resizing, boolean isPressed) {
        // The Paint, Path and RectF objects are static and shared by every call, so this method is
        // not reentrant: two threads drawing at once would overwrite each other's state.
        final Paint paint = CacheForDailyReadingPlaceholderImageMedDark.getPaint();
        // The tapped and untapped variants differ only in fill color; both colors are static
        // fields that callers must set before drawing, and until then each is 0.
        final int drawColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        // Setup for scaling all drawing by targetRect
        c.save();
        // Establish the resized frame's position and size
        final RectF resizedFrame = CacheForDailyReadingPlaceholderImageMedDark.getResizedFrame();
        // Maps the 393x221 design frame into targetRect by the chosen ResizingBehavior and writes
        // the result into the shared resizedFrame, so nothing here allocates per draw.
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageMedDark.getOriginalFrame(), targetRect, resizedFrame);
        // Scale/Translate Canvas
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 221, c, PathCommands.translateCanvasScale(c, resizedFrame.left, resizedFrame.top, resizedFrame, 393));

        // Draw
        final RectF bezier2Rect = CacheForDailyReadingPlaceholderImageMedDark.getBezier2Rect();
        // Bounds of the whole glyph in design units; it spans 70..322 by 2..213, inside the
        // 393x221 frame, leaving margins on every side.
        bezier2Rect.set(70, 2, 322, 213);
        final Path bezier2Path = CacheForDailyReadingPlaceholderImageMedDark.getBezier2Path();
        // The cached path keeps the previous draw's contours, so it must be cleared before any new
        // segment is added or the shapes would stack up.
        bezier2Path.reset();
        // The first contour is the triangular roof under the hanging ring, which spans y 25.86 to
        // 58.81.
        bezier2Path.moveTo(200.07f, 25.86f);
        bezier2Path.cubicTo(198.78f, 26.18f, 197.41f, 26.35f, 196, 26.35f);
        bezier2Path.cubicTo(194.59f, 26.35f, 193.22f, 26.18f, 191.93f, 25.86f);
        bezier2Path.cubicTo(180.8f, 32.85f, 158.58f, 46.8f, 142.04f, 57.19f);
        bezier2Path.cubicTo(141.16f, 57.74f, 140.3f, 58.28f, 139.46f, 58.81f);
        bezier2Path.cubicTo(139.66f, 58.81f, 140.9f, 58.81f, 142.04f, 58.81f);
        bezier2Path.cubicTo(165.23f, 58.81f, 252.54f, 58.81f, 252.54f, 58.81f);
        bezier2Path.cubicTo(235.8f, 48.3f, 211.8f, 33.22f, 200.07f, 25.86f);
        bezier2Path.close();
        // This contour is the inner picture area, with the rays and hills cut out of it.
        bezier2Path.moveTo(154.56f, 83.15f);
        bezier2Path.cubicTo(154.57f, 83.15f, 152.52f, 83.15f, 152.52f, 83.15f);
        bezier2Path.cubicTo(148.57f, 84.02f, 142.98f, 85.24f, 137.52f, 86.43f);
        bezier2Path.cubicTo(137.02f, 85.29f, 136.41f, 84.19f, 135.72f, 83.15f);
        PathCommands.closeTrianglePath(bezier2Path, 154.57f, 83.15f, 154.56f, 83.15f);
        bezier2Path.moveTo(289.23f, 83.15f);
        bezier2Path.cubicTo(290.29f, 83.15f, 290.82f, 83.15f, 291.3f, 83.29f);
        bezier2Path.cubicTo(292.02f, 83.5f, 292.51f, 83.91f, 292.74f, 84.44f);
        bezier2Path.cubicTo(292.92f, 84.92f, 292.92f, 85.36f, 292.92f, 86.26f);
        bezier2Path.lineTo(292.92f, 185.55f);
        bezier2Path.cubicTo(292.92f, 186.45f, 292.92f, 186.89f, 292.76f, 187.29f);
        bezier2Path.cubicTo(292.51f, 187.9f, 292.02f, 188.31f, 291.39f, 188.5f);
        bezier2Path.cubicTo(290.82f, 188.65f, 290.29f, 188.65f, 289.22f, 188.65f);
        bezier2Path.lineTo(102.78f, 188.65f);
        bezier2Path.cubicTo(101.71f, 188.65f, 101.18f, 188.65f, 100.7f, 188.52f);
        bezier2Path.cubicTo(99.98f, 188.31f, 99.49f, 187.9f, 99.26f, 187.37f);
        bezier2Path.cubicTo(99.08f, 186.89f, 99.08f, 186.45f, 99.08f, 185.55f);
        bezier2Path.cubicTo(99.08f, 185.55f, 99.08f, 159.0f, 99.08f, 133.36f);
        bezier2Path.cubicTo(99.08f, 131.4f, 99.08f, 129.45f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 123.26f, 99.08f, 119.09f, 99.08f, 115.13f);
        bezier2Path.cubicTo(100.17f, 115.68f, 101.3f, 116.17f, 102.48f, 116.58f);
        bezier2Path.cubicTo(101.39f, 120.08f, 100.22f, 123.84f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 129.43f, 99.08f, 131.38f, 99.08f, 133.36f);
        bezier2Path.lineTo(105.95f, 117.56f);
        bezier2Path.cubicTo(107.59f, 117.92f, 109.29f, 118.15f, 111.04f, 118.23f);
        bezier2Path.cubicTo(111.75f, 127.18f, 112.49f, 136.55f, 112.49f, 136.55f);
        bezier2Path.cubicTo(112.49f, 136.55f, 113.23f, 127.18f, 113.94f, 118.23f);
        bezier2Path.cubicTo(115.69f, 118.15f, 117.39f, 117.92f, 119.02f, 117.56f);
        bezier2Path.cubicTo(124.8f, 130.83f, 132.31f, 148.08f, 132.31f, 148.08f);
        bezier2Path.cubicTo(132.31f, 148.08f, 126.76f, 130.27f, 122.5f, 116.58f);
        bezier2Path.cubicTo(124.1f, 116.02f, 125.62f, 115.32f, 127.06f, 114.51f);
        bezier2Path.cubicTo(133.66f, 121.39f, 140.57f, 128.59f, 140.57f, 128.59f);
        bezier2Path.cubicTo(140.57f, 128.59f, 134.86f, 120.63f, 129.41f, 113.02f);
        bezier2Path.cubicTo(130.74f, 112.08f, 131.97f, 111.02f, 133.07f, 109.87f);
        bezier2Path.cubicTo(146.67f, 117.64f, 164.37f, 127.75f, 164.37f, 127.75f);
        bezier2Path.cubicTo(164.37f, 127.75f, 147.89f, 116.19f, 135.21f, 107.3f);
        bezier2Path.cubicTo(136.12f, 106.04f, 136.89f, 104.69f, 137.51f, 103.29f);
        bezier2Path.cubicTo(147.49f, 105.46f, 157.93f, 107.74f, 157.93f, 107.74f);
        bezier2Path.cubicTo(157.93f, 107.74f, 147.95f, 104.23f, 138.42f, 100.88f);
        bezier2Path.cubicTo(138.85f, 99.45f, 139.14f, 97.97f, 139.25f, 96.45f);
        bezier2Path.cubicTo(155.49f, 95.76f, 176.62f, 94.86f, 176.62f, 94.86f);
        bezier2Path.cubicTo(176.62f, 94.86f, 155.49f, 93.96f, 139.25f, 93.26f);
        bezier2Path.cubicTo(139.13f, 91.74f, 138.85f, 90.26f, 138.41f, 88.84f);
        bezier2Path.cubicTo(143.1f, 87.19f, 147.9f, 85.5f, 152.83f, 83.77f);
        bezier2Path.cubicTo(170.46f, 83.69f, 289.23f, 83.15f, 289.23f, 83.15f);
        bezier2Path.close();
        // Mountain shapes inside the picture.
        bezier2Path.moveTo(215.41f, 115.64f);
        bezier2Path.cubicTo(215.38f, 115.62f, 234.77f, 131.85f, 234.77f, 131.85f);
        bezier2Path.lineTo(215.38f, 127.79f);
        bezier2Path.lineTo(196, 139.96f);
        bezier2Path.cubicTo(196, 139.96f, 212.62f, 119.09f, 215.08f, 116);
        CompositeKeyUpdater.cloneCycleCapacity(bezier2Path, 215.41f, 115.64f, 215.38f, 107.5f);
        bezier2Path.cubicTo(215.38f, 107.5f, 213.54f, 109.43f, 210.66f, 112.44f);
        bezier2Path.cubicTo(200.33f, 123.26f, 176.62f, 148.08f, 176.62f, 148.08f);
        bezier2Path.lineTo(157.23f, 131.85f);
        bezier2Path.lineTo(108.77f, 180.54f);
        bezier2Path.lineTo(283.23f, 180.54f);
        bezier2Path.lineTo(273.54f, 148.08f);
        PathCommands.closeTrianglePath(bezier2Path, 244.46f, 131.85f, 215.38f, 107.5f);
        bezier2Path.moveTo(157.24f, 139.97f);
        bezier2Path.cubicTo(157.23f, 139.96f, 176.62f, 156.19f, 176.62f, 156.19f);
        bezier2Path.lineTo(157.23f, 148.08f);
        PathCommands.closeTrianglePath(bezier2Path, 137.85f, 164.31f, 157.24f, 139.97f);
        // The rounded inner frame; because it lies inside the outer board, the fill leaves a
        // border between them.
        bezier2Path.moveTo(295.21f, 75.04f);
        bezier2Path.lineTo(96.79f, 75.04f);
        bezier2Path.cubicTo(94.66f, 75.04f, 93.59f, 75.04f, 92.44f, 75.34f);
        bezier2Path.cubicTo(91.19f, 75.72f, 90.2f, 76.55f, 89.75f, 77.6f);
        bezier2Path.cubicTo(89.38f, 78.56f, 89.38f, 79.46f, 89.38f, 81.24f);
        bezier2Path.lineTo(89.38f, 190.57f);
        bezier2Path.cubicTo(89.38f, 192.35f, 89.38f, 193.25f, 89.75f, 194.21f);
        bezier2Path.cubicTo(90.2f, 195.26f, 91.19f, 196.08f, 92.44f, 196.47f);
        bezier2Path.cubicTo(93.59f, 196.77f, 94.66f, 196.77f, 96.79f, 196.77f);
        bezier2Path.lineTo(295.21f, 196.77f);
        bezier2Path.cubicTo(297.34f, 196.77f, 298.41f, 196.77f, 299.56f, 196.47f);
        bezier2Path.cubicTo(300.81f, 196.08f, 301.8f, 195.26f, 302.25f, 194.21f);
        bezier2Path.cubicTo(302.62f, 193.25f, 302.62f, 192.35f, 302.62f, 190.57f);
        bezier2Path.lineTo(302.62f, 81.24f);
        bezier2Path.cubicTo(302.62f, 79.46f, 302.62f, 78.56f, 302.25f, 77.6f);
        bezier2Path.cubicTo(301.8f, 76.55f, 300.81f, 75.72f, 299.56f, 75.34f);
        bezier2Path.cubicTo(298.41f, 75.04f, 297.34f, 75.04f, 295.21f, 75.04f);
        bezier2Path.close();
        // The outer board outline, running from the ring at the top (center 196,14.17) around the
        // rounded rectangle from 70,58.81 to 322,213.
        bezier2Path.moveTo(210.54f, 14.17f);
        bezier2Path.cubicTo(210.54f, 16.62f, 209.67f, 18.9f, 208.19f, 20.81f);
        bezier2Path.cubicTo(223.63f, 30.51f, 254.33f, 49.79f, 268.69f, 58.81f);
        bezier2Path.lineTo(312.28f, 58.81f);
        bezier2Path.cubicTo(317.63f, 58.81f, 322, 62.45f, 322, 66.95f);
        bezier2Path.lineTo(322, 204.86f);
        bezier2Path.cubicTo(322, 209.34f, 317.65f, 213, 312.28f, 213);
        bezier2Path.lineTo(79.72f, 213);
        bezier2Path.cubicTo(74.37f, 213, 70, 209.35f, 70, 204.86f);
        bezier2Path.lineTo(70, 66.95f);
        bezier2Path.cubicTo(70, 62.47f, 74.35f, 58.81f, 79.72f, 58.81f);
        bezier2Path.lineTo(123.31f, 58.81f);
        bezier2Path.cubicTo(126.5f, 56.8f, 130.5f, 54.29f, 134.96f, 51.49f);
        bezier2Path.cubicTo(150.57f, 41.69f, 171.8f, 28.35f, 183.82f, 20.81f);
        bezier2Path.cubicTo(183.28f, 20.12f, 182.82f, 19.38f, 182.46f, 18.6f);
        bezier2Path.cubicTo(181.81f, 17.23f, 181.46f, 15.74f, 181.46f, 14.17f);
        bezier2Path.cubicTo(181.46f, 7.45f, 187.97f, 2, 196, 2);
        bezier2Path.cubicTo(204.03f, 2, 210.54f, 7.45f, 210.54f, 14.17f);
        // Puts the paint back into a known state, since the shared instance may still hold
        // settings from an earlier draw.
        VectorPaths2.resetPathPaint(bezier2Path, paint, 1);
        // FILL is set explicitly because the artwork is a solid glyph with cut-outs; a stroke
        // style would show only outlines.
        paint.setStyle(Paint.Style.FILL);
        // Fills the path in drawColor and finishes the drawing
        CompositeKeyUpdater.drawPathWithColor(paint, drawColor, c, bezier2Path, paint);
    }
}
