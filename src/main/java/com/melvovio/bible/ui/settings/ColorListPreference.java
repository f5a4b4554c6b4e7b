/*
 * A list preference for one text color. Both its entries and entry values come from color_array.
 * The row shows a swatch of the color currently resolved for its core setting, and the dialog
 * lists choices through a custom adapter. The core id is found in two steps: the preference key is
 * turned into its R.string field id by reflection, cached in RES_ARRAY, and that id is then looked
 * up in RESOURCES.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.views.SwatchView;

import com.google.common.collect.Maps;

import core.otFoundation.application.android.ConsoleLogger;

import java.lang.reflect.Field;
import java.util.HashMap;

import unnamed.HighlightColor;
import unnamed.SettingsManager;

public class ColorListPreference extends ListPreference {
    private static final String TAG = "ColorListPreference";

    /**
     * Only successful lookups are cached, so a failing name is looked up by reflection again on
     * every call.
     */
    private static final HashMap<String, Integer> RES_ARRAY = Maps.newHashMap();
    /**
     * Holds the same pairs as ColorFragment.RESOURCES; a key missing here gives core id 0.
     */
    static final SparseIntArray RESOURCES = new android.util.SparseIntArray() {
        {
            put(R.string.text_color_main, 401);
            put(R.string.text_color_background_main, 402);
            put(R.string.text_color_jesus_main, 409);
            put(R.string.text_color_strongs_main, 408);
            put(R.string.text_color_verse_main, 403);
            put(R.string.text_color_footnote_main, 404);
            put(R.string.text_color_hyperlink_main, 421);

            put(R.string.text_color_split, 411);
            put(R.string.text_color_background_split, 410);
            put(R.string.text_color_jesus_split, 412);
            put(R.string.text_color_strongs_split, 413);
            put(R.string.text_color_verse_split, 414);
            put(R.string.text_color_footnote_split, 415);
            put(R.string.text_color_hyperlink_split, 422);

            put(R.string.text_color_popup, 407);
            put(R.string.text_color_jesus_popup, 416);
            put(R.string.text_color_strongs_popup, 417);
            put(R.string.text_color_verse_popup, 418);
            put(R.string.text_color_footnote_popup, 419);
            put(R.string.text_color_hyperlink_popup, 423);
        }
    };

    /**
     * Gets ID of supplied resources string.
     *
     * @return id or -1 if not found or exception.
     */
    public static int getIdForResource(String str) {
        int retval = -1;
        try {
            final Integer text = RES_ARRAY.get(str);
            if (text == null) {
                // The preference key must be the exact name of an R.string field; for example, key
                // "text_color_main" resolves to R.string.text_color_main.
                Field field = R.string.class.getField(str);
                // The field is static, so no instance is passed.
                retval = field.getInt(null);
                RES_ARRAY.put(str, retval);
            } else {
                retval = text;
            }
        } catch (Exception e) {
            ConsoleLogger.loge(TAG, "Failure to get drawable id.", e);
        }
        return retval;
    }

    //region -- Constructors --
    public ColorListPreference(Context context) {
        // Unlike the attribute constructor, this one leaves the entries and entry values unset.
        super(context, null);
    }

    public ColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String[] mValues = context.getResources().getStringArray(R.array.color_array);
        setEntries(mValues);
        setEntryValues(mValues);

        setKey(getKey());
    }
    //endregion _Constructors_

    @Override
    public View onCreateView(ViewGroup parent) {
        // Set before super.onCreateView so the base class inflates the custom row containing the
        // swatch.
        setLayoutResource(R.layout.color_setting_item);

        View layout = super.onCreateView(parent);
        SwatchView swatch = layout.findViewById(R.id.swatch);
        BaseTextView title = layout.findViewById(androidx.media.R.id.title);
        title.setText(getTitle());

        // If getIdForResource returns -1 or an unmapped id, SparseIntArray.get returns 0, and 0 is
        // passed on as the setting.
        int color = RESOURCES.get(getIdForResource(getKey()));

        int setting = color;
        // No default color is passed, so the swatch uses whatever resolveColor returns for the
        // setting id alone.
        HighlightColor resolvedColor = SettingsManager.getInstance().resolveColor(null, setting);
        swatch.SetOTColor(resolvedColor);
        return layout;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The adapter receives the key, the current value, the localized "Default" label and the
        // core setting id for this row.
        ColorListPreferenceArrayAdapter adapter =
                new ColorListPreferenceArrayAdapter(
                        getContext(),
                        R.layout.color_list_item,
                        getKey(),
                        getValue(),
                        getContext().getResources().getString(com.melvovio.core.R.string.setting_default),
                        RESOURCES.get(getIdForResource(getKey())));

        // The preference itself handles item clicks, and super then applies ListPreference's own
        // builder setup.
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}
