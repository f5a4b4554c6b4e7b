package quabevio.melvovio.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView in a view tree the same typeface.
 */
public class FontSetterUtil
{
	/** Sets the typeface on the view if it is a TextView, and on every TextView below it. */
	public static void changeFontFaceRecursively( View view, Typeface typeface )
	{
		if (view instanceof TextView)
		{
			((TextView) view).setTypeface(typeface);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				changeFontFaceRecursively(group.getChildAt(i), typeface);
			}
		}
	}
}
