/*
 * Stores the verse chooser's style and shading choices in the default SharedPreferences and maps
 * book numbers to theme-dependent color resources. The style lives under verseChooserStyle,
 * defaults to grid and accepts only grid or list on write. Shading is a boolean under
 * verseChooserShading, defaulting to false. getColorForBook picks the light or dark table from
 * ReadingModeUtils' dark-mode flag, then indexes it by book-number range.
 */
package quabevio.melvovio.fragments.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ReadingModeUtils;

public class VerseChooserUtil {
    /**
     * Parallel to mDarkTextColors: the same index serves the same book range in either theme.
     */
    private static final int mDefaultTextColors[] =
    {
        R.color.chooser1,
        R.color.chooser2,
        R.color.chooser3,
        R.color.chooser4,
        R.color.chooser5
    };

    private static final int mDarkTextColors[] =
    {
        R.color.chooser6,
        R.color.chooser7,
        R.color.chooser8,
        R.color.chooser9,
        R.color.chooser10,
    };

    private static final int mDefaultCircleDrawables[] =
    {
        R.drawable.current_nav_cell1,
        R.drawable.current_nav_cell2,
        R.drawable.current_nav_cell3,
        R.drawable.current_nav_cell4,
        R.drawable.current_nav_cell5
    };

    private static final int mDarkCircleDrawables[] =
    {
        R.drawable.current_nav_cell6,
        R.drawable.current_nav_cell7,
        R.drawable.current_nav_cell8,
        R.drawable.current_nav_cell9,
        R.drawable.current_nav_cell10,
    };



    public static String getChooserStyle(Context context)
    {
        if (context == null)
            return("grid");  //Useful in bug situations
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return(prefs.getString("verseChooserStyle", "grid"));
    }


    /**
     * Returns a color resource ID, not a resolved color.
     */
    public static int getColorForBook(int bookNumber, Context context)
    {
        final int[] pointerToWhichColorsToUseBasedOnTheme;

        if (!ReadingModeUtils.Companion.getInstance().isDarkMode()) {
            pointerToWhichColorsToUseBasedOnTheme = mDefaultTextColors;
        } else {
            pointerToWhichColorsToUseBasedOnTheme = mDarkTextColors;
        }

        if (bookNumber == -1)
            return(pointerToWhichColorsToUseBasedOnTheme[1]);
        // Below 40, ranges end at 5, 17, 22 and 27 for indexes 0 to 4. For example, 19 is past 17
        // but within 22, so it gets index 2. Zero, or a negative number other than -1, fails the
        // first test and gets index 1 at the 17 test.
        if (bookNumber < 40)
        {
            if (bookNumber >= 1 && bookNumber <= 5)
                return(pointerToWhichColorsToUseBasedOnTheme[0]);
            if (bookNumber <= 17)
                return(pointerToWhichColorsToUseBasedOnTheme[1]);
            if (bookNumber <= 22)
                return(pointerToWhichColorsToUseBasedOnTheme[2]);
            if (bookNumber <= 27)
                return(pointerToWhichColorsToUseBasedOnTheme[3]);
            return(pointerToWhichColorsToUseBasedOnTheme[4]);
        }
        else
        {
            // From 40 on, ranges end at 43, 44, 57, 65 and 66 for indexes 0 to 4, and anything
            // above 66 gets index 1. For example, 50 first fits within 57, giving index 2.
            if (bookNumber <= 43)
                return(pointerToWhichColorsToUseBasedOnTheme[0]);
            if (bookNumber <= 44)
                return(pointerToWhichColorsToUseBasedOnTheme[1]);
            if (bookNumber <= 57)
                return(pointerToWhichColorsToUseBasedOnTheme[2]);
            if (bookNumber <= 65)
                return(pointerToWhichColorsToUseBasedOnTheme[3]);
            if (bookNumber <= 66)
                return(pointerToWhichColorsToUseBasedOnTheme[4]);
            return(pointerToWhichColorsToUseBasedOnTheme[1]);
        }

    }

    public static boolean isGrid(Context context)
    {
        // Any other stored value, such as list, counts as not grid.
        return(getChooserStyle(context).equals("grid"));
    }

    public static void setChooserStyle(Context context, String style)
    {
        // Null or any other value leaves the stored style unchanged.
        if (style == null || (!style.equals("grid") && !style.equals("list")))
            return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("verseChooserStyle", style).apply();
    }

    public static boolean shaded(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean retval = prefs.getBoolean("verseChooserShading",false);
        return(retval);
    }

    public static void toggleShaded(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same false default, so the first toggle stores true.
        boolean shaded = shaded(context);
        prefs.edit().putBoolean("verseChooserShading", !shaded).apply();
    }
}
