/*
 * Lets the user pick how Bible, footnote and gloss links open, and which Bible a link opens by
 * default, storing each choice as a core int64 setting. RESOURCES maps each preference key to its
 * core id. setDefault loads the stored number into the ListPreference and builds its summary.
 * onSharedPreferenceChanged parses the list's string value, saves it, and calls setDefault to
 * refresh the summary.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;

import unnamed.CoreSettings;
import unnamed.ElementList;
import unnamed.LibraryProduct;
import unnamed.SettingsManager;

public class HyperlinkFragment extends SettingsFragment
{
    @Override
    public int getXmlResourceId()
    {
        return R.xml.hyperlink_settings;
    }

    @Override
    public int getSettingsArrayResourceId()
    {
        return R.array.hyperlink_settings_array;
    }

    /**
     * Entry values for the three link-target lists, using the numbering that getIdForSettingValue
     * reads.
     */
    private final String[] CORE_VALUES = {
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
    };

    /**
     * Maps a stored link target to its summary string: 2 gives same window, 3 gives split window,
     * and 1 or any other number gives popup window.
     */
    private int getIdForSettingValue(int newValue)
    {
        int valueId;
        switch (newValue)
        {
            case 2:
                valueId = com.melvovio.core.R.string.setting_same_window;
                break;
            case 3:
                valueId = com.melvovio.core.R.string.split_window;
                break;
            case 1:
            default:
                valueId = com.melvovio.core.R.string.setting_popup_window;
                break;
        }
        return valueId;
    }

    @Override
    public void setDefault(String key)
    {
        int keyId = getIdForResource(key);
        int coreKeyId = getCoreIdFromResourceId(keyId);
        ListPreference pref = (ListPreference) getPreferenceManager().findPreference(key);

        CoreSettings settings = SettingsManager.getInstance();

        switch (keyId)
        {
            case R.string.hyperlink_bible:
            case R.string.hyperlink_footnote:
            case R.string.hyperlink_gloss:
            {
                // An unset setting reads as 1, so its summary shows popup window.
                long value = settings.readInt64(coreKeyId, 1);
                String summaryText = String.valueOf(value);
                pref.setEntryValues(CORE_VALUES);
                pref.setValue(summaryText);
                pref.setSummary(getIdForSettingValue((int) value));
                break;
            }
            case R.string.hyperlink_default_bible:
            {

                setBibles(pref);
                // Id 0 selects the first entry, the last-opened-Bible choice that setBibles adds.
                // getEntry looks up the label for the stored id and gives null when that id is not
                // among the entries, for example a Bible that is not available.
                long value = settings.readInt64(coreKeyId, 0);
                pref.setValue(String.valueOf(value));
                pref.setSummary(pref.getEntry());
                break;
            }
        }
    }

    /**
     * Parallel lists: index i of the titles labels index i of the document ids. They are built
     * once per fragment instance and reused, so Bibles added or made available later show only in
     * a new instance.
     */
    private ArrayList<String> mBibleTitles;
    private ArrayList<String> mBibleDocIds;

    private void setBibles(ListPreference pref)
    {
        if (mBibleDocIds == null || mBibleTitles == null)
        {
            mBibleTitles = Lists.newArrayList();
            mBibleDocIds = Lists.newArrayList();

            mBibleTitles.add(getString(com.melvovio.core.R.string.settings_last_opened_bible));
            mBibleDocIds.add(String.valueOf(0));

            otLibrary library = otLibrary.getInstance();
            ElementList ebibles = new ElementList();
            // Keeps non-null items that are Bibles, in the library's sorted order; the next loop
            // adds only those that are available.
            for (LibraryProduct item : (ArrayList<LibraryProduct>) library.getSortedDocuments().items)
            {
                if (item != null && item.isBible())
                {
                    ebibles.add(item);
                }
            }
            for (LibraryProduct item : (ArrayList<LibraryProduct>) ebibles.items)
            {
                if (item.isAvailable())
                {
                    mBibleTitles.add(item.GetTitle());
                    mBibleDocIds.add(String.valueOf(item.GetObjectId()));
                }
            }

        }
        pref.setEntries(mBibleTitles.toArray(new String[]{}));
        pref.setEntryValues(mBibleDocIds.toArray(new String[]{}));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        CoreSettings coreSettings = SettingsManager.getInstance();
        int keyId = getIdForResource(key);
        int coreKeyId = getCoreIdFromResourceId(keyId);

        switch (keyId)
        {
            case R.string.hyperlink_default_bible:
                // The stored string must parse as an int; a null or non-numeric value throws
                // NumberFormatException.
                coreSettings.saveInt64(coreKeyId, true, Integer.parseInt(sharedPreferences.getString(key, null)));
                // fall through
            case R.string.hyperlink_bible:
            case R.string.hyperlink_footnote:
            case R.string.hyperlink_gloss:
                coreSettings.saveInt64(coreKeyId, true, Integer.parseInt(sharedPreferences.getString(key, null)));
                break;
        }
        setDefault(key);
    }

    @Override
    public SparseIntArray getResourceMap()
    {
        return RESOURCES;
    }

    static final SparseIntArray RESOURCES;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_hyperlinks");
    }

    static
    {
        RESOURCES = new SparseIntArray()
        {{
            put(R.string.hyperlink_default_bible, 1252);
            put(R.string.hyperlink_bible, 126);
            put(R.string.hyperlink_footnote, 127);
            put(R.string.hyperlink_gloss, 158);
        }};
    }

}
