package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.unit.Dp;

import java.util.List;

// Shared helpers for building vector icon paths and small composition steps.
public abstract class IconPathHelper {
    /**
     * Relative steps move by dx and dy2, absolute steps go to x = toX; e.g. from (2,3) with
     * (4,1,10,2) the pen ends at (10,6).
     */
    public static void appendStairsOpen(PathBuilder path, float dx, float dy1, float toX, float dy2) {
        path.horizontalLineToRelative(dx);
        path.verticalLineToRelative(dy1);
        path.horizontalLineTo(toX);
        path.verticalLineToRelative(dy2);
    }

    /**
     * Closes the current subpath before moving, so the new start point begins a separate contour.
     */
    public static void appendMoveAndDrop(PathBuilder path, float startX, float startY, float dy, float toX) {
        path.close();
        path.moveTo(startX, startY);
        path.verticalLineToRelative(dy);
        path.horizontalLineTo(toX);
    }

    /**
     * Mixes relative vertical moves with an absolute x = toX; only toX depends on the current
     * origin.
     */
    public static void appendVerticalStairs(PathBuilder path, float dy1, float toX, float dy2, float dx) {
        path.verticalLineToRelative(dy1);
        path.horizontalLineTo(toX);
        path.verticalLineToRelative(dy2);
        path.horizontalLineToRelative(dx);
    }

    /**
     * Every step is relative, then close() draws back to the subpath start, so the shape stays the
     * same wherever it begins.
     */
    public static void appendVerticalStairsClosed(PathBuilder path, float dy1, float dx1, float dy2, float dx2) {
        path.verticalLineToRelative(dy1);
        path.horizontalLineToRelative(dx1);
        path.verticalLineToRelative(dy2);
        path.horizontalLineToRelative(dx2);
        path.close();
    }

    /**
     * Plain int addition; overflow wraps silently, as Java int arithmetic does.
     */
    public static int sumOfFour(int a, int b, int c, int d) {
        return ((a + b) + c) + d;
    }

    /**
     * Returns a new builder left open so callers can keep appending before reading its nodes.
     */
    public static PathBuilder createHorizontalLinePath(float startX, float startY, float dx) {
        PathBuilder path = new PathBuilder();
        path.moveTo(startX, startY);
        path.horizontalLineToRelative(dx);
        return path;
    }

    /**
     * The second move is relative to (x, y), so the subpath really starts at (x + dx, y + dy).
     */
    public static PathBuilder createMoveToRelativePath(float x, float y, float dx, float dy) {
        PathBuilder path = new PathBuilder();
        path.moveTo(x, y);
        path.moveToRelative(dx, dy);
        return path;
    }

    /**
     * Goes to absolute y = toY, then makes two relative steps from there.
     */
    public static PathBuilder createStepPath(float startX, float startY, float toY, float dx, float dy) {
        PathBuilder path = new PathBuilder();
        path.moveTo(startX, startY);
        path.verticalLineTo(toY);
        path.horizontalLineToRelative(dx);
        path.verticalLineToRelative(dy);
        return path;
    }

    /**
     * Ends the current replace group before starting group key, so the remembered value is read
     * inside the new group; calls must keep this end/start pairing balanced.
     */
    public static Object rememberValueInGroup(Composer composer, int key) {
        composer.endReplaceGroup();
        composer.startReplaceGroup(key);
        return composer.rememberedValue();
    }

    /**
     * Starts a new builder from first, which the caller may keep appending to.
     */
    public static StringBuilder concatStrings(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Closes the subpath and returns the node list; the builder should not be reused after this.
     */
    public static List finishHorizontalPath(PathBuilder path, float dx) {
        path.horizontalLineToRelative(dx);
        path.close();
        return path.getNodes();
    }

    /**
     * Closes back to the subpath start after the line to (x, y), which gives the last edge.
     */
    public static List finishTrianglePath(PathBuilder path, float dy, float dx, float x, float y) {
        path.verticalLineToRelative(dy);
        path.horizontalLineToRelative(dx);
        path.lineTo(x, y);
        path.close();
        return path.getNodes();
    }

    /**
     * height is in dp, not pixels; changed is the Compose changed flag passed through
     * unchanged.
     */
    public static void addSpacer(float height, Modifier.Companion companion, Composer composer, int changed) {
        SpacerKt.Spacer(DpValues.heightDp(companion, height), composer, changed);
    }

    /**
     * Only the vertical step is absolute; both horizontal steps are offsets.
     */
    public static void appendStepEnd(PathBuilder path, float dx1, float toY, float dx2) {
        path.horizontalLineToRelative(dx1);
        path.verticalLineTo(toY);
        path.horizontalLineToRelative(dx2);
    }

    public static void appendStepMid(PathBuilder path, float toX, float dy, float dx, float toY) {
        path.horizontalLineTo(toX);
        path.verticalLineToRelative(dy);
        path.horizontalLineToRelative(dx);
        path.verticalLineTo(toY);
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third) {
        builder.append(first).append(second).append(third);
    }

    public static PathBuilder createVerticalLinePath(float startX, float startY, float dy) {
        PathBuilder path = new PathBuilder();
        path.moveTo(startX, startY);
        path.verticalLineToRelative(dy);
        return path;
    }

    public static PathBuilder createLinePath(float startX, float startY, float x, float y) {
        PathBuilder path = new PathBuilder();
        path.moveTo(startX, startY);
        path.lineTo(x, y);
        return path;
    }

    public static PathBuilder createVerticalThenLinePath(float startX, float startY, float toY, float x, float y) {
        PathBuilder path = new PathBuilder();
        path.moveTo(startX, startY);
        path.verticalLineTo(toY);
        path.lineTo(x, y);
        return path;
    }

    public static List finishStairsPath(PathBuilder path, float dx1, float dy1, float dx2, float dy2) {
        path.horizontalLineToRelative(dx1);
        path.verticalLineToRelative(dy1);
        path.horizontalLineToRelative(dx2);
        path.verticalLineToRelative(dy2);
        path.close();
        return path.getNodes();
    }

    /**
     * Like appendMoveAndDrop but draws horizontally from the new start point.
     */
    public static void appendMoveHorizontal(PathBuilder path, float startX, float startY, float dx) {
        path.close();
        path.moveTo(startX, startY);
        path.horizontalLineToRelative(dx);
    }

    /**
     * The line goes to an absolute point; the two steps that follow are relative to it.
     */
    public static void appendLineStep(PathBuilder path, float x, float y, float dy, float dx) {
        path.lineTo(x, y);
        path.verticalLineToRelative(dy);
        path.horizontalLineToRelative(dx);
    }

    public static void appendAlternateStairs(PathBuilder path, float dx1, float toY1, float dx2, float toY2) {
        path.horizontalLineToRelative(dx1);
        path.verticalLineTo(toY1);
        path.horizontalLineToRelative(dx2);
        path.verticalLineTo(toY2);
    }

    public static void appendStairsWide(PathBuilder path, float toX1, float dy1, float toX2, float dy2) {
        path.horizontalLineTo(toX1);
        path.verticalLineToRelative(dy1);
        path.horizontalLineTo(toX2);
        path.verticalLineToRelative(dy2);
    }

    public static void appendStairsMixed(PathBuilder path, float dx, float toY, float toX, float dy) {
        path.horizontalLineToRelative(dx);
        path.verticalLineTo(toY);
        path.horizontalLineTo(toX);
        path.verticalLineToRelative(dy);
    }

    /**
     * Two absolute lines plus close() give a triangle whose third edge returns to the subpath
     * start.
     */
    public static List finishLineTriangle(PathBuilder path, float x1, float y1, float x2, float y2) {
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.close();
        return path.getNodes();
    }

    public static void appendStepsRelative(PathBuilder path, float dx1, float dy1, float dx2, float dy2) {
        path.horizontalLineToRelative(dx1);
        path.verticalLineToRelative(dy1);
        path.horizontalLineToRelative(dx2);
        path.verticalLineToRelative(dy2);
    }

    public static void appendStepsEndVertical(PathBuilder path, float dx1, float dy, float dx2, float toY) {
        path.horizontalLineToRelative(dx1);
        path.verticalLineToRelative(dy);
        path.horizontalLineToRelative(dx2);
        path.verticalLineTo(toY);
    }

    /**
     * Finishes the current contour at absolute x = toX, then starts a new contour at (startX, startY).
     */
    public static void appendCloseMoveVertical(PathBuilder path, float toX, float startX, float startY, float toY) {
        path.horizontalLineTo(toX);
        path.close();
        path.moveTo(startX, startY);
        path.verticalLineTo(toY);
    }

    /**
     * All coordinates are absolute, so the result does not depend on where the pen starts.
     */
    public static void appendStairsAbsolute(PathBuilder path, float toX1, float toY1, float toX2, float toY2) {
        path.horizontalLineTo(toX1);
        path.verticalLineTo(toY1);
        path.horizontalLineTo(toX2);
        path.verticalLineTo(toY2);
    }
}
