/*
 * Shows and stores per-pane font faces and sizes for the main, split, popup, study guide and notes
 * views, plus Greek and Hebrew variants. Each preference key maps through RESOURCES to a core
 * setting id, and the TextFont record under that id is read from SettingsManager. setDefault fills
 * a ListPreference's entries, value and summary from that record. onSharedPreferenceChanged writes
 * a changed list value back into the record and then calls setDefault to redisplay it. A
 * ResetPrefsEvent, received while registered on the EventBus between onCreate and onDestroy or
 * found as a sticky event in onResume, reruns setDefaults.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.ResetPrefsEvent;

import core.otFoundation.font.otFontManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CoreSettings;
import unnamed.SettingsManager;
import unnamed.TextFont;

public class FontFragment extends SettingsFragment
{
    public static final int MIN_FONT_SIZE = 8;
    public static final int MAX_FONT_SIZE = 52;
    public static final int FONT_DELTA = 2;

    private static final CharSequence[] FONT_SIZES = new CharSequence[23];

    static
    {
        // Fills slot i with i * FONT_DELTA + MIN_FONT_SIZE, so the list runs 8, 10, 12 and so on;
        // the last slot, 22, gives 22 * 2 + 8 = 52, equal to MAX_FONT_SIZE.
        for (int i = 0; i < FONT_SIZES.length; i++)
        {
            FONT_SIZES[i] = String.valueOf(i * FONT_DELTA + MIN_FONT_SIZE);
        }

        // Maps each preference string resource to a core setting id. A face key and its size key
        // share one id because both edit the same TextFont record. The Hebrew entries have a size
        // key only, so no Hebrew face key appears here.
        RESOURCES = new SparseIntArray() {{
            put(R.string.font_face_main, 110);
            put(R.string.font_size_main, 110);
            put(R.string.font_face_greek_main, 118);
            put(R.string.font_size_greek_main, 118);
            put(R.string.font_size_hebrew_main, 177);
            put(R.string.font_face_split, 159);
            put(R.string.font_size_split, 159);
            put(R.string.font_face_greek_split, 161);
            put(R.string.font_size_greek_split, 161);
            put(R.string.font_size_hebrew_split, 178);
            put(R.string.font_face_popup, 160);
            put(R.string.font_size_popup, 160);
            put(R.string.font_face_greek_popup, 162);
            put(R.string.font_size_greek_popup, 162);
            put(R.string.font_size_hebrew_popup, 179);
            put(R.string.font_face_studyguide, 1205);
            put(R.string.font_size_studyguide, 1205);
            put(R.string.font_face_greek_studyguide, 1206);
            put(R.string.font_size_greek_studyguide, 1206);
            put(R.string.font_size_hebrew_studyguide, 1208);
            put(R.string.font_face_notes, 1231);
            put(R.string.font_size_notes, 1231);
        }};
    }

    @Override
    public int getXmlResourceId()
    {
        return R.xml.font_settings;
    }

    @Override
    public int getSettingsArrayResourceId()
    {
        return R.array.font_settings_array_custom;
    }

    @Override
    public void setDefault(String key)
    {
        int keyId = getIdForResource(key);
        android.preference.Preference pref = getPreferenceManager().findPreference(key);
        // Reads the font record for this key's core id. A null result is logged to crash reporting
        // below but does not stop the method, so setSizes and setFaces both handle a null font.
        TextFont fontSetting = SettingsManager.getInstance().readFont(getCoreIdFromResourceId(keyId), null);
        if (fontSetting == null)
        {
            CrashlyticsDelegate.Companion.log("Font setting key: " + key);
            CrashlyticsDelegate.Companion.logException(new NullPointerException());
        }
        // Size keys and face keys go to different fillers; a key in neither group leaves the
        // preference untouched.
        switch (keyId)
        {
            case R.string.font_size_main:
            case R.string.font_size_popup:
            case R.string.font_size_split:
            case R.string.font_size_studyguide:
            case R.string.font_size_hebrew_main:
            case R.string.font_size_hebrew_popup:
            case R.string.font_size_hebrew_split:
            case R.string.font_size_hebrew_studyguide:
            case R.string.font_size_greek_main:
            case R.string.font_size_greek_popup:
            case R.string.font_size_greek_split:
            case R.string.font_size_greek_studyguide:
            case R.string.font_size_notes:
                setSizes(pref, fontSetting);
                break;
            case R.string.font_face_main:
            case R.string.font_face_popup:
            case R.string.font_face_split:
            case R.string.font_face_studyguide:
            case R.string.font_face_greek_main:
            case R.string.font_face_greek_popup:
            case R.string.font_face_greek_split:
            case R.string.font_face_greek_studyguide:
            case R.string.font_face_notes:
                setFaces(pref, fontSetting);
                break;
        }
    }

    /**
     * Gives a size list the fixed FONT_SIZES entries and selects the stored size rounded down to a
     * multiple of FONT_DELTA. For example, a stored 15 becomes 15 - 15 % 2 = 14, which is an
     * entry; sizes outside 8 to 52 round to a value that is not in the list.
     */
    private void setSizes(Preference pref, TextFont fontSetting)
    {
        ListPreference listPref = (ListPreference) pref;
        CharSequence[] sizes = FONT_SIZES;
        listPref.setEntryValues(sizes);
        listPref.setEntries(sizes);

        if (fontSetting != null)
        {
            int size = fontSetting.size;
            String rounded = String.valueOf(size - (size % FONT_DELTA));
            listPref.setValue(rounded);
            listPref.setSummary(rounded);
        }
        else
        {
            // With no font record, the localized unknown text becomes both value and summary;
            // onSharedPreferenceChanged ignores that text, so it is not written to core settings.
            String valueToSet = getString(com.melvovio.core.R.string.unknown);
            listPref.setValue(valueToSet);
            listPref.setSummary(valueToSet);
        }
    }

    /**
     * Chooses the face list and the selected face by key: Greek keys get a fixed two-face list,
     * while the notes key and all other keys get the faces the font manager reports.
     */
    private void setFaces(Preference pref, TextFont fontSetting)
    {
        String valueToSet;
        ListPreference listPref = (ListPreference) pref;
        CharSequence[] faces;
        if (listPref.getKey().equals(getString(R.string.font_face_greek_main)) ||
            listPref.getKey().equals(getString(R.string.font_face_greek_split)) ||
            listPref.getKey().equals(getString(R.string.font_face_greek_popup)) ||
            listPref.getKey().equals(getString(R.string.font_face_greek_studyguide)))
        {
            faces = new String[]{"Cardo", "NotoSerif"};
            // Keeps the stored Greek face only when it is one of the two listed faces; anything
            // else, null included, selects NotoSerif without saving it.
            if (fontSetting != null &&
                (fontSetting.face != null &&
                 (fontSetting.face.equals("Cardo") ||
                  fontSetting.face.equals("NotoSerif"))))
            {
                valueToSet = fontSetting.face;
            }
            else
            {
                valueToSet = "NotoSerif";
            }
        }
        else if (listPref.getKey().equals(getString(R.string.font_face_notes)))
        {
            // A stored notes face of Gentium is replaced by the manager's default notes font and
            // saved under core id 1231, the id RESOURCES gives font_face_notes, so the list then
            // shows the replacement face.
            if (fontSetting != null && fontSetting.face != null && fontSetting.face.equals("Gentium"))
            {
                faces = ((AndroidFontManager) otFontManager.Instance()).getAvailableFaces();
                TextFont newFont = ((AndroidFontManager) otFontManager.Instance()).GetDefaultNotesFont();
                SettingsManager.getInstance().saveFont(1231, newFont);
                valueToSet = newFont.face;
            }
            else
            {
                faces = ((AndroidFontManager) otFontManager.Instance()).getAvailableFaces();
                valueToSet = (fontSetting != null) ? fontSetting.face : getString(com.melvovio.core.R.string.unknown);
            }
        }
        else
        {
            faces = ((AndroidFontManager) otFontManager.Instance()).getAvailableFaces();
            valueToSet = (fontSetting != null) ? fontSetting.face : getString(com.melvovio.core.R.string.unknown);
        }
        // Entries and entry values are the same strings, so the summary shows the stored value as
        // it is.
        listPref.setEntryValues(faces);
        listPref.setEntries(faces);
        listPref.setValue(valueToSet);
        listPref.setSummary(valueToSet);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        CoreSettings coreSettings = SettingsManager.getInstance();
        // Turns the preference key into its resource id and then into the core id whose TextFont
        // is changed.
        int sharedKeyId = getIdForResource(key);
        int coreKeyId = getCoreIdFromResourceId(sharedKeyId);

        // handle the setting change
        TextFont textFont = coreSettings.readFont(coreKeyId, null);
        String value = null;
        // SharedPreferences.getString throws ClassCastException when the key holds a non-string
        // value; the throw is swallowed and value stays null, which skips the update below.
        try
        {
            value = sharedPreferences.getString(key, null);
        }
        catch (Throwable throwable)
        {
        }

        // Skips the update when the preference holds no string, when there is no font record, or
        // when it holds the unknown placeholder that setSizes or setFaces put there.
        if (value != null && textFont != null && !value.equals(getString(com.melvovio.core.R.string.unknown)))
        {
            switch (sharedKeyId)
            {
                case R.string.font_face_main:
                case R.string.font_face_notes:
                case R.string.font_face_popup:
                case R.string.font_face_split:
                case R.string.font_face_studyguide:
                    textFont.setFace(value);
                    break;
                case R.string.font_face_greek_main:
                case R.string.font_face_greek_popup:
                case R.string.font_face_greek_split:
                case R.string.font_face_greek_studyguide:
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString(getString(sharedKeyId), value);
                    editor.apply();
                    textFont.setFace(value);
                    break;
                case R.string.font_size_greek_main:
                case R.string.font_size_greek_popup:
                case R.string.font_size_greek_split:
                case R.string.font_size_greek_studyguide:
                case R.string.font_size_hebrew_main:
                case R.string.font_size_hebrew_popup:
                case R.string.font_size_hebrew_split:
                case R.string.font_size_hebrew_studyguide:
                case R.string.font_size_main:
                case R.string.font_size_notes:
                case R.string.font_size_popup:
                case R.string.font_size_split:
                case R.string.font_size_studyguide:
                    // Size values come from the FONT_SIZES entries, so they parse as ints; the
                    // whole record, face included, is saved below.
                    textFont.size = Integer.parseInt(value);
                    break;
            }
            // Saves the updated record, then setDefault re-reads it so the list value and summary
            // show what core settings now hold.
            coreSettings.saveFont(getCoreIdFromResourceId(sharedKeyId), textFont);
            setDefault(key);
        }
    }

    @Override
    public SparseIntArray getResourceMap()
    {
        return RESOURCES;
    }

    /**
     * Filled once by the static block and returned by getResourceMap.
     */
    static final SparseIntArray RESOURCES;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_fonts");
        // Stays registered until onDestroy; until then onEvent receives each ResetPrefsEvent that
        // is posted.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ResetPrefsEvent event)
    {
        // Removing the sticky copy means onResume does not apply the same reset a second time.
        EventBus.getDefault().removeStickyEvent(event);
        setDefaults();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applies a reset that was posted as a sticky event before onCreate registered this
        // fragment; onEvent handles resets posted after registration.
        ResetPrefsEvent event = EventBus.getDefault().getStickyEvent(ResetPrefsEvent.class);
        if (event != null)
        {
            onEvent(event);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, android.preference.Preference preference)
    {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
