/*
 * Draws the dark split-view library icon by passing the canvas, rect and selected flag to
 * Android65UIRefreshDark with AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

public class LibraryInSplitDark
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawLibraryInSplitIconDark(canvas, rect, Android65UIRefreshDark.ResizingBehavior.AspectFit, selected);
	}

}
