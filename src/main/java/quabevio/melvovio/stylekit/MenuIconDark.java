/*
 * Draws the dark menu icon by passing the canvas, rect and selected flag to Android65UIRefreshDark
 * with AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

public class MenuIconDark
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawMenuIconDark(canvas, rect, Android65UIRefreshDark.ResizingBehavior.AspectFit, selected);
	}

}
