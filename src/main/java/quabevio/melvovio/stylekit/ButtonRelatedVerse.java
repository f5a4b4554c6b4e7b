/*
 * Draws the related-verse button by passing the canvas, a context and the target rect to
 * Android65UIRefresh.drawButtonRelatedVerse with fixed AspectFit resizing.
 */
package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

public class ButtonRelatedVerse
{

	public static void draw(Canvas canvas, Context context, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawButtonRelatedVerse(canvas, context, rect, Android65UIRefresh.ResizingBehavior.AspectFit);
	}

}
