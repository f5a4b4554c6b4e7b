/*
 * Draws the dark highlights icon through Android65UIRefreshDark with AspectFit resizing, passing
 * the same rect as the target frame and as both further rectangle arguments.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

public class HighlightsIconDark
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawHighlightsIconDark(canvas,
				rect,
				Android65UIRefreshDark.ResizingBehavior.AspectFit,
				rect,
				rect,
				selected);
	}

}
