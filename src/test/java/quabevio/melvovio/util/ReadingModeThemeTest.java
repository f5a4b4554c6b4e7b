/*
 * Sets reading modes on the shared ReadingModeUtils instance and checks what it then reports: the
 * mode, its style resource, whether it is dark, the Compose palette, and the default colours in
 * its settings map. Both tests change the same singleton's mode, so each sets the mode it needs
 * before checking.
 */
package quabevio.melvovio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.themes.QuabeVioThemeCompat;
import quabevio.melvovio.themes.colorData.QuabeVioColorThemesKt;

import unnamed.HighlightColor;

/** The reading theme the reader chooses: the style, the Compose colours and the text colours it gives. */
@RunWith(AndroidJUnit4.class)
public class ReadingModeThemeTest {

    private final ReadingModeUtils modes = ReadingModeUtils.Companion.getInstance();

    @Before
    public void setUp() {
        // setReadingMode re-themes the main activity, which registers itself with ActivityManager
        new ActivityManager(Robolectric.buildActivity(QuabeVioMainActivity.class).get());
    }

    @Test
    public void chosenThemePicksItsStyleAndColours() {
        // themes and styles are parallel arrays: index i pairs a mode with the style it must give,
        // so index 1 pairs BLACK_THEME with R.style.Black.
        ReadingModeThemeEnum[] themes = {ReadingModeThemeEnum.NIGHT_THEME, ReadingModeThemeEnum.BLACK_THEME,
                ReadingModeThemeEnum.CLASSIC_THEME, ReadingModeThemeEnum.DEFAULT_THEME};
        int[] styles = {R.style.Night, R.style.Black, R.style.Classic, R.style.Day};
        for (int i = 0; i < themes.length; i++) {
            modes.setReadingMode(themes[i]);
            assertEquals(themes[i], modes.getReadingMode().getValue());
            assertEquals(themes[i].name(), styles[i], modes.getThemeResId());
            // Only the first two entries, night and black, count as dark, so i < 2 gives the
            // expected flag.
            assertEquals(themes[i].name(), i < 2, modes.isDarkMode());
            // assertSame requires the very palette object that getColorPalette returns for that
            // mode, not an equal one.
            assertSame(QuabeVioColorThemesKt.getColorPalette(themes[i]), QuabeVioThemeCompat.INSTANCE.colors());
        }
    }

    @Test
    public void defaultTextColoursAreTheThemeStylesColoursBySetting() {
        Context context = ApplicationProvider.getApplicationContext();
        // setting id -> the theme attribute that gives its default
        int[][] settings = {{402, R.attr.OT_DATA_otColorValues_mainBackColor},
                {401, R.attr.OT_DATA_otColorValues_mainForeColor},
                {463, R.attr.OT_DATA_otColorValues_dailyReadingBtnPressedBackground}};
        // Checks each value of ReadingModeThemeEnum, including any that the first test's list
        // leaves out.
        for (ReadingModeThemeEnum theme : ReadingModeThemeEnum.values()) {
            modes.setReadingMode(theme);
            int style = modes.getThemeResId();
            for (int[] setting : settings) {
                // The attribute is resolved from the mode's style directly, so the expected colour
                // comes from the theme resources and not from the settings map under test.
                TypedArray attrs = context.obtainStyledAttributes(style, new int[]{setting[1]});
                int expected = attrs.getColor(0, 0);
                attrs.recycle();
                HighlightColor color = modes.getMapForReadingMode(theme).get(setting[0]);
                // Both sides are rebuilt from red, green and blue only, so alpha is ignored: a
                // style colour of 0x80FF0000 matches a setting of red 255, green 0, blue 0.
                assertEquals(theme + " " + setting[0], Color.rgb(Color.red(expected), Color.green(expected),
                        Color.blue(expected)), Color.rgb(color.red, color.green, color.blue));
            }
        }
    }
}
