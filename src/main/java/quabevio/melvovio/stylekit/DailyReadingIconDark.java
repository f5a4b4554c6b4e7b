/*
 * Draws the dark daily reading icon through Android65UIRefreshDark with AspectFit resizing,
 * labelled with today's day of month or with caller text; the overloads differ only in where the
 * context, rect and label come from.
 */
package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;
import quabevio.melvovio.util.ActivityManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailyReadingIconDark
{
	/**
	 * Uses the main activity held by the ActivityManager singleton as the drawing context.
	 */
	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawDailyReadingIconDark(
				canvas,
				ActivityManager.Instance().GetAsQuabeVioMainActivity(),
				rect,
				Android65UIRefreshDark.ResizingBehavior.AspectFit,
				getDayOfMonth(),
				selected
		);
	}

	public static void draw(Canvas canvas, Context context, RectF rect, boolean selected)
	{
		Android65UIRefreshDark.drawDailyReadingIconDark(
				canvas,
				context,
				rect,
				Android65UIRefreshDark.ResizingBehavior.AspectFit,
				getDayOfMonth(),
				selected
		);
	}

	/**
	 * Draws into a fixed 24 by 24 rect at the origin, using the given text instead of the date.
	 */
	public static void draw(Canvas canvas, Context context, String text, boolean selected)
	{
		Android65UIRefreshDark.drawDailyReadingIconDark(
				canvas,
				context,
				new RectF(0f,0f,24f,24f),
				Android65UIRefreshDark.ResizingBehavior.AspectFit,
				text,
				selected
		);
	}

	/**
	 * Reads the current day from a new GregorianCalendar each call, unpadded, so the 9th gives "9"
	 * and the 31st "31".
	 */
	public static String getDayOfMonth()
	{
		Calendar cal = new GregorianCalendar();
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}
}
