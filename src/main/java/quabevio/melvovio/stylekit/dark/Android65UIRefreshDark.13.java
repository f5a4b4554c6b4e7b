package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Android65UIRefreshDark {

    static public int sk_baseIconColor;             // Base Icon Color
    static public int sk_baseIconColorTapped;      // Base Icon Color - Tapped
    static public enum ResizingBehavior { AspectFit, AspectFill, Stretch, Center }

    /**
     * Draws the notifications glyph into targetFrame, filled with the tapped color when tabState
     * is true and the base color otherwise. The canvas is saved here, but this method shows no
     * matching restore.
     */
    public static void drawNotificationsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        // This one Paint is shared by every call and is reset before use, so no state from an
        // earlier draw carries over.
        Paint cgPaint = CacheForNotificationsIconDark.getPaint();

        // Local Colors
        int notIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        // Page2Rect is the cache's shared resizedFrame, overwritten on every call, so only one
        // notification icon draw may run at a time.
        RectF Page2Rect = CacheForNotificationsIconDark.getResizedFrame();
        // The source frame is always the cached 0,0,24,24 rectangle, so every coordinate below is
        // in 24-unit design space.
        resizingBehaviorApply(resizing, CacheForNotificationsIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        // Maps the 24x24 design space onto Page2Rect. For a 48x48 target placed at (10, 10), the
        // canvas is translated by (10, 10) and scaled by 48 / 24 = 2, so design point (12, 12)
        // lands at (34, 34).
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        {
            RectF oval = CacheForNotificationsIconDark.getBezier4Rect();
            // This rectangle is set to the glyph bounds, 3,1 to 21,22, but the path below is built
            // without reading it.
            oval.set(3, 1, 21, 22);
            // The cached path is used without an explicit reset here, so it must be cleared before
            // new segments are appended or the previous call's outline would be drawn again.
            Path oval2Path = CacheForNotificationsIconDark.getBezier4Path();

            //// Bezier Drawing
            unnamed.CompositeKeyUpdater.addHorizontalSegment(oval2Path, 6, 13, 17, 13);
            oval2Path.lineTo(17, 12);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 12, 6, 13);
            // Each moveTo starts the next 11x1 bar. The four bars run from y=12 to 13, 14 to 15,
            // 16 to 17 and 18 to 19, between x=6 and x=17.
            oval2Path.moveTo(6, 15);

            oval2Path.lineTo(17, 15);
            oval2Path.lineTo(17, 14);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 14, 6, 15);
            oval2Path.moveTo(6, 17);

            oval2Path.lineTo(17, 17);
            oval2Path.lineTo(17, 16);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 16, 6, 17);
            oval2Path.moveTo(6, 19);

            oval2Path.lineTo(17, 19);
            oval2Path.lineTo(17, 18);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 18, 6, 19);
            // This draws the page outline with a notch cut at the top right to leave room for the
            // badge circle.
            oval2Path.moveTo(13.51f, 2.42f);
            oval2Path.cubicTo(13.26f, 2.9f, 13.09f, 3.43f, 13.03f, 4);
            oval2Path.lineTo(5.5f, 4);
            oval2Path.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
            oval2Path.lineTo(5, 19.5f);
            oval2Path.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
            oval2Path.lineTo(17.5f, 20);
            oval2Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
            oval2Path.cubicTo(18, 19.5f, 18, 13.07f, 18, 8.97f);
            oval2Path.cubicTo(18.73f, 8.89f, 19.42f, 8.63f, 20, 8.24f);
            oval2Path.cubicTo(20, 13.37f, 20, 21.25f, 20, 21.25f);
            oval2Path.cubicTo(20, 21.66f, 19.66f, 22, 19.25f, 22);
            oval2Path.lineTo(3.75f, 22);
            oval2Path.cubicTo(3.34f, 22, 3, 21.66f, 3, 21.25f);
            oval2Path.lineTo(3, 2.75f);
            oval2Path.cubicTo(3, 2.36f, 3.29f, 2.04f, 3.67f, 2);
            oval2Path.lineTo(13.76f, 2);
            oval2Path.cubicTo(13.67f, 2.13f, 13.59f, 2.27f, 13.51f, 2.42f);
            oval2Path.close();
            oval2Path.moveTo(13.03f, 5);
            oval2Path.cubicTo(13.26f, 7.09f, 14.91f, 8.74f, 17, 8.97f);
            oval2Path.cubicTo(17, 9.57f, 17, 11, 17, 11);
            oval2Path.lineTo(6, 11);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 5, 13.03f, 5);
            // Inner circle of the badge, centred at (17.5, 4.5) with radius 2.5.
            oval2Path.moveTo(17.5f, 2);
            oval2Path.cubicTo(16.54f, 2, 15.71f, 2.54f, 15.29f, 3.33f);
            oval2Path.cubicTo(15.1f, 3.68f, 15, 4.08f, 15, 4.5f);
            oval2Path.cubicTo(15, 5.88f, 16.12f, 7, 17.5f, 7);
            oval2Path.cubicTo(18.88f, 7, 20, 5.88f, 20, 4.5f);

            oval2Path.cubicTo(20, 3.12f, 18.88f, 2, 17.5f, 2);
            oval2Path.close();
            // Outer circle of the badge, radius 3.5, centred on the same point. Together with the
            // inner circle it forms a ring one unit wide.
            oval2Path.moveTo(21, 4.5f);
            oval2Path.cubicTo(21, 6.43f, 19.43f, 8, 17.5f, 8);
            oval2Path.cubicTo(15.57f, 8, 14, 6.43f, 14, 4.5f);
            oval2Path.cubicTo(14, 3.89f, 14.16f, 3.32f, 14.43f, 2.82f);
            oval2Path.cubicTo(15.03f, 1.73f, 16.18f, 1, 17.5f, 1);
            oval2Path.cubicTo(19.43f, 1, 21, 2.57f, 21, 4.5f);
            unnamed.VectorPaths2.resetPathPaint(oval2Path, cgPaint, Paint.ANTI_ALIAS_FLAG);

            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, notIconColor, canvas, oval2Path, cgPaint);
        }
    }

    /**
     * Draws the recents (clock) glyph. Scaling and color choice follow the same rules as the
     * notifications icon.
     */
    public static void drawRecentsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        Paint cgPaint = CacheForRecentsIconDark.getPaint();

        // Local Colors
        int recIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        RectF Page2Rect = CacheForRecentsIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForRecentsIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        {
            //// Bezier Drawing
            RectF bezierRect = CacheForRecentsIconDark.getBezierRect();
            bezierRect.set(2, 2, 22, 22);
            Path bezierPath = CacheForRecentsIconDark.getBezierPath();
            // The cached path is reused on every call, so it is cleared here before the outline is
            // rebuilt.
            bezierPath.reset();
            bezierPath.moveTo(12, 22);
            // This is the outer circle of radius 10 centred at (12, 12), drawn as four cubic
            // quarter arcs.
            bezierPath.cubicTo(17.52f, 22, 22, 17.52f, 22, 12);
            bezierPath.cubicTo(22, 6.48f, 17.52f, 2, 12, 2);
            bezierPath.cubicTo(6.48f, 2, 2, 6.48f, 2, 12);
            bezierPath.cubicTo(2, 17.52f, 6.48f, 22, 12, 22);

            // The following rings are very close in size: radius 10, roughly 8.5 and roughly 7.5.
            // Under the even-odd fill, every other band between them is left as a hole.
            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12, 22, 12.18f, 20.5f);
            bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
            bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
            bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
            bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);

            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12.18f, 20.5f, 12.16f, 19.5f);
            bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
            bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
            bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
            bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);

            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12.16f, 19.5f, 12, 12.42f);
            // The clock hands form an L shape: a vertical bar from y=7 to 13.42, one unit wide,
            // joined to a horizontal bar reaching left to x=7.
            bezierPath.lineTo(12, 7);
            bezierPath.cubicTo(12, 6.22f, 13, 6.22f, 13, 7);
            bezierPath.lineTo(13, 13.42f);
            bezierPath.lineTo(7, 13.42f);
            unnamed.PathCommands.closeTrianglePath(bezierPath, 7, 12.42f, 12, 12.42f);

            cgPaint.reset();
            cgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // EVEN_ODD is required here. Under the default nonzero winding the nested circles
            // would fill solid, and the rings would not show.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);

            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, recIconColor, canvas, bezierPath, cgPaint);
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForRecentsIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }

        /**
         * This is the 24x24 design space that the drawing coordinates are written for.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF bezierRect = new RectF();
        public static RectF getBezierRect() {
            return bezierRect;
        }

        private static Path bezierPath = new Path();
        public static Path getBezierPath() {
            return bezierPath;
        }

        private CacheForRecentsIconDark() {
        }
    }

    /**
     * Draws the recommended glyph, a page with a thumbs-up shape overlapping its right side. It
     * uses the same resize and color rules as the other icons.
     */
    public static void drawRecommendedIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        Paint cgPaint = CacheForRecommendedIconDark.getPaint();

        // Local Colors
        int rncIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        RectF Page2Rect = CacheForRecommendedIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForRecommendedIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        //// RNC Icon Drawing
        {
            RectF rectangle15Rect = CacheForRecommendedIconDark.getRectangleRect();
            // This rectangle is set to 0,0 to 24,24, but nothing below reads it.
            rectangle15Rect.set(0, 0, 24, 24);

            RectF rectangle3Rect = CacheForRecommendedIconDark.getBezierRect();
            // The bounds reach x=23 because the thumb extends past the 22-unit edge of the page.
            rectangle3Rect.set(2, 2, 23, 22);
            // This cached path is not reset in the visible steps before new segments are appended.
            Path rectangle3Path = CacheForRecommendedIconDark.getBezierPath();

            unnamed.CompositeKeyUpdater.addHorizontalSegment(rectangle3Path, 7, 20, 2, 20);
            rectangle3Path.lineTo(2, 2);
            rectangle3Path.lineTo(16, 2);
            rectangle3Path.lineTo(16, 8.87f);
            rectangle3Path.cubicTo(15.61f, 9.25f, 15.12f, 9.63f, 14.67f, 9.93f);
            rectangle3Path.cubicTo(14.44f, 10.08f, 14.22f, 10.25f, 14, 10.42f);
            rectangle3Path.lineTo(14, 4);
            rectangle3Path.lineTo(5, 4);
            rectangle3Path.lineTo(5, 18);
            rectangle3Path.lineTo(6, 18);
            rectangle3Path.lineTo(6, 20);
            rectangle3Path.lineTo(7, 20);
            rectangle3Path.lineTo(7, 13);
            rectangle3Path.lineTo(9, 13);
            rectangle3Path.lineTo(9, 22);
            unnamed.PathCommands.closeTrianglePath(rectangle3Path, 7, 22, 7, 20);
            rectangle3Path.moveTo(9, 21);
            rectangle3Path.lineTo(9, 13);
            rectangle3Path.lineTo(11, 13);
            unnamed.PathCommands.closeTrianglePath(rectangle3Path, 11, 21, 9, 21);
            // This small circle of radius 0.5 at (9.5, 19.5) marks a dot on the cuff.
            rectangle3Path.moveTo(9, 19.5f);
            rectangle3Path.cubicTo(9, 19.77f, 9.22f, 20, 9.5f, 20);
            rectangle3Path.cubicTo(9.77f, 20, 10, 19.78f, 10, 19.5f);
            rectangle3Path.cubicTo(10, 19.23f, 9.78f, 19, 9.5f, 19);
            rectangle3Path.cubicTo(9.23f, 19, 9, 19.22f, 9, 19.5f);
            rectangle3Path.close();
            // This is the thumbs-up outline. It starts at (12, 13.59) and is closed back at that
            // same point.
            rectangle3Path.moveTo(12, 13.59f);
            rectangle3Path.cubicTo(12, 13.59f, 12.33f, 12.8f, 12.92f, 12.36f);
            rectangle3Path.cubicTo(13.51f, 11.92f, 13.86f, 11.74f, 14.65f, 11.25f);
            rectangle3Path.cubicTo(15.68f, 10.61f, 17.04f, 9.32f, 17.46f, 8.41f);
            rectangle3Path.cubicTo(17.5f, 8.1f, 17.52f, 6.88f, 17.5f, 6.02f);
            rectangle3Path.cubicTo(18.22f, 5.89f, 19.1f, 6.35f, 19.5f, 7.08f);
            rectangle3Path.cubicTo(19.87f, 7.61f, 19.87f, 8.24f, 19.71f, 9.23f);
            rectangle3Path.cubicTo(19.55f, 9.54f, 19.35f, 10.12f, 19.33f, 10.22f);
            rectangle3Path.cubicTo(19.28f, 10.51f, 19.32f, 10.91f, 19.33f, 11.13f);
            rectangle3Path.cubicTo(19.35f, 11.61f, 19.86f, 12.03f, 20.36f, 12.03f);
            rectangle3Path.lineTo(22.71f, 12.03f);
            rectangle3Path.cubicTo(23.06f, 12.59f, 23.06f, 13.43f, 22.87f, 13.57f);
            rectangle3Path.cubicTo(22.5f, 13.82f, 22.37f, 14.3f, 22.57f, 14.7f);
            rectangle3Path.cubicTo(22.94f, 15.44f, 22.73f, 15.9f, 21.89f, 16.4f);
            rectangle3Path.cubicTo(21.45f, 16.66f, 21.31f, 17.22f, 21.59f, 17.65f);
            rectangle3Path.cubicTo(21.9f, 18.14f, 21.55f, 18.88f, 21.14f, 19.28f);
            rectangle3Path.cubicTo(20.78f, 19.63f, 20.62f, 19.81f, 20.73f, 20.4f);
            rectangle3Path.cubicTo(20.84f, 20.98f, 20.14f, 22, 19.87f, 22);
            rectangle3Path.cubicTo(13.48f, 22, 13.34f, 21.97f, 12.62f, 21.64f);
            rectangle3Path.cubicTo(12.54f, 21.6f, 12.26f, 21.46f, 12, 21.32f);
            unnamed.CompositeKeyUpdater.strokeClosedOutline(rectangle3Path, 12, 13.59f, cgPaint, Paint.ANTI_ALIAS_FLAG);

            // EVEN_ODD lets the overlapping sub-paths, such as the dot inside the cuff, cut holes
            // instead of merging into one solid shape.
            rectangle3Path.setFillType(Path.FillType.EVEN_ODD);
            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, rncIconColor, canvas, rectangle3Path, cgPaint);
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForRecommendedIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF rectangleRect = new RectF();
        public static RectF getRectangleRect() {
            return rectangleRect;
        }

        private static RectF bezierRect = new RectF();
        public static RectF getBezierRect() {
            return bezierRect;
        }

        private static Path bezierPath = new Path();
        public static Path getBezierPath() {
            return bezierPath;
        }

        private CacheForRecommendedIconDark() {
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForNotificationsIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF bezier4Rect = new RectF();
        public static RectF getBezier4Rect() {
            return bezier4Rect;
        }

        private static Path bezier4Path = new Path();
        public static Path getBezier4Path() {
            return bezier4Path;
        }

        private CacheForNotificationsIconDark() {
        }
    }

}
