package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Android65UIRefreshDark {

    /**
     * Colours shared by every icon in this class. They are read fresh on each draw, so changing
     * them affects the next draw with no cache to clear. If they are never assigned they stay 0,
     * which paints the icons fully transparent.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    /**
     * The more icon uses this colour when isPressed is true. The other icons use
     * sk_baseIconColorTapped instead.
     */
    public static int sk_baseIconColorActive;

    /**
     * Picks how the 24x24 design frame is fitted into the caller's frame. The mapping itself is
     * done by resizingBehaviorApply.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center

    }

    /**
     * Holds preallocated objects so that drawing allocates nothing per frame. They are static and
     * shared, so two threads drawing this icon at once would overwrite each other's paint, frame
     * and path.
     */
    public static class CacheForMenuIconDark {

        private static Paint paint = new Paint();
        /**
         * The design space for all path coordinates below. The draw methods hard-code 24 when
         * computing scale, so this rectangle and those constants must change together.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMenuIconDark() {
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
    }

    /**
     * Preallocated objects for drawNotesInSplitIconDark, which draws two paths and so keeps a
     * second rectangle and path. They are shared statically, the same way as in
     * CacheForMenuIconDark.
     */
    public static class CacheForNotesInSplitIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesInSplitIconDark() {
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
     * Preallocated objects for drawMoreIconDark, shared statically the same way as in
     * CacheForMenuIconDark.
     */
    public static class CacheForMoreIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMoreIconDark() {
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
    }

    /**
     * Preallocated objects for drawNotesIcon: the page outline plus a second path made of text
     * lines.
     */
    public static class CacheForNotesIcon {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesIcon() {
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
     * Draws three rounded horizontal bars in the 24x24 space, fitted to _frame according to
     * _resizing. A pressed state switches the colour to sk_baseIconColorTapped. Any earlier
     * transform on the canvas is kept and composed with this one.
     */
    public static void drawMenuIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForMenuIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        // The save/restore pair leaves the translate and scale applied here out of the caller's
        // canvas state. Every path must be drawn before the restore.
        _canvas.save();

        RectF resizedFrame = CacheForMenuIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForMenuIconDark.getOriginalFrame(), _frame, resizedFrame);
        // Each axis is scaled separately, so Stretch can distort the icon. For example, a 48x24
        // resized frame gives scaleX 2 and scaleY 1.
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        // Translate runs before scale, so the offset is in device units while the path coordinates
        // stay in 0..24 units. Swapping the two calls would multiply the offset by the scale.
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForMenuIconDark.getBezierRect();
        bezierRect.set(2f, 5f, 2f + 20f, 5f + 15f); // Frame
        Path bezierPath = CacheForMenuIconDark.getBezierPath();
        // The cached path still holds the previous draw's geometry, so without this reset the
        // subpaths would pile up on every call.
        bezierPath.reset();
        bezierPath.moveTo(2.49f, 5f);
        bezierPath.lineTo(21.51f, 5f);
        bezierPath.cubicTo(21.78f, 5f, 22f, 5.22f, 22f, 5.5f);
        bezierPath.lineTo(22f, 7.5f);
        bezierPath.cubicTo(22f, 7.78f, 21.78f, 8f, 21.51f, 8f);
        bezierPath.lineTo(2.49f, 8f);
        bezierPath.cubicTo(2.22f, 8f, 2f, 7.78f, 2f, 7.5f);
        bezierPath.lineTo(2f, 5.5f);
        bezierPath.cubicTo(2f, 5.22f, 2.22f, 5f, 2.49f, 5f);
        bezierPath.close();
        bezierPath.moveTo(2.49f, 17f);
        bezierPath.lineTo(21.51f, 17f);
        bezierPath.cubicTo(21.78f, 17f, 22f, 17.22f, 22f, 17.5f);
        bezierPath.lineTo(22f, 19.5f);
        bezierPath.cubicTo(22f, 19.78f, 21.78f, 20f, 21.51f, 20f);
        bezierPath.lineTo(2.49f, 20f);
        bezierPath.cubicTo(2.22f, 20f, 2f, 19.78f, 2f, 19.5f);
        bezierPath.lineTo(2f, 17.5f);
        bezierPath.cubicTo(2f, 17.22f, 2.22f, 17f, 2.49f, 17f);
        bezierPath.close();
        bezierPath.moveTo(2.49f, 11f);
        bezierPath.lineTo(21.51f, 11f);
        bezierPath.cubicTo(21.78f, 11f, 22f, 11.22f, 22f, 11.5f);
        bezierPath.lineTo(22f, 13.5f);
        bezierPath.cubicTo(22f, 13.78f, 21.78f, 14f, 21.51f, 14f);
        bezierPath.lineTo(2.49f, 14f);
        bezierPath.cubicTo(2.22f, 14f, 2f, 13.78f, 2f, 13.5f);
        bezierPath.lineTo(2f, 11.5f);
        bezierPath.cubicTo(2f, 11.22f, 2.22f, 11f, 2.49f, 11f);
        bezierPath.close();
        // EVEN_ODD is what keeps the three bars solid: they never overlap, so each subpath
        // encloses its area exactly once. A later shape drawn inside a bar would punch a hole in
        // it rather than add to it.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);

        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);

        _canvas.restore();
    }

    /**
     * Draws three circles of radius 2 centred at x 12, y 6, 12 and 18. A pressed state uses
     * sk_baseIconColorActive, unlike the other icons.
     */
    public static void drawMoreIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForMoreIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorActive : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForMoreIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForMoreIconDark.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForMoreIconDark.getBezierRect();
        bezierRect.set(10f, 4f, 10f + 4f, 4f + 16f);
        Path bezierPath = CacheForMoreIconDark.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(12f, 8f);
        // Each circle is built from four cubic arcs with control offset 1.1, which is 0.55 times
        // the radius of 2, the usual quarter-circle approximation.
        bezierPath.cubicTo(13.1f, 8f, 14f, 7.1f, 14f, 6f);
        bezierPath.cubicTo(14f, 4.9f, 13.1f, 4f, 12f, 4f);
        bezierPath.cubicTo(10.9f, 4f, 10f, 4.9f, 10f, 6f);
        bezierPath.cubicTo(10f, 7.1f, 10.9f, 8f, 12f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.close();
        bezierPath.moveTo(12f, 10f);
        bezierPath.cubicTo(10.9f, 10f, 10f, 10.9f, 10f, 12f);
        bezierPath.cubicTo(10f, 13.1f, 10.9f, 14f, 12f, 14f);
        bezierPath.cubicTo(13.1f, 14f, 14f, 13.1f, 14f, 12f);
        bezierPath.cubicTo(14f, 10.9f, 13.1f, 10f, 12f, 10f);
        bezierPath.lineTo(12f, 10f);
        bezierPath.close();
        bezierPath.moveTo(12f, 16f);
        bezierPath.cubicTo(10.9f, 16f, 10f, 16.9f, 10f, 18f);
        bezierPath.cubicTo(10f, 19.1f, 10.9f, 20f, 12f, 20f);
        bezierPath.cubicTo(13.1f, 20f, 14f, 19.1f, 14f, 18f);
        bezierPath.cubicTo(14f, 16.9f, 13.1f, 16f, 12f, 16f);
        bezierPath.lineTo(12f, 16f);
        bezierPath.close();
        bezierPath.setFillType(Path.FillType.EVEN_ODD);

        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);

        _canvas.restore();
    }

    /**
     * Draws a page with a folded corner, then a block of short text lines inside it, both in the
     * same colour. Each line is a 1-unit-high rectangle; for example, (7,18)-(11,19) is 4 by 1.
     */
    public static void drawNotesIcon(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForNotesIcon.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForNotesIcon.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForNotesIcon.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForNotesIcon.getBezierRect();
        bezierRect.set(4f, 2f, 4f + 16f, 2f + 20f); // 4, 2, (20-4), (22 - 2)
        Path bezierPath = CacheForNotesIcon.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(13f, 4f);
        bezierPath.cubicTo(10.49f, 4f, 6.5f, 4f, 6.5f, 4f);
        bezierPath.cubicTo(6.22f, 4f, 6f, 4.22f, 6f, 4.5f);
        bezierPath.lineTo(6f, 19.5f);
        bezierPath.cubicTo(6f, 19.78f, 6.22f, 20f, 6.5f, 20f);
        bezierPath.lineTo(17.5f, 20f);
        bezierPath.cubicTo(17.78f, 20f, 18f, 19.78f, 18f, 19.5f);
        bezierPath.cubicTo(18f, 19.5f, 18f, 13.42f, 18f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.cubicTo(13.45f, 9f, 13f, 8.55f, 13f, 8f);
        bezierPath.cubicTo(13f, 8f, 13f, 5.75f, 13f, 4f);
        bezierPath.close();
        bezierPath.moveTo(13f, 2f);
        // The fold runs diagonally from (13,2) to (20,9), split into three cubics whose control
        // points lie on that line, so the edge comes out straight.
        bezierPath.cubicTo(13f, 2f, 13.87f, 2.87f, 15f, 4f);
        bezierPath.cubicTo(15.94f, 4.94f, 17.06f, 6.06f, 18f, 7f);
        bezierPath.cubicTo(19.13f, 8.13f, 20f, 9f, 20f, 9f);
        bezierPath.cubicTo(20f, 14.24f, 20f, 21f, 20f, 21f);
        bezierPath.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
        bezierPath.lineTo(5f, 22f);
        bezierPath.cubicTo(4.45f, 22f, 4f, 21.55f, 4f, 21f);
        bezierPath.lineTo(4f, 3f);
        bezierPath.cubicTo(4.01f, 2.52f, 4.33f, 2.14f, 4.75f, 2.03f);
        bezierPath.cubicTo(4.83f, 2.01f, 4.91f, 2f, 5f, 2f);
        bezierPath.lineTo(13f, 2f);
        bezierPath.lineTo(13f, 2f);
        bezierPath.close();
        // The notes outline relies on the default winding fill, not EVEN_ODD. The inner page from
        // (6,4) is hollow only because its winding direction cancels the outer outline traced from
        // (13,2). Reversing the point order of either subpath would fill the page solid.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);


        // The frame rectangles are filled in but never read by the drawing calls. Only the paths
        // decide what appears on screen.
        RectF bezier2Rect = CacheForNotesIcon.getBezier2Rect();
        bezier2Rect.set(7f, 6f, 7f + 10f, 6f + 13f); // 7, 6, 7 + (ToX: 17 - 7 = 10), 6 + (ToY: 19 - 6 = 13)
        Path bez2Path = CacheForNotesIcon.getBezier2Path();
        bez2Path.reset();
        bez2Path.moveTo(7f, 19f);
        bez2Path.lineTo(11f, 19f);
        bez2Path.lineTo(11f, 18f);
        bez2Path.lineTo(7f, 18f);
        bez2Path.lineTo(7f, 19f);
        bez2Path.close();
        bez2Path.moveTo(12f, 19f);
        bez2Path.lineTo(14f, 19f);
        bez2Path.lineTo(14f, 18f);
        bez2Path.lineTo(12f, 18f);
        bez2Path.lineTo(12f, 19f);
        bez2Path.close();
        bez2Path.moveTo(7f, 17f);
        bez2Path.lineTo(9f, 17f);
        bez2Path.lineTo(9f, 16f);
        bez2Path.lineTo(7f, 16f);
        bez2Path.lineTo(7f, 17f);
        bez2Path.close();
        bez2Path.moveTo(13f, 17f);
        bez2Path.lineTo(17f, 17f);
        bez2Path.lineTo(17f, 16f);
        bez2Path.lineTo(13f, 16f);
        bez2Path.lineTo(13f, 17f);
        bez2Path.close();
        bez2Path.moveTo(7f, 13f);
        bez2Path.lineTo(12f, 13f);
        bez2Path.lineTo(12f, 12f);
        bez2Path.lineTo(7f, 12f);
        bez2Path.lineTo(7f, 13f);
        bez2Path.close();
        bez2Path.moveTo(14f, 15f);
        bez2Path.lineTo(17f, 15f);
        bez2Path.lineTo(17f, 14f);
        bez2Path.lineTo(14f, 14f);
        bez2Path.lineTo(14f, 15f);
        bez2Path.close();
        bez2Path.moveTo(15f, 13f);
        bez2Path.lineTo(17f, 13f);
        bez2Path.lineTo(17f, 12f);
        bez2Path.lineTo(15f, 12f);
        bez2Path.lineTo(15f, 13f);
        bez2Path.close();
        bez2Path.moveTo(7f, 15f);
        bez2Path.lineTo(13f, 15f);
        bez2Path.lineTo(13f, 14f);
        bez2Path.lineTo(7f, 14f);
        bez2Path.lineTo(7f, 15f);
        bez2Path.close();
        bez2Path.moveTo(7f, 9f);
        bez2Path.lineTo(10f, 9f);
        bez2Path.lineTo(10f, 8f);
        bez2Path.lineTo(7f, 8f);
        bez2Path.lineTo(7f, 9f);
        bez2Path.close();
        bez2Path.moveTo(7f, 11f);
        bez2Path.lineTo(9f, 11f);
        bez2Path.lineTo(9f, 10f);
        bez2Path.lineTo(7f, 10f);
        bez2Path.lineTo(7f, 11f);
        bez2Path.close();
        bez2Path.moveTo(10f, 11f);
        bez2Path.lineTo(15f, 11f);
        bez2Path.lineTo(15f, 10f);
        bez2Path.lineTo(10f, 10f);
        bez2Path.lineTo(10f, 11f);
        bez2Path.close();
        bez2Path.moveTo(11f, 9f);
        bez2Path.lineTo(12f, 9f);
        bez2Path.lineTo(12f, 8f);
        bez2Path.lineTo(11f, 8f);
        bez2Path.lineTo(11f, 9f);
        bez2Path.close();
        bez2Path.moveTo(13f, 13f);
        bez2Path.lineTo(14f, 13f);
        bez2Path.lineTo(14f, 12f);
        bez2Path.lineTo(13f, 12f);
        bez2Path.lineTo(13f, 13f);
        bez2Path.close();
        bez2Path.moveTo(16f, 11f);
        bez2Path.lineTo(17f, 11f);
        bez2Path.lineTo(17f, 10f);
        bez2Path.lineTo(16f, 10f);
        bez2Path.lineTo(16f, 11f);
        bez2Path.close();
        bez2Path.moveTo(10f, 17f);
        bez2Path.lineTo(12f, 17f);
        bez2Path.lineTo(12f, 16f);
        bez2Path.lineTo(10f, 16f);
        bez2Path.lineTo(10f, 17f);
        bez2Path.close();
        bez2Path.moveTo(10f, 7f);
        bez2Path.lineTo(12f, 7f);
        bez2Path.lineTo(12f, 6f);
        bez2Path.lineTo(10f, 6f);
        bez2Path.lineTo(10f, 7f);
        bez2Path.close();
        bez2Path.moveTo(7f, 7f);
        bez2Path.lineTo(9f, 7f);
        bez2Path.lineTo(9f, 6f);
        bez2Path.lineTo(7f, 6f);
        bez2Path.lineTo(7f, 7f);
        bez2Path.close();
        // The paint is reset and rebuilt before the second path, even though the values match the
        // first, so each draw step stands on its own if one of them is later given a different
        // colour or style.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bez2Path, paint);

        _canvas.restore();
    }

    /**
     * Draws a notes page shifted to the right together with a vertical splitter handle at x 3..6,
     * which runs the full height from y 2 to 22.
     */
    public static void drawNotesInSplitIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForNotesInSplitIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForNotesInSplitIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForNotesInSplitIconDark.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);
        RectF bezierRect = CacheForNotesInSplitIconDark.getBezierRect();
        bezierRect.set(7f, 3f, 7f + 13f, 3f + 18f); // ToX: 20 - 7 = 13, Y: 21 - 3 = 18
        Path bezierPath = CacheForNotesInSplitIconDark.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(7f, 21f);
        bezierPath.lineTo(7f, 19f);
        bezierPath.lineTo(18f, 19f);
        bezierPath.lineTo(18f, 9f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.lineTo(14f, 5f);
        bezierPath.lineTo(7f, 5f);
        bezierPath.lineTo(7f, 3f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(20f, 21f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.close();
        bezierPath.moveTo(14f, 3f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.close();
        bezierPath.moveTo(8f, 18f);
        bezierPath.lineTo(8f, 17f);
        bezierPath.lineTo(9f, 17f);
        bezierPath.lineTo(9f, 18f);
        bezierPath.lineTo(8f, 18f);
        bezierPath.close();
        bezierPath.moveTo(8f, 9f);
        bezierPath.lineTo(8f, 8f);
        bezierPath.lineTo(9f, 8f);
        bezierPath.lineTo(9f, 9f);
        bezierPath.lineTo(8f, 9f);
        bezierPath.close();
        bezierPath.moveTo(10f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.lineTo(12f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 8f);
        bezierPath.close();
        bezierPath.moveTo(10f, 17f);
        bezierPath.lineTo(11f, 17f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 17f);
        bezierPath.close();
        bezierPath.moveTo(8f, 15f);
        bezierPath.lineTo(8f, 14f);
        bezierPath.lineTo(10f, 14f);
        bezierPath.lineTo(10f, 15f);
        bezierPath.lineTo(8f, 15f);
        bezierPath.close();
        bezierPath.moveTo(11f, 14f);
        bezierPath.lineTo(16f, 14f);
        bezierPath.lineTo(16f, 15f);
        bezierPath.lineTo(11f, 15f);
        bezierPath.lineTo(11f, 14f);
        bezierPath.close();
        bezierPath.moveTo(13f, 11f);
        bezierPath.lineTo(16f, 11f);
        bezierPath.lineTo(16f, 12f);
        bezierPath.lineTo(13f, 12f);
        bezierPath.lineTo(13f, 11f);
        bezierPath.close();
        bezierPath.moveTo(8f, 12f);
        bezierPath.lineTo(8f, 11f);
        bezierPath.lineTo(12f, 11f);
        bezierPath.lineTo(12f, 12f);
        bezierPath.lineTo(8f, 12f);
        bezierPath.close();
        // Under EVEN_ODD the triangle from (14,3) to (20,9) is cut out of the outer page outline,
        // leaving the folded corner transparent. The small rectangles sit in the page interior,
        // which the outline does not fill, so they render filled. Moving any of them onto the
        // border band would turn it into a gap.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);
        // The handle is drawn in the same canvas state as the page, so it shares the page's scale
        // and fitting.
        RectF bezier2Rect = CacheForNotesInSplitIconDark.getBezier2Rect();
        bezier2Rect.set(3f, 2f, 3f + 3f, 2f + 20f); // ToX: 6 - 3 = 3, ToY: 22 - 2 = 20
        Path bez2Path = CacheForNotesInSplitIconDark.getBezier2Path();
        bez2Path.reset();
        bez2Path.moveTo(5f, 9f);
        bez2Path.lineTo(6f, 9f);
        bez2Path.lineTo(6f, 15f);
        bez2Path.lineTo(5f, 15f);
        bez2Path.lineTo(5f, 22f);
        bez2Path.lineTo(4f, 22f);
        bez2Path.lineTo(4f, 15f);
        bez2Path.lineTo(3f, 15f);
        bez2Path.lineTo(3f, 9f);
        bez2Path.lineTo(4f, 9f);
        bez2Path.lineTo(4f, 2f);
        bez2Path.lineTo(5f, 2f);
        bez2Path.lineTo(5f, 9f);
        bez2Path.close();
        bez2Path.moveTo(4f, 10f);
        bez2Path.lineTo(4f, 14f);
        bez2Path.lineTo(5f, 14f);
        bez2Path.lineTo(5f, 10f);
        bez2Path.lineTo(4f, 10f);
        bez2Path.close();
        // The inner rectangle (4,10)-(5,14) lies inside the handle shape, so EVEN_ODD cuts it out
        // as a hollow slot. With the default winding rule, whether it stays hollow would depend on
        // the direction each subpath is drawn in.
        bez2Path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bez2Path, paint);

        _canvas.restore();
    }
}
