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
     * Relative steps move by f and f6, absolute steps go to x = f5; e.g. from (2,3) with
     * (4,1,10,2) the pen ends at (10,6).
     */
    public static void appendStairsOpen(PathBuilder $this$appendStairsOpen, float f, float f4, float f5, float f6) {
        $this$appendStairsOpen.horizontalLineToRelative(f);
        $this$appendStairsOpen.verticalLineToRelative(f4);
        $this$appendStairsOpen.horizontalLineTo(f5);
        $this$appendStairsOpen.verticalLineToRelative(f6);
    }

    /**
     * Closes the current subpath before moving, so the new start point begins a separate contour.
     */
    public static void appendMoveAndDrop(PathBuilder $this$appendMoveAndDrop, float f, float f2, float f3, float f4) {
        $this$appendMoveAndDrop.close();
        $this$appendMoveAndDrop.moveTo(f, f2);
        $this$appendMoveAndDrop.verticalLineToRelative(f3);
        $this$appendMoveAndDrop.horizontalLineTo(f4);
    }

    /**
     * Mixes relative vertical moves with an absolute x = f2; only f2 depends on the current
     * origin.
     */
    public static void appendVerticalStairs(PathBuilder $this$appendVerticalStairs, float f, float f2, float f3, float f4) {
        $this$appendVerticalStairs.verticalLineToRelative(f);
        $this$appendVerticalStairs.horizontalLineTo(f2);
        $this$appendVerticalStairs.verticalLineToRelative(f3);
        $this$appendVerticalStairs.horizontalLineToRelative(f4);
    }

    /**
     * Every step is relative, then close() draws back to the subpath start, so the shape stays the
     * same wherever it begins.
     */
    public static void appendVerticalStairsClosed(PathBuilder $this$appendVerticalStairsClosed, float f, float f2, float f3, float f4) {
        $this$appendVerticalStairsClosed.verticalLineToRelative(f);
        $this$appendVerticalStairsClosed.horizontalLineToRelative(f2);
        $this$appendVerticalStairsClosed.verticalLineToRelative(f3);
        $this$appendVerticalStairsClosed.horizontalLineToRelative(f4);
        $this$appendVerticalStairsClosed.close();
    }

    /**
     * Plain int addition; overflow wraps silently, as Java int arithmetic does.
     */
    public static int sumOfFour(int i, int i2, int i3, int i4) {
        return ((i + i2) + i3) + i4;
    }

    /**
     * Returns a new builder left open so callers can keep appending before reading its nodes.
     */
    public static PathBuilder createHorizontalLinePath(float f, float f2, float f3) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.horizontalLineToRelative(f3);
        return $this$with;
    }

    /**
     * The second move is relative to (f, f2), so the subpath really starts at (f + f3, f2 + f4).
     */
    public static PathBuilder createMoveToRelativePath(float f, float f2, float f3, float f4) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.moveToRelative(f3, f4);
        return $this$with;
    }

    /**
     * Goes to absolute y = f3, then makes two relative steps from there.
     */
    public static PathBuilder createStepPath(float f, float f2, float f3, float f4, float f5) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.verticalLineTo(f3);
        $this$with.horizontalLineToRelative(f4);
        $this$with.verticalLineToRelative(f5);
        return $this$with;
    }

    /**
     * Ends the current replace group before starting group i, so the remembered value is read
     * inside the new group; calls must keep this end/start pairing balanced.
     */
    public static Object rememberValueInGroup(Composer $composer, int i) {
        $composer.endReplaceGroup();
        $composer.startReplaceGroup(i);
        return $composer.rememberedValue();
    }

    /**
     * Starts a new builder from the receiver, which the caller may keep appending to.
     */
    public static StringBuilder concatStrings(String $this$concatStrings, String str, String str2) {
        return new StringBuilder($this$concatStrings).append(str).append(str2);
    }

    /**
     * Closes the subpath and returns the node list; the builder should not be reused after this.
     */
    public static List finishHorizontalPath(PathBuilder $this$finishHorizontalPath, float f) {
        $this$finishHorizontalPath.horizontalLineToRelative(f);
        $this$finishHorizontalPath.close();
        return $this$finishHorizontalPath.getNodes();
    }

    /**
     * Closes back to the subpath start after the line to (f3, f4), which gives the last edge.
     */
    public static List finishTrianglePath(PathBuilder $this$finishTrianglePath, float f, float f2, float f3, float f4) {
        $this$finishTrianglePath.verticalLineToRelative(f);
        $this$finishTrianglePath.horizontalLineToRelative(f2);
        $this$finishTrianglePath.lineTo(f3, f4);
        $this$finishTrianglePath.close();
        return $this$finishTrianglePath.getNodes();
    }

    /**
     * f is a height in dp, not pixels; the int is the Compose changed flag passed through
     * unchanged.
     */
    public static void addSpacer(float f, Modifier.Companion companion, Composer composer, int i) {
        SpacerKt.Spacer(DpValues.heightDp(companion, f), composer, i);
    }

    /**
     * Only the vertical step is absolute; both horizontal steps are offsets.
     */
    public static void appendStepEnd(PathBuilder $this$appendStepEnd, float f, float f2, float f3) {
        $this$appendStepEnd.horizontalLineToRelative(f);
        $this$appendStepEnd.verticalLineTo(f2);
        $this$appendStepEnd.horizontalLineToRelative(f3);
    }

    public static void appendStepMid(PathBuilder $this$appendStepMid, float f, float f2, float f3, float f4) {
        $this$appendStepMid.horizontalLineTo(f);
        $this$appendStepMid.verticalLineToRelative(f2);
        $this$appendStepMid.horizontalLineToRelative(f3);
        $this$appendStepMid.verticalLineTo(f4);
    }

    public static void appendAll(StringBuilder $this$appendAll, String str, String str2, String str3) {
        $this$appendAll.append(str).append(str2).append(str3);
    }

    public static PathBuilder createVerticalLinePath(float f, float f2, float f3) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.verticalLineToRelative(f3);
        return $this$with;
    }

    public static PathBuilder createLinePath(float f, float f2, float f3, float f4) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.lineTo(f3, f4);
        return $this$with;
    }

    public static PathBuilder createVerticalThenLinePath(float f, float f2, float f3, float f4, float f5) {
        PathBuilder $this$with = new PathBuilder();
        $this$with.moveTo(f, f2);
        $this$with.verticalLineTo(f3);
        $this$with.lineTo(f4, f5);
        return $this$with;
    }

    public static List finishStairsPath(PathBuilder $this$finishStairsPath, float f, float f2, float f3, float f4) {
        $this$finishStairsPath.horizontalLineToRelative(f);
        $this$finishStairsPath.verticalLineToRelative(f2);
        $this$finishStairsPath.horizontalLineToRelative(f3);
        $this$finishStairsPath.verticalLineToRelative(f4);
        $this$finishStairsPath.close();
        return $this$finishStairsPath.getNodes();
    }

    /**
     * Like appendMoveAndDrop but draws horizontally from the new start point.
     */
    public static void appendMoveHorizontal(PathBuilder $this$appendMoveHorizontal, float f, float f2, float f3) {
        $this$appendMoveHorizontal.close();
        $this$appendMoveHorizontal.moveTo(f, f2);
        $this$appendMoveHorizontal.horizontalLineToRelative(f3);
    }

    /**
     * The line goes to an absolute point; the two steps that follow are relative to it.
     */
    public static void appendLineStep(PathBuilder $this$appendLineStep, float f, float f2, float f3, float f4) {
        $this$appendLineStep.lineTo(f, f2);
        $this$appendLineStep.verticalLineToRelative(f3);
        $this$appendLineStep.horizontalLineToRelative(f4);
    }

    public static void appendAlternateStairs(PathBuilder $this$appendAlternateStairs, float f, float f2, float f3, float f4) {
        $this$appendAlternateStairs.horizontalLineToRelative(f);
        $this$appendAlternateStairs.verticalLineTo(f2);
        $this$appendAlternateStairs.horizontalLineToRelative(f3);
        $this$appendAlternateStairs.verticalLineTo(f4);
    }

    public static void appendStairsWide(PathBuilder $this$appendStairsWide, float f, float f2, float f3, float f4) {
        $this$appendStairsWide.horizontalLineTo(f);
        $this$appendStairsWide.verticalLineToRelative(f2);
        $this$appendStairsWide.horizontalLineTo(f3);
        $this$appendStairsWide.verticalLineToRelative(f4);
    }

    public static void appendStairsMixed(PathBuilder $this$appendStairsMixed, float f, float f2, float f3, float f4) {
        $this$appendStairsMixed.horizontalLineToRelative(f);
        $this$appendStairsMixed.verticalLineTo(f2);
        $this$appendStairsMixed.horizontalLineTo(f3);
        $this$appendStairsMixed.verticalLineToRelative(f4);
    }

    /**
     * Two absolute lines plus close() give a triangle whose third edge returns to the subpath
     * start.
     */
    public static List finishLineTriangle(PathBuilder $this$finishLineTriangle, float f, float f2, float f3, float f4) {
        $this$finishLineTriangle.lineTo(f, f2);
        $this$finishLineTriangle.lineTo(f3, f4);
        $this$finishLineTriangle.close();
        return $this$finishLineTriangle.getNodes();
    }

    public static void appendStepsRelative(PathBuilder $this$appendStepsRelative, float f, float f2, float f3, float f4) {
        $this$appendStepsRelative.horizontalLineToRelative(f);
        $this$appendStepsRelative.verticalLineToRelative(f2);
        $this$appendStepsRelative.horizontalLineToRelative(f3);
        $this$appendStepsRelative.verticalLineToRelative(f4);
    }

    public static void appendStepsEndVertical(PathBuilder $this$appendStepsEndVertical, float f, float f2, float f3, float f4) {
        $this$appendStepsEndVertical.horizontalLineToRelative(f);
        $this$appendStepsEndVertical.verticalLineToRelative(f2);
        $this$appendStepsEndVertical.horizontalLineToRelative(f3);
        $this$appendStepsEndVertical.verticalLineTo(f4);
    }

    /**
     * Finishes the current contour at absolute x = f, then starts a new contour at (f2, f3).
     */
    public static void appendCloseMoveVertical(PathBuilder $this$appendCloseMoveVertical, float f, float f2, float f3, float f4) {
        $this$appendCloseMoveVertical.horizontalLineTo(f);
        $this$appendCloseMoveVertical.close();
        $this$appendCloseMoveVertical.moveTo(f2, f3);
        $this$appendCloseMoveVertical.verticalLineTo(f4);
    }

    /**
     * All coordinates are absolute, so the result does not depend on where the pen starts.
     */
    public static void appendStairsAbsolute(PathBuilder $this$appendStairsAbsolute, float f, float f2, float f3, float f4) {
        $this$appendStairsAbsolute.horizontalLineTo(f);
        $this$appendStairsAbsolute.verticalLineTo(f2);
        $this$appendStairsAbsolute.horizontalLineTo(f3);
        $this$appendStairsAbsolute.verticalLineTo(f4);
    }
}
