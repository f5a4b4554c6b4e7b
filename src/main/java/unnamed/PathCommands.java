package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawing steps shared by the style-kit icons: path segments, the move into a resized frame,
 * and paint resets. Design coordinates come in pairs (x, y).
 */
public final class PathCommands {
    private PathCommands() {
    }

    /** Two more corners, then the contour is closed. */
    public static void closeTrianglePath(Path path, float x1, float y1, float x2, float y2) {
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.close();
    }

    public static void twoLinesAndClose(Path path, float x1, float y1, float x2, float y2) {
        closeTrianglePath(path, x1, y1, x2, y2);
    }

    public static void lineToLineToClose(Path path, float x1, float y1, float x2, float y2) {
        closeTrianglePath(path, x1, y1, x2, y2);
    }

    public static void lineLineClose(Path path, float x1, float y1, float x2, float y2) {
        closeTrianglePath(path, x1, y1, x2, y2);
    }

    public static void lineToAndClose(Path path, float x1, float y1, float x2, float y2) {
        closeTrianglePath(path, x1, y1, x2, y2);
    }

    /** Back to (x1, y1), the contour is closed and a new one starts at (x2, y2). */
    public static void closeAndMoveTo(Path path, float x1, float y1, float x2, float y2) {
        path.lineTo(x1, y1);
        path.close();
        path.moveTo(x2, y2);
    }

    /** The contour is closed; a new one starts at (x1, y1) with a line to (x2, y2). */
    public static void closeAndStartLine(Path path, float x1, float y1, float x2, float y2) {
        path.close();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    /** The cached path is cleared and starts again at (x1, y1) with a line to (x2, y2). */
    public static void resetMoveAndCurveTo(Path path, float x1, float y1, float x2, float y2) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public static void resetPaint(Paint paint, int flags, Paint.Style style, int color) {
        paint.reset();
        paint.setFlags(flags);
        paint.setStyle(style);
        paint.setColor(color);
    }

    /** The path's contour is closed and the paint is reset to the given flags. */
    public static void resetPathPaint(Path path, Paint paint, int flags) {
        path.close();
        paint.reset();
        paint.setFlags(flags);
    }

    public static void drawPathWithColor(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        paint.setColor(color);
        canvas.drawPath(path, drawPaint);
    }

    public static void translateAndResetPaint(Canvas canvas, Paint paint, float dx, float dy, int flags) {
        canvas.translate(dx, dy);
        paint.reset();
        paint.setFlags(flags);
    }

    /**
     * Moves the canvas to the frame's origin and returns the horizontal scale from the design
     * width to the frame: a 48-wide frame for a 24-unit design gives 2.
     */
    public static float translateCanvasScale(Canvas canvas, float left, float top, RectF frame, float designWidth) {
        canvas.translate(left, top);
        return frame.width() / designWidth;
    }

    public static float translateToFrame(Canvas canvas, float left, float top, RectF frame, float designWidth) {
        return translateCanvasScale(canvas, left, top, frame, designWidth);
    }

    public static float translateAndGetScale(Canvas canvas, float left, float top, RectF frame, float designWidth) {
        return translateCanvasScale(canvas, left, top, frame, designWidth);
    }

    /** Scales by xScale across and by the frame height over the design height down. */
    public static void scaleToFrame(RectF frame, float designHeight, Canvas canvas, float xScale) {
        canvas.scale(xScale, frame.height() / designHeight);
    }
}
