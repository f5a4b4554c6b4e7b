/*
 * Draws the book search range icon by passing the canvas, rect and selected flag to
 * Android65UIRefresh with AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

public class BookSearchRangeIcon
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawBookSearchRangeIcon(canvas, rect, Android65UIRefresh.ResizingBehavior.AspectFit, selected);
	}

}
