package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Style-kit drawing steps (see PathCommands): starting and continuing contours, filling or
 * stroking a path in a colour, paint set-up and the scale into a resized frame; plus string
 * concatenation.
 */
public final class CompositeKeyUpdater {
    private CompositeKeyUpdater() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    // ---- starting a contour on a cached path: cleared first ----

    /** The cached path is cleared and starts at (x1, y1) with a line to (x2, y2). */
    public static void startPath(Path path, float x1, float y1, float x2, float y2) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public static void startLine(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void resetMoveToLineTo(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void moveAlongLine(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void moveLineSegment(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void addHorizontalLine(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void addHorizontalSegment(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    public static void arcToPoint(Path path, float x1, float y1, float x2, float y2) {
        startPath(path, x1, y1, x2, y2);
    }

    /** A contour starts at (x1, y1) with a line to (x2, y2); what the path held stays. */
    public static void addLineSegment(Path path, float x1, float y1, float x2, float y2) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    // ---- continuing a contour ----

    /** Two more corners of the current contour. */
    public static void appendTriangleSegment(Path path, float x1, float y1, float x2, float y2) {
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public static void cloneCycleCapacity(Path path, float x1, float y1, float x2, float y2) {
        appendTriangleSegment(path, x1, y1, x2, y2);
    }

    public static void moveToCorner(Path path, float x1, float y1, float x2, float y2) {
        appendTriangleSegment(path, x1, y1, x2, y2);
    }

    /** A line to (x1, y1) closes the contour; the next starts at (x2, y2). */
    public static void lineCloseMove(Path path, float x1, float y1, float x2, float y2) {
        path.lineTo(x1, y1);
        path.close();
        path.moveTo(x2, y2);
    }

    public static void lineToCloseMoveTo(Path path, float x1, float y1, float x2, float y2) {
        lineCloseMove(path, x1, y1, x2, y2);
    }

    public static void closeMoveLine(Path path, float x1, float y1, float x2, float y2) {
        lineCloseMove(path, x1, y1, x2, y2);
    }

    public static void appendArcSegment(Path path, float x1, float y1, float x2, float y2) {
        lineCloseMove(path, x1, y1, x2, y2);
    }

    public static void appendCurveClosed(Path path, float x1, float y1, float x2, float y2) {
        lineCloseMove(path, x1, y1, x2, y2);
    }

    // ---- finishing a contour and resetting the paint ----

    /** A line to (x, y) closes the contour; the paint is reset to the given flags. */
    public static void lineToCloseResetPaint(Path path, float x, float y, Paint paint, int flags) {
        path.lineTo(x, y);
        path.close();
        paint.reset();
        paint.setFlags(flags);
    }

    public static void lineToCloseAndResetPaint(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void lineCloseResetPaint(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void finishPathAndResetPaint(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void strokeClosedOutline(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void strokeOrFill(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void fillPathWithPaint(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void drawPathAt(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    public static void applyPathTransform(Path path, float x, float y, Paint paint, int flags) {
        lineToCloseResetPaint(path, x, y, paint, flags);
    }

    // ---- paint set-up ----

    /** The paint is reset to the flags and style; the path gets the fill rule. */
    public static void applyPaintStyle(Paint paint, int flags, Path path, Path.FillType fillType, Paint.Style style) {
        paint.reset();
        paint.setFlags(flags);
        path.setFillType(fillType);
        paint.setStyle(style);
    }

    public static void setPathFill(Paint paint, int flags, Path path, Path.FillType fillType, Paint.Style style) {
        applyPaintStyle(paint, flags, path, fillType, style);
    }

    public static void preparePaintForPath(Paint paint, int flags, Path path, Path.FillType fillType, Paint.Style style) {
        applyPaintStyle(paint, flags, path, fillType, style);
    }

    public static void translateAndResetPaint(Canvas canvas, Paint paint, float dx, float dy, int flags) {
        PathCommands.translateAndResetPaint(canvas, paint, dx, dy, flags);
    }

    public static void applyShadowOffset(Canvas canvas, Paint paint, float dx, float dy, int flags) {
        PathCommands.translateAndResetPaint(canvas, paint, dx, dy, flags);
    }

    // ---- drawing ----

    /** Draws the path with drawPaint after setting the colour on paint. */
    public static void drawPathWithColor(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        paint.setColor(color);
        canvas.drawPath(path, drawPaint);
    }

    public static void drawColoredPath(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathWithColor(paint, color, canvas, path, drawPaint);
    }

    public static void drawInnerShadow(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathWithColor(paint, color, canvas, path, drawPaint);
    }

    public static void fillPathShape(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathWithColor(paint, color, canvas, path, drawPaint);
    }

    public static void fillPathWithColor(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathWithColor(paint, color, canvas, path, drawPaint);
    }

    /** Draws as drawPathWithColor, then restores the canvas saved before the drawing. */
    public static void drawPathAndRestore(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathWithColor(paint, color, canvas, path, drawPaint);
        canvas.restore();
    }

    public static void drawPathWithColorAndRestore(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathAndRestore(paint, color, canvas, path, drawPaint);
    }

    public static void fillAndRestore(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathAndRestore(paint, color, canvas, path, drawPaint);
    }

    public static void fillPathAndRestore(Paint paint, int color, Canvas canvas, Path path, Paint drawPaint) {
        drawPathAndRestore(paint, color, canvas, path, drawPaint);
    }

    // ---- frames ----

    public static float translateToFrame(Canvas canvas, float left, float top, RectF frame, float designWidth) {
        return PathCommands.translateCanvasScale(canvas, left, top, frame, designWidth);
    }

    /** Scales by xScale across and by the frame height over the design height down. */
    public static void scaleToFrame(RectF frame, float designHeight, Canvas canvas, float xScale) {
        canvas.scale(xScale, frame.height() / designHeight);
    }

    public static void scaleCanvas(RectF frame, float designHeight, Canvas canvas, float xScale) {
        scaleToFrame(frame, designHeight, canvas, xScale);
    }

    public static void scaleCanvasToFrame(RectF frame, float designHeight, Canvas canvas, float xScale) {
        scaleToFrame(frame, designHeight, canvas, xScale);
    }

    public static void applyCanvasScale(RectF frame, float designHeight, Canvas canvas, float xScale) {
        scaleToFrame(frame, designHeight, canvas, xScale);
    }

    public static void applyFrameScale(RectF frame, float designHeight, Canvas canvas, float xScale) {
        scaleToFrame(frame, designHeight, canvas, xScale);
    }

    public static void applyFrameTransform(RectF frame, float designHeight, Canvas canvas, float xScale) {
        scaleToFrame(frame, designHeight, canvas, xScale);
    }
}
