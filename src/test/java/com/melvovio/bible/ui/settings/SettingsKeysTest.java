/*
 * Checks that the settings screens and the core settings store agree, first from resources alone
 * and then through live screens under Robolectric. preferenceKeys pulls the android:key of each
 * tag out of a screen's preference XML, and the key test crosses that list with each screen's
 * settings array, the string resources and the screen's mapping to core ids. open launches the
 * Settings activity straight onto one fragment, which the behaviour tests then drive by setting
 * list values and switches. They check the SettingsManager singleton before and after, so the
 * tests that depend on core values or the reading mode set them before opening a screen.
 */
package com.melvovio.bible.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;

import core.deprecated.otFramework.common.otConstValues;

import unnamed.SettingsManager;

/**
 * The settings screens find their preferences by the names in their settings arrays: each name must be
 * an R.string whose value is the same key (onSharedPreferenceChanged maps the key back through
 * getIdForResource), a preference of the screen's XML and a core setting of the screen's map.
 * The screens, opened in Settings as a link opens them, show the core values and write back what
 * the reader picks.
 */
@RunWith(AndroidJUnit4.class)
public class SettingsKeysTest {

    /**
     * Walks the whole XML event stream and keeps the android-namespace key attribute of each start
     * tag that has one, in document order. Tags without a key add nothing, and a repeated key is
     * kept twice, which the callers' contains checks do not mind.
     */
    private static List<String> preferenceKeys(Resources res, int xmlId) throws Exception {
        List<String> keys = new ArrayList<>();
        XmlResourceParser parser = res.getXml(xmlId);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // The namespace URI must match exactly, or no key is found and every key of the
                // screen fails the contains check below.
                String key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
                if (key != null) keys.add(key);
            }
        }
        return keys;
    }

    @Test
    public void everyScreenKeyIsAPreferenceAndACoreSetting() throws Exception {
        Resources res = ApplicationProvider.getApplicationContext().getResources();
        // StorageOptionsFragment is not in this list; its cache key is checked by its own test
        // below.
        SettingsFragment[] screens = {new ColorFragment(), new FontFragment(), new HyperlinkFragment(),
                new OtherFragment(), new ScrollingFragment(), new SyncFragment(), new SyncDocumentsFragment()};
        for (SettingsFragment screen : screens) {
            // Prefix for the assertion messages, so a failure names both screen and key, for
            // example "FontFragment: " followed by the key.
            String name = screen.getClass().getSimpleName() + ": ";
            List<String> keys = preferenceKeys(res, screen.getXmlResourceId());
            for (String key : res.getStringArray(screen.getSettingsArrayResourceId())) {
                // Four links per key. getIdForResource must find a resource (it returns -1 for an
                // unknown name, as the next test shows), and that resource must read back as the
                // same text so the reverse lookup lands on the same key. The screen's XML must
                // declare the key, and the screen must map the resource to a core id other than 0.
                int resId = SettingsFragment.getIdForResource(key);
                assertNotEquals(name + key, -1, resId);
                assertEquals(name + key, key, res.getString(resId));
                assertTrue(name + key, keys.contains(key));
                assertNotEquals(name + key, 0, screen.getCoreIdFromResourceId(resId));
            }
        }
    }

    @Test
    public void unknownKeyHasNoResource() {
        assertEquals(-1, SettingsFragment.getIdForResource("no_such_setting_key"));
    }

    @Test
    public void cacheSwitchIsStoredUnderTheKeyTheStorageStartReads() throws Exception {
        // storageStates.configureCache and StorageOptionsFragment read the switch as "Enable Cache".
        Resources res = ApplicationProvider.getApplicationContext().getResources();
        assertTrue(preferenceKeys(res, new StorageOptionsFragment().getXmlResourceId()).contains("Enable Cache"));
    }

    /** Opens Settings on one screen, as UrlUtil's settings links do. */
    private static <T extends Fragment> T open(Class<T> screen) {
        Context context = ApplicationProvider.getApplicationContext();
        // ":android:show_fragment" is the PreferenceActivity extra naming the fragment class to
        // show when the activity starts.
        Intent intent = new Intent(context, Settings.class).putExtra(":android:show_fragment", screen.getName());
        // setup() takes the activity through create, start and resume before its fragments are
        // searched.
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        // Returns the first attached fragment of the requested class; if there is none, the test
        // fails here with the screen's name rather than later on a null.
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) return screen.cast(fragment);
        }
        throw new AssertionError(screen.getSimpleName() + " is not shown");
    }

    @Test
    public void scrollingScreenShowsAndWritesTheCoreSettings() {
        // Known starting values are written first, because the SettingsManager singleton is shared
        // and the screen reads them when it opens. Core id 145 is then seen through the
        // scroll_direction list, and 139 through the window_sync switch.
        SettingsManager core = SettingsManager.getInstance();
        core.saveBool(145, true, false);
        core.saveBool(139, false, false);
        ScrollingFragment screen = open(ScrollingFragment.class);

        ListPreference direction = (ListPreference) screen.findPreference("scroll_direction");
        // The list holds the core boolean as the string "true" or "false". With 145 saved as true,
        // the value is "true" and the summary shows the matching entry label, Horizontal.
        assertEquals("true", direction.getValue());
        assertEquals("Horizontal", direction.getSummary().toString());
        // the reader picks "Vertical" in the list
        direction.setValue("false");
        // Setting the value writes through to the core store at once, turning 145 false, and
        // refreshes the summary to the new label.
        assertFalse(core.readBool(145, true));
        assertEquals("Vertical", direction.getSummary().toString());

        TwoStatePreference sync = (TwoStatePreference) screen.findPreference("window_sync");
        // The switch starts from the saved false, and checking it writes true back to 139.
        assertFalse(sync.isChecked());
        sync.setChecked(true);
        assertTrue(core.readBool(139, false));
    }

    @Test
    public void colourSettingsAreLockedInTheDarkThemes() {
        // A built main activity is registered with ActivityManager before ReadingModeUtils changes
        // the reading mode.
        new ActivityManager(Robolectric.buildActivity(QuabeVioMainActivity.class).get());
        ReadingModeUtils.Companion.getInstance().setReadingMode(ReadingModeThemeEnum.NIGHT_THEME);
        ColorFragment dark = open(ColorFragment.class);
        assertFalse(dark.findPreference("text_color_main").isEnabled());

        // A fresh screen is opened after switching back to the default theme, and there the
        // preference is enabled again. No preference is keyed by the warning text.
        ReadingModeUtils.Companion.getInstance().setReadingMode(ReadingModeThemeEnum.DEFAULT_THEME);
        ColorFragment light = open(ColorFragment.class);
        assertTrue(light.findPreference("text_color_main").isEnabled());
        String warning = ApplicationProvider.getApplicationContext().getString(R.string.pref_color_settings_warning);
        assertEquals(null, light.findPreference(warning));
    }

    @Test
    public void colourListNamesItsDefaultRowAndKeepsTheLastColoursName() {
        ColorFragment screen = open(ColorFragment.class);
        // onPrepareDialogBuilder fills the builder's list as the preference would for its dialog,
        // and show() creates the dialog so that its ListView adapter can be read.
        AlertDialog.Builder builder = new AlertDialog.Builder(screen.getActivity());
        ((ColorListPreference) screen.findPreference("text_color_main")).onPrepareDialogBuilder(builder);
        ListAdapter rows = builder.show().getListView().getAdapter();
        String defaultLabel = screen.getString(com.melvovio.core.R.string.setting_default);
        // Row 0 carries the default label and the last row a different name, so the default row
        // does not take the place of the last colour's name.
        assertEquals(defaultLabel, rows.getItem(0).toString());
        assertNotEquals(defaultLabel, rows.getItem(rows.getCount() - 1).toString());
    }

    @Test
    public void settingsListOpensTheChosenScreenAndAsksBeforeResettingFontsAndColours() {
        // Without the show-fragment extra the activity opens on its header list, whose adapter
        // items are PreferenceActivity.Header objects.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListAdapter headers = settings.getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            // The loop does not stop at a match, so every header whose fragment is FontFragment
            // gets clicked.
            if (FontFragment.class.getName().equals(header.fragment)) settings.onHeaderClick(header, i);
        }
        // The click commits a fragment transaction; running the pending transactions attaches
        // FontFragment before the search below.
        settings.getFragmentManager().executePendingTransactions();
        boolean shown = false;
        for (Fragment fragment : settings.getFragmentManager().getFragments()) shown |= fragment instanceof FontFragment;
        assertTrue(shown);

        // Clicking the last header shows an alert instead of a screen. Its title, read through
        // Robolectric's shadow, must be the reset fonts and colours string.
        int last = headers.getCount() - 1;
        settings.onHeaderClick((PreferenceActivity.Header) headers.getItem(last), last);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(settings.getString(com.melvovio.core.R.string.settings_reset_fonts_and_colors),
                shadowOf(ask).getTitle().toString());
    }

    @Test
    public void pageSwipeIsStoredApartFromTheMultiColumnSwitch() {
        SettingsManager core = SettingsManager.getInstance();
        // The multi-column switch is saved true, and the page-swipe setting false after it.
        // Reading the first back as true shows that the second write went to a separate key.
        core.saveBool(otConstValues.OT_DATA_otDisplaySettings_NoMultiColumn, true, false);
        core.saveBool(otConstValues.OT_DATA_otDisplaySettings_mAndroidPageSwipe, false, false);
        assertTrue(core.readBool(otConstValues.OT_DATA_otDisplaySettings_NoMultiColumn, false));
    }
}
