/*
 * Draws the large daily reading icon through Android65UIRefresh with AspectFit resizing, labelled
 * by getDayOfMonth or by caller text. A static flag set through setCheckmark is shared by every
 * caller and stays in effect until set again, switching the date label for a fixed character.
 */
package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;
import quabevio.melvovio.util.ActivityManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LgDailyReadingIcon
{
	/**
	 * Shared by all callers of this class; false means the label is the day of month.
	 */
	private static boolean isCheckmark = false;

	/**
	 * Uses the main activity held by the ActivityManager singleton as the drawing context.
	 */
	public static void draw(Canvas canvas, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawLgDailyReadingIcon(
				canvas,
				ActivityManager.Instance().GetAsQuabeVioMainActivity(),
				rect,
				Android65UIRefresh.ResizingBehavior.AspectFit,
				getDayOfMonth(),
				selected
		);
	}

	public static void draw(Canvas canvas, Context context, RectF rect, boolean selected)
	{
		Android65UIRefresh.drawLgDailyReadingIcon(
				canvas,
				context,
				rect,
				Android65UIRefresh.ResizingBehavior.AspectFit,
				getDayOfMonth(),
				selected
		);
	}

	/**
	 * Draws into a fixed 70 by 70 rect with the given text, so the checkmark flag has no effect
	 * here.
	 */
	public static void draw(Canvas canvas, Context context, String text, boolean selected)
	{
		Android65UIRefresh.drawLgDailyReadingIcon(
				canvas,
				context,
				new RectF(0f,0f,70f,70f),
				Android65UIRefresh.ResizingBehavior.AspectFit,
				text,
				selected
		);
	}

	public static void setCheckmark(boolean checkmark)
	{
		isCheckmark = checkmark;
	}

	/**
	 * Returns the fixed escaped character while the flag is set, otherwise today's day unpadded,
	 * e.g. "5".
	 */
	public static String getDayOfMonth()
	{
		if (isCheckmark)
		{
			return "\u2713";
		}
		Calendar cal = new GregorianCalendar();
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}
}
