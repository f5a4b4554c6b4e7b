/*
 * Draws the About icon by passing the canvas, target rect and selected flag to Android65UIRefresh
 * with fixed AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

public class AboutIcon
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawAboutBiblePlus(canvas, rect, Android65UIRefresh.ResizingBehavior.AspectFit, selected);
	}

}
