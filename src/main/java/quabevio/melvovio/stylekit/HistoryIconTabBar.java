/*
 * Draws the tab-bar history icon by passing the canvas, rect and selected flag to
 * Android65UIRefresh.drawHistoryIcon with AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

public class HistoryIconTabBar
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawHistoryIcon(canvas, rect, Android65UIRefresh.ResizingBehavior.AspectFit, selected);
	}

}
