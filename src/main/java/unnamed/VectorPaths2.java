/*
 * Static helpers that append short, fixed sequences of commands to a Compose vector PathBuilder,
 * so icon path code can be built from a few calls. Some helpers start a new builder at a moveTo
 * and return it, some append to a given builder, and some finish a subpath and return getNodes().
 * A few helpers reset an Android Paint or Path, and one closes two Composer nodes.
 */
package unnamed;

import androidx.compose.ui.graphics.vector.PathBuilder;

import java.util.List;

public abstract class VectorPaths2 {

    public static void closeMoveLineRelative(PathBuilder pathBuilder, float x, float y, float dx, float dy) {
        pathBuilder
                .close()
                .moveTo(x, y)
                .lineToRelative(dx, dy);
    }

    /**
     * x0 is the absolute y of the vertical line, y0 and dx are the x and y offsets of the
     * diagonal, and y1 is a further vertical offset.
     */
    public static void verticalLineThenLineRel(PathBuilder pathBuilder, float x0, float y0, float dx, float y1) {
        pathBuilder
                .verticalLineTo(x0)
                .lineToRelative(y0, dx)
                .verticalLineToRelative(y1);
    }

    /**
     * The parameters feed the commands in order: dy is a relative vertical move, dx and dy1 are a
     * relative line, and y is an absolute y.
     */
    public static void verticalRelativeLineThenVertical(PathBuilder pathBuilder, float dy, float dx, float dy1, float y) {
        pathBuilder
                .verticalLineToRelative(dy)
                .lineToRelative(dx, dy1)
                .verticalLineTo(y);
    }


    /**
     * x1 is an absolute x for the horizontal segment, while y1 is an offset added to y0. For
     * example, (0,0,10,5) ends at (10,5).
     */
    public static void moveHorizontalVertical(PathBuilder pathBuilder, float x0, float y0, float x1, float y1) {
        pathBuilder
                .moveTo(x0, y0)
                .horizontalLineTo(x1)
                .verticalLineToRelative(y1);
    }


    public static void horizontalVerticalRelative(
        PathBuilder pathBuilder, float x0, float y0, float dx) {
        pathBuilder
                .horizontalLineTo(x0)
                .verticalLineToRelative(y0)
                .horizontalLineToRelative(dx);
    }


    public static PathBuilder horizontalPath(float x, float y, float x1) {
        PathBuilder path = new PathBuilder();
        path
                .moveTo(x, y)
                .horizontalLineTo(x1);
        return path;
    }

    /**
     * y1 is a relative y offset, so linePath(1,2,3,4) ends at (4,6).
     */
    public static PathBuilder linePath(float x0, float y0, float dx, float y1) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder
                .moveTo(x0, y0)
                .lineToRelative(dx, y1);
        return pathBuilder;
    }

    /**
     * Traced with (0,0,8,4,2): moves to (0,0), then draws lines to (8,0), (8,4) and (10,4).
     */
    public static PathBuilder elbowPath(
            float x, float y, float x1, float y1, float dx) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder
                .moveTo(x, y)
                .horizontalLineTo(x1)
                .verticalLineTo(y1)
                .horizontalLineToRelative(dx);
        return pathBuilder;
    }

    /**
     * getNodes returns the builder's whole node list, including commands added before this call.
     */
    public static List closeHorizontalPath(
            PathBuilder pathBuilder, float x0) {
        pathBuilder
                .horizontalLineTo(x0)
                .close();
        return pathBuilder.getNodes();
    }

    public static List closePath(
            PathBuilder pathBuilder, float x0, float y0) {
        pathBuilder
                .horizontalLineTo(x0)
                .verticalLineTo(y0)
                .close();
        return pathBuilder.getNodes();
    }

    public static void resetPaint(
            android.graphics.Paint paint, int flags, android.graphics.Paint.Style style, int color) {
        // reset restores the Paint defaults first, so only the given flags, style and color
        // remain.
        paint.reset();
        paint.setFlags(flags);
        paint.setStyle(style);
        paint.setColor(color);
    }

    public static void resetPathPaint(android.graphics.Path path, android.graphics.Paint paint, int flags) {
        // Closes the current contour, then resets the paint and gives it exactly the passed flags.
        path.close();
        paint.reset();
        paint.setFlags(flags);
    }

    public static void closePathLine(
            android.graphics.Path path, float x0, float y0, float x1, float y1) {
        path.close();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
    }


    /**
     * Widths are relative and y0 is absolute. From (1,1), zigzagRelative(2,5,3,1) visits (3,1),
     * (3,5), (6,5) and (6,6).
     */
    public static void zigzagRelative(
            PathBuilder pathBuilder, float x0, float y0, float x1, float y1) {
        pathBuilder
                .horizontalLineToRelative(x0)
                .verticalLineTo(y0)
                .horizontalLineToRelative(x1)
                .verticalLineToRelative(y1);
    }


    /**
     * Ends two nested nodes in order and reports whether Compose tracing is active.
     */
    public static boolean endComposeNodes(androidx.compose.runtime.Composer composer) {
        composer.endNode();
        composer.endNode();
        boolean isTraceInProgress = androidx.compose.runtime.ComposerKt.isTraceInProgress();
        return isTraceInProgress;
    }


    /**
     * Like elbowPath, but x1 and y1 are offsets as well. From (0,0), (0,0,8,4,2) passes (8,0) and
     * (8,4) and ends at (10,4).
     */
    public static PathBuilder relativeStepPath(
            float x, float y, float x1, float y1, float dx) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder
                .moveTo(x, y)
                .horizontalLineToRelative(x1)
                .verticalLineToRelative(y1)
                .horizontalLineToRelative(dx);
        return pathBuilder;
    }

    /**
     * x and y are offsets, but dx is an absolute x target.
     */
    public static void relativeCornerPath(
        PathBuilder pathBuilder, float x, float y, float dx) {
        pathBuilder.horizontalLineToRelative(x)
            .verticalLineToRelative(y)
            .horizontalLineTo(dx);
    }

    public static void closePathMove(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        pathBuilder.close()
            .moveTo(x, y)
            .horizontalLineToRelative(x1)
            .verticalLineTo(y1);
    }

    public static void verticalClosePathMove(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        // x is the absolute y of the first line, the new subpath starts at (y, x1), and y1 is an
        // absolute x.
        pathBuilder.verticalLineTo(x)
                .close()
                .moveTo(y, x1)
                .horizontalLineTo(y1);
    }


    public static void moveRelativeSteps(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        pathBuilder.moveTo(x, y)
                .horizontalLineToRelative(x1)
                .verticalLineToRelative(y1);
    }

    public static void verticalClosePathMoveRel(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        // Same as verticalClosePathMove, except that y1 is a horizontal offset from the new start
        // point.
        pathBuilder.verticalLineTo(x)
                .close()
                .moveTo(y, x1)
                .horizontalLineToRelative(y1);

    }

    public static void closePathMoveTo(PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        pathBuilder
                .close()
                .moveTo(x, y)
                .lineTo(x1, y1);
    }

    /**
     * x is a vertical offset, y a horizontal offset and x1 an absolute y, after which the subpath
     * is closed.
     */
    public static void SRect(
        PathBuilder pathBuilder, float x, float y, float x1) {
        pathBuilder
                .verticalLineToRelative(x)
                .horizontalLineToRelative(y)
                .verticalLineTo(x1)
                .close();
    }

    /**
     * x and x1 are vertical offsets; y and y1 are absolute x targets.
     */
    public static void stepZigzag(PathBuilder path, float x, float y, float x1, float y1) {
        path.verticalLineToRelative(x)
                .horizontalLineTo(y)
                .verticalLineToRelative(x1)
                .horizontalLineTo(y1);
    }


    /**
     * x and dx are absolute y values, y is a horizontal offset and x1 is an absolute x.
     */
    public static void verticalStepPath(PathBuilder pathBuilder, float x, float y, float dx, float x1) {
        pathBuilder
                .verticalLineTo(x)
                .horizontalLineToRelative(y)
                .verticalLineTo(dx)
                .horizontalLineTo(x1);
    }

    /**
     * All three targets are absolute, x and x1 as y values and y as an x value, before the subpath
     * closes.
     */
    public static void closedZigzag(PathBuilder pathBuilder, float x, float y, float x1) {
        pathBuilder
                .verticalLineTo(x)
                .horizontalLineTo(y)
                .verticalLineTo(x1)
                .close();
    }

    public static void relativeZigzag(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        pathBuilder
                .verticalLineToRelative(x)
                .horizontalLineToRelative(y)
                .verticalLineTo(x1)
                .horizontalLineToRelative(y1);
    }


    /**
     * Closes the current subpath at absolute x0 and starts the next one at (x1, x2) without
     * drawing.
     */
    public static void startPath(PathBuilder pathBuilder, float x0, float x1, float x2) {
        pathBuilder.horizontalLineTo(x0)
            .close()
            .moveTo(x1, x2);
    }


    public static void horizontalMoveRel(
        PathBuilder pathBuilder, float x, float y, float x1, float y1) {
        pathBuilder.horizontalLineTo(x)
                .verticalLineToRelative(y)
                .lineToRelative(x1, y1);
    }

    /**
     * x0 is a horizontal offset and y0 an absolute y. The returned node list covers everything in
     * the builder.
     */
    public static List closeRelHorizontalPath(
            PathBuilder pathBuilder, float x0, float y0) {
        pathBuilder
                .horizontalLineToRelative(x0)
                .verticalLineTo(y0)
                .close();
        return pathBuilder.getNodes();
    }

}
