package com.melvovio.bible.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens find their preferences by the names in their settings arrays: each name must be
 * an R.string whose value is the same key (onSharedPreferenceChanged maps the key back through
 * getIdForResource), a preference of the screen's XML and a core setting of the screen's map.
 */
// Only the app's resources are read, so a plain Application hosts the test.
@RunWith(AndroidJUnit4.class)
@Config(application = Application.class)
public class SettingsKeysTest {

    private static List<String> preferenceKeys(Resources res, int xmlId) throws Exception {
        List<String> keys = new ArrayList<>();
        XmlResourceParser parser = res.getXml(xmlId);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
                if (key != null) keys.add(key);
            }
        }
        return keys;
    }

    @Test
    public void everyScreenKeyIsAPreferenceAndACoreSetting() throws Exception {
        Resources res = ApplicationProvider.getApplicationContext().getResources();
        SettingsFragment[] screens = {new ColorFragment(), new FontFragment(), new HyperlinkFragment(),
                new OtherFragment(), new ScrollingFragment(), new SyncFragment(), new SyncDocumentsFragment()};
        for (SettingsFragment screen : screens) {
            String name = screen.getClass().getSimpleName() + ": ";
            List<String> keys = preferenceKeys(res, screen.getXmlResourceId());
            for (String key : res.getStringArray(screen.getSettingsArrayResourceId())) {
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
}
