/*
 * Draws the dark split-view notes icon by passing the canvas, rect and selected flag to
 * Android65UIRefreshDark with AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

public class NotesInSplitDark
{

	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawNotesInSplitIconDark(canvas, rect, Android65UIRefreshDark.ResizingBehavior.AspectFit, selected);
	}

}
