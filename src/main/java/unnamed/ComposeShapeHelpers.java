/*
 * Shared helpers that append short runs of commands to a Compose PathBuilder, start new builders,
 * and wrap a few Composer group calls, hash mixes and string concatenations. The draw methods only
 * append segments to the caller's builder. The build methods also close the current subpath and
 * return the builder's node list. The create methods start a fresh builder with moveTo and return
 * it with the subpath still open. Parameter names do not track axes: each argument feeds the next
 * path call in order, so one named x2 can be a y coordinate.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.compose.ui.unit.Dp;

import quabevio.melvovio.fragments.library.views.common.LibraryOverflowItem;
import quabevio.melvovio.themes.QuabeVioTheme;

import java.util.List;

import kotlin.jvm.functions.Function0;

import okio.Path;

public abstract class ComposeShapeHelpers {
	/**
	 * Starts a new subpath at (x, y), moves right by x2, then goes vertically to the absolute y
	 * y2, leaving the subpath open.
	 */
	public static void drawMoveHorizontal(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.moveTo(x, y);
    pb.horizontalLineToRelative(x2);
    pb.verticalLineTo(y2);
	}	

	public static void drawHorizontalVerticalClose(PathBuilder pb, float x, float y, float x2, float y2) {
		pb.horizontalLineToRelative(x);
		pb.verticalLineToRelative(y);
		pb.lineToRelative(x2, y2);
		pb.close();
	}	

	/**
	 * Here x2 is the absolute y for the vertical line and y2 the absolute x for the horizontal
	 * one.
	 */
	public static void drawLineVerticalHorizontalClose(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.lineTo(x, y);
    pb.verticalLineTo(x2);
    pb.horizontalLineTo(y2);
    pb.close();
	}

	public static void drawLineHorizontalVertical(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.lineToRelative(x, y);
    pb.horizontalLineTo(x2);
    pb.verticalLineToRelative(y2);
	}
  
	public static void drawLineRelativeHorizontal(PathBuilder pb, float x, float y, float x2) {
		pb.lineToRelative(x, y);
		pb.horizontalLineTo(x2);
		pb.close();
	}

	public static void drawRelativeLineClosed(PathBuilder pb, float x, float y, float x2, float y2) {
		pb.lineToRelative(x, y);
    pb.lineTo(x2, y2);
    pb.close();
	}
	
	/**
	 * Alternates axes: x is a relative vertical offset, y an absolute x, x2 an absolute y and y2
	 * an absolute x.
	 */
	public static void drawVerticalHorizontalVertical(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.verticalLineToRelative(x);
    pb.horizontalLineTo(y);
    pb.verticalLineTo(x2);
    pb.horizontalLineTo(y2);
	}

	/**
	 * Closes the current subpath after a relative horizontal line, then starts the next one at (y,
	 * x2), so later segments begin there.
	 */
	public static void drawMoveVerticalClose(PathBuilder pb, float x, float y, float x2) {
		pb.horizontalLineToRelative(x);
    pb.close();
    pb.moveTo(y, x2);
	}

	/**
	 * Four relative segments; for example (10, 5, -10, -5) traces a 10 by 5 rectangle back to its
	 * start before the close.
	 */
	public static void drawRelativeBox(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.horizontalLineToRelative(x);
    pb.verticalLineToRelative(y);
    pb.horizontalLineToRelative(x2);
    pb.verticalLineToRelative(y2);
    pb.close();
	}

	public static void drawRelativeLine(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.horizontalLineToRelative(x);
    pb.verticalLineToRelative(y);
    pb.lineTo(x2, y2);
    pb.close();
	}

	public static void drawVerticalRelativeLine(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.verticalLineToRelative(x);
    pb.horizontalLineToRelative(y);
    pb.lineToRelative(x2, y2);
	}

	/**
	 * The colour is read before the replace group starts, so the theme lookup runs in the caller's
	 * current group; the result is the colour's long value.
	 */
	public static long getThemeBlackOrWhite(QuabeVioTheme theme, Composer composer, int parameter, int previousStartIndex) {
		long colorSchemeBlackOrWhite = theme.getColors(composer, parameter).getOtBlackOrWhiteB3_0d7_KjU();
		composer.startReplaceGroup(previousStartIndex);
		return colorSchemeBlackOrWhite;
	}

	/**
	 * Mixes a Dp's float hash with an int, and overflow wraps silently. As a worked case for
	 * hashInt below, hashInt(3, 4, 31) gives (3 + 4) * 31 = 217, because Integer.hashCode returns
	 * its argument.
	 */
	public static int hashDpInt(float dpValue, int intValue, int prime) {
		int dpHash = Float.hashCode(dpValue);
		return (dpHash + intValue) * prime;
	}

  public static int hashInt(int a, int b, int prime) {
		int hashA = Integer.hashCode(a);
		return (hashA + b) * prime;
	}

	/**
	 * Ends the caller's open replace group first, then aligns the modifier to the box's top-end
	 * corner.
	 */
	public static Modifier alignTopEnd(Composer composer, Alignment.Companion alignmentCompanion, BoxScopeInstance boxScopeInstance, Modifier.Companion modifier) {
		composer.endReplaceGroup();
		Alignment topEnd = alignmentCompanion.getTopEnd();
		return boxScopeInstance.align(modifier, topEnd);
	}
	
	/**
	 * Returns a new builder whose subpath is still open, so callers can keep appending before
	 * reading its nodes.
	 */
	public static PathBuilder createPathLineHorizontal(float x, float y, float x2, float y2, float x3) {
    PathBuilder builder = new PathBuilder();

    builder.moveTo(x, y);
    builder.lineTo(x2, y2);
    builder.horizontalLineTo(x3);

		return builder;
	}

	public static PathBuilder createPathLineRelativeHorizontal(float x, float y, float x2, float y2, float x3) {
    PathBuilder builder = new PathBuilder();

    builder.moveTo(x, y);
    builder.lineToRelative(x2, y2);
    builder.horizontalLineTo(x3);

		return builder;
	}

	/**
	 * Here x2 is a relative vertical offset, and y2 and x3 are the absolute end point of the final
	 * line.
	 */
	public static PathBuilder createPathVerticalRelative(float x, float y, float x2, float y2, float x3) {
	  PathBuilder builder = new PathBuilder();

    builder.moveTo(x, y);
    builder.verticalLineToRelative(x2);
    builder.lineTo(y2, x3);

		return builder;
	}
	
	public static PathBuilder createPathMoveLineHorizontal(float x, float y, float x2, float y2, float x3) {
		PathBuilder builder = new PathBuilder();

	  builder.moveTo(x, y);
    builder.lineTo(x2, y2);
    builder.horizontalLineToRelative(x3);

		return builder;
	}

	/**
	 * Returns every node the builder holds, including any appended before this call.
	 */
	public static List buildVerticalHorizontalPath(PathBuilder pb, float x, float y) {
		pb.verticalLineTo(x);
    pb.horizontalLineToRelative(y);
    pb.close();

		return pb.getNodes();
	}

	public static List buildLineHorizontalVerticalPath(PathBuilder pb, float x, float y, float x2, float y2) {
    pb.lineTo(x, y);
    pb.horizontalLineTo(x2);
    pb.verticalLineTo(y2);
    pb.close();

		return pb.getNodes();
	}

	public static List buildLinePath(PathBuilder pb, float x, float y, float x2) {
		pb.lineTo(x, y);
    pb.horizontalLineTo(x2);
    pb.close();

		return pb.getNodes();
	}

	public static List buildZigzagPath(PathBuilder pb, float x, float y, float x2, float y2) {
		pb.horizontalLineToRelative(x);
    pb.verticalLineToRelative(y);
    pb.horizontalLineToRelative(x2);
    pb.verticalLineTo(y2);
    pb.close();

		return pb.getNodes();
	}

	/**
	 * Differs from buildZigzagPath only in its third segment, which goes to the absolute x x2
	 * instead of moving by x2.
	 */
	public static List buildStepPath(PathBuilder pb, float x, float y, float x2, float y2) {
		pb.horizontalLineToRelative(x);
    pb.verticalLineToRelative(y);
    pb.horizontalLineTo(x2);
    pb.verticalLineTo(y2);
    pb.close();

    return pb.getNodes();
	}

	public static List buildLineClosePath(PathBuilder pb, float x, float y) {
		pb.lineTo(x, y);
		pb.close();
		
		return pb.getNodes();
	}

	public static void drawRelativeZigzag(PathBuilder pb, float x, float y, float x2) {
		pb.horizontalLineToRelative(x);
    pb.verticalLineToRelative(y);
    pb.horizontalLineToRelative(x2);
    pb.close();
	}

    /**
     * Stores the boxed dp under the given name in sequence, then returns the properties of
     * inspectorInfo, which need not be that same sequence.
     */
    public static ValueElementSequence setInspectorValue(float dp, ValueElementSequence sequence, String event, InspectorInfo inspectorInfo) {
      sequence.set(event, DpValues.boxDp(dp));
      return inspectorInfo.getProperties();
    }

    /**
     * Ends the caller's open replace group, then builds the item from the given values.
     */
    public static LibraryOverflowItem createLibraryOverflowItem(Composer composer, int id, String iconASCII, boolean isSelected, Function0 action) {
      composer.endReplaceGroup();
      return new LibraryOverflowItem(id, iconASCII, isSelected, action);
    }
		
    /**
     * Appends the number's decimal text; for example, appendLong(42, "id=") returns "id=42".
     */
    public static String appendLong(long variable, String previous) {
        return new StringBuilder(previous).append(variable).toString();
    }

    public static String appendPath(Path path, String previous) {
      return new StringBuilder(previous).append(path).toString();
    }
}
