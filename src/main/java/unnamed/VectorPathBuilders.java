/*
 * Static helpers that append fixed sequences of Compose PathBuilder commands, mixing absolute
 * steps (lineTo, horizontalLineTo, verticalLineTo) with relative ones (the Relative calls), plus a
 * few string, hash and map utilities. Helpers that take a builder mutate it in call order. Those
 * returning getNodes give its node list after closing, and the create methods start a fresh
 * builder with moveTo.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateMapKt;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.fragment.app.Fragment;

import com.google.common.collect.HashBiMap;

import java.util.List;

import kotlin.KotlinNothingValueException;

import kotlinx.coroutines.flow.Flow;

public abstract class VectorPathBuilders {
    /**
     * With the pen at (2,3), arguments (4, 10, 0) go down to (2,7), across to (10,7), up to
     * (10,0), then close back to the subpath start.
     */
    public static void addVhClosedPath(PathBuilder pathbuilder, float f, float f1, float y) {
        pathbuilder.verticalLineToRelative(f);
        pathbuilder.horizontalLineTo(f1);
        pathbuilder.verticalLineTo(y);
        pathbuilder.close();
    }

    /**
     * Only the first two steps are relative; f2 and y are absolute coordinates.
     */
    public static void addStairStepClosed(PathBuilder pathbuilder, float f, float f1, float f2, float y) {
        pathbuilder.horizontalLineToRelative(f);
        pathbuilder.verticalLineToRelative(f1);
        pathbuilder.horizontalLineTo(f2);
        pathbuilder.verticalLineTo(y);
        pathbuilder.close();
    }

    /**
     * Unlike the closed variants, this leaves the subpath open, and only the last vertical step is
     * relative.
     */
    public static void addStepOpen(PathBuilder pathbuilder, float f, float f1, float f2, float y) {
        pathbuilder.horizontalLineTo(f);
        pathbuilder.verticalLineTo(f1);
        pathbuilder.horizontalLineTo(f2);
        pathbuilder.verticalLineToRelative(y);
    }

    public static void addAlternatingSteps(PathBuilder pathbuilder, float f, float f1, float f2, float y) {
        pathbuilder.verticalLineTo(f);
        pathbuilder.horizontalLineToRelative(f1);
        pathbuilder.verticalLineTo(f2);
        pathbuilder.horizontalLineToRelative(y);
    }

    /**
     * Int arithmetic wraps on overflow; a flow hash of 10 with i 2 and i1 31 gives 372.
     */
    public static int hashFlow(Flow flow, int i, int i1) {
        return (flow.hashCode() + i) * i1;
    }

    /**
     * Starts at (f, f1) and draws an L shape: across to x, then vertically to y.
     */
    public static PathBuilder createHvPath(float f, float f1, float x, float y) {
        PathBuilder result = new PathBuilder();
        result.moveTo(f, f1);
        result.horizontalLineTo(x);
        result.verticalLineTo(y);
        return result;
    }

    /**
     * The final diagonal moves by (f3, x) from the point reached at f2, so x is used as a vertical
     * delta here.
     */
    public static PathBuilder createVlPath(float f, float f1, float f2, float f3, float x) {
        PathBuilder result = new PathBuilder();
        result.moveTo(f, f1);
        result.verticalLineTo(f2);
        result.lineToRelative(f3, x);
        return result;
    }

    /**
     * Output order is code, i, end, i1: (1, 2, "a", "-") gives "a1-2".
     */
    public static String concatIntsAndStrings(int i, int i1, String code, String end) {
        return new StringBuilder(code)
                .append(i)
                .append(end)
                .append(i1)
                .toString();
    }

    /**
     * The fragment is appended through its string form.
     */
    public static String concatWithFragment(String s, Fragment fragment, String s1) {
        return new StringBuilder(s).append(fragment).append(s1).toString();
    }

    public static String concatFourStrings(String s, String s1, String s2, String s3) {
        return new StringBuilder(s).append(s1).append(s2).append(s3).toString();
    }

    /**
     * Appends to the caller's builder, so that builder keeps the added text, and returns its full
     * contents, not just the three parts.
     */
    public static String appendThreeStrings(StringBuilder builder, String s, String s1, String s2) {
        builder.append(s);
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    public static List closeVhPath(PathBuilder p, float f1, float f) {
        p.verticalLineTo(f1);
        p.horizontalLineTo(f);
        p.close();
        return p.getNodes();
    }

    public static List closeLineVPath(PathBuilder p, float x, float y, float dy) {
        p.lineTo(x, y);
        p.verticalLineToRelative(dy);
        p.close();
        return p.getNodes();
    }

    /**
     * Calls unsupported() and then returns a new KotlinNothingValueException rather than throwing
     * it.
     */
    public static KotlinNothingValueException unsupportedOperation() {
        SnapshotStateMapKt.unsupported();
        return new KotlinNothingValueException();
    }

    /**
     * Each string becomes a key mapping to its int; Guava's HashBiMap.put throws
     * IllegalArgumentException if an int is already bound to a different key.
     */
    public static void putPair(int key, HashBiMap map, String val, int key1, String val1) {
        map.put(val, key);
        map.put(val1, key1);
    }

    /**
     * Closes the current subpath and starts a new one at (x, dy), so dy is used as an absolute y.
     */
    public static void closeAndMove(PathBuilder p, float y, float x, float dy) {
        p.verticalLineTo(y);
        p.close();
        p.moveTo(x, dy);
    }

    public static void closeLinePath(PathBuilder p, float x, float dy, float dx, float dy1) {
        p.lineTo(x, dy);
        p.lineToRelative(dx, dy1);
        p.close();
    }

    /**
     * After the two relative steps, dx1 is an absolute x coordinate.
     */
    public static PathBuilder createHvRelPath(float f, float f1, float dx, float dy, float dx1) {
        PathBuilder result = new PathBuilder();
        result.moveTo(f, f1);
        result.horizontalLineToRelative(dx);
        result.verticalLineToRelative(dy);
        result.horizontalLineTo(dx1);
        return result;
    }

    public static List closeVLinePath(PathBuilder p, float dy, float x, float y) {
        p.verticalLineToRelative(dy);
        p.lineTo(x, y);
        p.close();
        return p.getNodes();
    }

    /**
     * Closes first, then opens a new subpath at (x, y) and draws a relative vertical line from
     * there.
     */
    public static void moveAfterClose(PathBuilder p, float x, float y, float dy) {
        p.close();
        p.moveTo(x, y);
        p.verticalLineToRelative(dy);
    }

    public static void addRelativeSteps(PathBuilder p, float dx, float dy, float dx1, float dy1) {
        p.horizontalLineToRelative(dx);
        p.verticalLineToRelative(dy);
        p.lineToRelative(dx1, dy1);
    }

    public static List closeRelStepPath(PathBuilder p, float dy, float dx, float y) {
        p.verticalLineToRelative(dy);
        p.horizontalLineToRelative(dx);
        p.verticalLineTo(y);
        p.close();
        return p.getNodes();
    }

    public static void addRelVhSteps(PathBuilder p, float dy, float dx, float y) {
        p.verticalLineToRelative(dy);
        p.horizontalLineToRelative(dx);
        p.verticalLineTo(y);
    }

    public static void addVLineVSteps(PathBuilder p, float dy, float x, float y, float dy1) {
        p.verticalLineToRelative(dy);
        p.lineTo(x, y);
        p.verticalLineToRelative(dy1);
    }

    public static List closeHLinePath(PathBuilder p, float x, float x1, float y) {
        p.horizontalLineTo(x);
        p.lineTo(x1, y);
        p.close();
        return p.getNodes();
    }

    public static void addVHVSteps(PathBuilder p, float dy, float x, float y) {
        p.verticalLineToRelative(dy);
        p.horizontalLineTo(x);
        p.verticalLineTo(y);
    }

    public static void addLineStepsH(PathBuilder p, float dx, float dy, float dy1, float x) {
        p.lineToRelative(dx, dy);
        p.verticalLineToRelative(dy1);
        p.horizontalLineTo(x);
    }

    public static List closeVhvPath(PathBuilder p, float dy, float dx, float dy1) {
        p.verticalLineToRelative(dy);
        p.horizontalLineToRelative(dx);
        p.verticalLineToRelative(dy1);
        p.close();
        return p.getNodes();
    }

    public static void closeHLineTo(PathBuilder p, float dx, float dx1, float dy) {
        p.horizontalLineToRelative(dx);
        p.lineTo(dx1, dy);
        p.close();
    }

    public static void addHvhvSteps(PathBuilder p, float dx, float dy, float x, float y) {
        p.horizontalLineToRelative(dx);
        p.verticalLineToRelative(dy);
        p.horizontalLineTo(x);
        p.verticalLineTo(y);
    }
}
