/*
 * Static helpers that bundle short, fixed call sequences on Compose PathBuilder, Composer,
 * StringBuilder and layout objects. Most take a builder and append absolute or relative path
 * commands in a set order. The order matters because each relative command is measured from the
 * point where the previous one ended. Helpers that return getNodes() finish a path, and those that
 * return a new PathBuilder start one. A few others do small integer layout arithmetic or run a
 * composable lambda with a Composer.
 */
package unnamed;

import androidx.compose.foundation.text.selection.BaseTextPreparedSelection;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.unit.Dp;

import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class VectorPaths {
    /**
     * Closes the current subpath and starts a new one at (f, f2). It then draws vertically to
     * absolute y f3 and horizontally by f4 from there.
     */
    public static void closeMoveVerticalHorizontal(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.close();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.horizontalLineToRelative(f4);
    }

    /**
     * Draws a line by offset (f, f2), closes that subpath, and moves to absolute (f3, f4) to begin
     * the next one.
     */
    public static void lineRelativeCloseMove(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.close();
        pathBuilder.moveTo(f3, f4);
    }

    /**
     * Draws two relative segments and then closes. Example: from (0,0), the offsets (2,0) and
     * (0,3) give the triangle (0,0), (2,0), (2,3), and close joins it back to the start.
     */
    public static void lineRelativePairClose(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.lineToRelative(f3, f4);
        pathBuilder.close();
    }

    /**
     * Steps horizontally by f, diagonally by (f2, f3), and vertically by f4, each measured from
     * where the step before it ended.
     */
    public static void horizontalRelativeLinePairVertical(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.lineToRelative(f2, f3);
        pathBuilder.verticalLineToRelative(f4);
    }

    /**
     * Uses integer math: i*i2 is computed first and then divided, truncating toward zero. Example:
     * scaleAndOffset(7, 3, 2, 1) gives 21/2 + 1 = 11. A zero i3 throws ArithmeticException, and a
     * large product can overflow int.
     */
    public static int scaleAndOffset(int i, int i2, int i3, int i4) {
        return ((i * i2) / i3) + i4;
    }

    /**
     * First resets the selection state's cached x position, as a side effect, and then returns the
     * length of the prepared text.
     */
    public static int resetCachedXAndGetTextLength(BaseTextPreparedSelection baseTextPreparedSelection) {
        baseTextPreparedSelection.getState().resetCachedX();
        return baseTextPreparedSelection.getText$foundation_release().length();
    }

    /**
     * Returns (i - width) / i2 using integer division. With i2 = 2 this centres the placeable; for
     * example, i 100 and width 40 give 30. A width larger than i gives a negative offset.
     */
    public static int centerOffsetByWidth(Placeable placeable, int i, int i2) {
        return (i - placeable.getWidth()) / i2;
    }

    /**
     * Reads the aggregate child kind set from the head node of the layout node's node chain.
     */
    public static int aggregateChildKindSet(LayoutNode layoutNode) {
        return layoutNode.getNodes$ui_release().getHead$ui_release().getAggregateChildKindSet$ui_release();
    }

    /**
     * Creates a new builder that starts at (f, f2), draws vertically to absolute y f3, then
     * horizontally by f4. The path is left open.
     */
    public static PathBuilder createVerticalHorizontalPath(float f, float f2, float f3, float f4) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineTo(f3);
        pathBuilder.horizontalLineToRelative(f4);
        return pathBuilder;
    }

    /**
     * Starts at (f, f2), moves vertically by f3, horizontally to absolute x f4, then vertically by
     * f5. The path is left open.
     */
    public static PathBuilder createPathVerticalHorizontal(float f, float f2, float f3, float f4, float f5) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.verticalLineToRelative(f5);
        return pathBuilder;
    }

    /**
     * Returns the builder rather than a String, so the caller can keep appending.
     */
    public static StringBuilder concatStrings(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5);
    }

    /**
     * Draws a relative line (f, f2) and a horizontal step of f3, then closes. The returned list
     * holds all of the builder's nodes, including commands added before this call.
     */
    public static List buildClosedPathNodes(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Alternates relative horizontal steps with absolute vertical ones to make a staircase, which
     * close joins back to the subpath start. Returns all of the builder's nodes.
     */
    public static List buildClosedStepPathNodes(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Runs the lambda with the composer and the int boxed as an Integer, then ends the current
     * node. The endNode call must pair with a node that was started before this helper runs.
     */
    public static void invokeAndEndNode(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
    }

    /**
     * Draws horizontally to absolute x f, vertically by f2, and horizontally to absolute x f3,
     * then closes.
     */
    public static void closePathVerticalHorizontal(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.horizontalLineTo(f3);
        pathBuilder.close();
    }

    /**
     * Draws vertically by f, horizontally to absolute x f2, then a relative line by (f3, f4). The
     * path is not closed.
     */
    public static void verticalRelativeLinePair(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineTo(f2);
        pathBuilder.lineToRelative(f3, f4);
    }

    /**
     * Appends the string that DpValues.dpToString gives for f first and then str, which is the
     * reverse of the parameter order.
     */
    public static void appendDpString(StringBuilder sb, String str, float f) {
        sb.append(DpValues.dpToString(f));
        sb.append(str);
    }

    /**
     * Appends the four strings in order.
     */
    public static void appendFourStrings(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    /**
     * Runs the lambda and then reports whether composition tracing is active at that moment. The
     * lambda's effects happen either way.
     */
    public static boolean invokeAndCheckTrace(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Vertical counterpart of centerOffsetByWidth, computing (i - height) / i2 with integer
     * division. Example: i 50, height 20 and i2 2 give 15.
     */
    public static int heightOffsetDivided(Placeable placeable, int i, int i2) {
        return (i - placeable.getHeight()) / i2;
    }

    /**
     * Starts at (f, f2), moves horizontally by f3, vertically to absolute y f4, then horizontally
     * by f5. The path is left open.
     */
    public static PathBuilder createMoveHorizontalVerticalPath(float f, float f2, float f3, float f4, float f5) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
        pathBuilder.horizontalLineToRelative(f5);
        return pathBuilder;
    }

    /**
     * Draws vertically by f and a relative line by (f2, f3), then closes and returns all of the
     * builder's nodes.
     */
    public static List buildVerticalLineNodes(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.lineToRelative(f2, f3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Draws vertically to absolute y f, horizontally by f2, vertically by f3 and horizontally to
     * absolute x f4, then closes and returns all nodes.
     */
    public static List buildVerticalStepNodes(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineTo(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }

    /**
     * Uses only absolute moves to draw a step shape from x f to x f3 at height f2.
     */
    public static void drawHorizontalZigzag(PathBuilder pathBuilder, float f, float f2, float f3) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.verticalLineTo(f2);
        pathBuilder.horizontalLineTo(f3);
    }

    /**
     * Draws a relative line (f, f2), a relative horizontal step of f3, and a vertical line to
     * absolute y f4.
     */
    public static void drawRelativeHorizontalVertical(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineToRelative(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineTo(f4);
    }

    /**
     * Combines invokeAndEndNode with invokeAndCheckTrace. The node is ended before the trace state
     * is read.
     */
    public static boolean invokeEndNodeAndCheckTrace(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Draws horizontally by f, a line to absolute (f2, f3), then vertically to absolute y f4.
     */
    public static void drawHorizontalLineToVertical(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.lineTo(f2, f3);
        pathBuilder.verticalLineTo(f4);
    }

    /**
     * Draws a line to absolute (f, f2), then steps horizontally by f3 and vertically by f4.
     */
    public static void drawLineHorizontalVertical(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.lineTo(f, f2);
        pathBuilder.horizontalLineToRelative(f3);
        pathBuilder.verticalLineToRelative(f4);
    }

    /**
     * Steps horizontally by f and vertically by f2, closes, then moves to absolute (f3, f4) to
     * start the next subpath. Despite the name, the final move is absolute.
     */
    public static void closeAndMoveRelative(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineToRelative(f);
        pathBuilder.verticalLineToRelative(f2);
        pathBuilder.close();
        pathBuilder.moveTo(f3, f4);
    }

    /**
     * Issues the same command sequence as buildVerticalStepNodes except that the first vertical
     * step is relative, and it returns nothing.
     */
    public static void drawVerticalStepClose(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.verticalLineToRelative(f);
        pathBuilder.horizontalLineToRelative(f2);
        pathBuilder.verticalLineToRelative(f3);
        pathBuilder.horizontalLineTo(f4);
        pathBuilder.close();
    }

    /**
     * Draws horizontally to absolute x f, a relative line (f2, f3), then horizontally to absolute
     * x f4.
     */
    public static void drawHorizontalLinePairHorizontal(PathBuilder pathBuilder, float f, float f2, float f3, float f4) {
        pathBuilder.horizontalLineTo(f);
        pathBuilder.lineToRelative(f2, f3);
        pathBuilder.horizontalLineTo(f4);
    }
}
