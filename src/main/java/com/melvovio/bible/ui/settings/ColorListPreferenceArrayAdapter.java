/*
 * Builds a 50-row color picker list for a settings screen from three static parallel arrays
 * indexed by row: names, stored values and HighlightColor objects. The static initializer fills
 * rows 1 to 49 from the palette once per class load. Each constructor then rewrites row 0 with its
 * own label and, when the current reading mode maps its setting id to a color, that color. getView
 * reads the arrays by position and checks the row whose hex color equals the selected color
 * string. Because the arrays are static, all adapters share them, so row 0 shows what the latest
 * constructor wrote.
 */
package com.melvovio.bible.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import quabevio.melvovio.util.ColorUtils;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.views.SwatchView;

import com.melvovio.core.R;

import unnamed.ColorPalette;
import unnamed.HighlightColor;
import unnamed.MutableText;
import unnamed.StringResources;

public class ColorListPreferenceArrayAdapter extends ArrayAdapter<CharSequence> {

	/**
	 * Row names: row 0 is the default label and rows 1 to 49 are localized palette names; all
	 * three arrays have length 50 and must stay aligned by index.
	 */
	public static final String[]          sColorNames  = new String[50];
	/**
	 * Rows 1 to 49 hold the palette index as text ("0" to "48"), while row 0 gets "49", one past
	 * the highest palette value, so it never matches a palette row.
	 */
	public static final String[]          sColorValues = new String[50];
	/**
	 * Drawn as each row's swatch and compared as hex to choose the checked row; row 0 is null
	 * until an adapter finds a reading-mode color, and keeps the last one found after that.
	 */
	public static final HighlightColor[]  sOtColors    = new HighlightColor[50];

	static {
		// Runs once at class load, before any constructor, so rows 1 to 49 are filled before the
		// first adapter hands sColorNames to ArrayAdapter.
		init(sColorNames, sColorValues, sOtColors);
	}

	/**
	 * Hex string of the current selection; getView checks a row only on an exact match with
	 * rgbToHex output, so it must use that same format.
	 */
	private String color;
	private String defaultLabel;
	private String key;
	private int coreSettingId;

	public ColorListPreferenceArrayAdapter(Context context, int layout, String key, String color, String defaultLabel, int coreSettingId) {
		// The adapter gets the shared array, so it always has 50 rows; getView reads the static
		// arrays by position rather than the adapter's item.
		super(context, layout, sColorNames);
		this.key = key;
		this.color = color;
		this.defaultLabel = defaultLabel;
		this.coreSettingId = coreSettingId;
		addDefaultColor();
	}

	/**
	 * Writes defaultLabel into slot 0 as the default row's name. The color and value of slot 0
	 * are filled only when the current reading mode maps coreSettingId to a color.
	 */
	private void addDefaultColor(){
		sColorNames[0] = defaultLabel;
		// Gets the reading mode from the singleton, takes that mode's map, looks up coreSettingId
		// and converts the result to hex; a null result leaves row 0's color and value as they
		// were.
		String currentHexColor = ColorUtils.rgbToHex(ReadingModeUtils.Companion.getInstance().getMapForReadingMode(ReadingModeUtils.Companion.getInstance().getReadingMode().getValue()).get(coreSettingId));
		if (currentHexColor != null) {
			// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException otherwise; "#FF8000" yields red 255, green 128, blue 0 and
			// alpha 255.
			int colorInt = Color.parseColor(currentHexColor);
			HighlightColor highlightColor = new HighlightColor(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt), Color.alpha(colorInt));
			sOtColors[0] = highlightColor;
			sColorValues[0] = String.valueOf(49);
			sColorNames[0] = defaultLabel;
		}
	}

	private static void init(String[] colorNames, String[] colorValues, HighlightColor[] otColors) {
		final ColorPalette palette = new ColorPalette();

		// Slot 0 is reserved for the default color; palette colors start at 1
		for (int colorId = 0; colorId < 49; colorId++) {
			// palette.palette must hold at least 49 entries; loop index i fills row i + 1, so
			// index 0 fills row 1 and index 48 fills row 49.
			final HighlightColor color = palette.palette[colorId];

			int newColorId = colorId + 1;
			otColors[newColorId] = color;
			// A name is given only when missing, and on the palette's own object, which is the
			// same one stored in otColors; negative ids and ids outside 1 to 49 get no name.
			if (null == color.userName) {
				if (0 <= color.colorId) {

					// The string key comes from colorId, not the loop index: an entry at palette
					// index 0 with colorId 13 is named from "color_orange".
					if (1 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_midnight"));
					} else if (2 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_white"));
					} else if (3 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_red"));
					} else if (4 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_dark_red"));
					} else if (5 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_green"));
					} else if (6 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_brown"));
					} else if (7 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_purple"));
					} else if (8 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_dark_green"));
					} else if (9 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_light_green"));
					} else if (10 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_medium_green"));
					} else if (11 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_medium_gray"));
					} else if (12 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_dark_gray"));
					} else if (13 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_orange"));
					} else if (14 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_blue"));
					} else if (15 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_light_blue"));
					} else if (16 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_apple_blue"));
					} else if (17 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_light_gray"));
					} else if (18 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_magenta"));
					} else if (19 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_royal_blue"));
					} else if (20 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_sky_blue"));
					} else if (21 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_teal"));
					} else if (22 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_turquoise"));
					} else if (23 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_olive"));
					} else if (24 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_wheat"));
					} else if (25 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_sandy_brown"));
					} else if (26 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_yellow"));
					} else if (27 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_gold"));
					} else if (28 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_light_tan"));
					} else if (29 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_sepia"));
					} else if (30 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_beige"));
					} else if (31 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_azure"));
					} else if (32 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_antiquewhite"));
					} else if (33 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_ivory"));
					} else if (34 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_mistyrose"));
					} else if (35 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_chartreuse"));
					} else if (36 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_burlywood"));
					} else if (37 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_goldenrod"));
					} else if (38 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_khaki"));
					} else if (39 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_peachpuff"));
					} else if (40 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_navajowhite"));
					} else if (41 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_powderblue"));
					} else if (42 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_saddlebrown"));
					} else if (43 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_firebrick"));
					} else if (44 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_bright_pink"));
					} else if (45 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_salmon_pink"));
					} else if (46 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_navy"));
					} else if (47 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_lightslategray"));
					} else if (48 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_chocolate"));
					} else if (49 == color.colorId) {
						color.userName = new MutableText(StringResources.localizer.getStringResource("color_tan"));
					}
				}
			}

			// userName is read with no null check, so each palette entry must leave the chain
			// above with a name, either preset or assigned there.
			colorNames[newColorId] = color.userName.buffer.toString();
			// The value is the loop index, not color.colorId, so values run "0" to "48" in palette
			// order.
			colorValues[newColorId] = String.valueOf(colorId);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The context must be an Activity because its layout inflater is used; any other
			// Context throws ClassCastException here.
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(quabevio.melvovio.R.layout.color_list_item, parent, false);
		}

		SwatchView swatchView = (SwatchView) convertView.findViewById(quabevio.melvovio.R.id.swatch);
		CheckedTextView nameView = (CheckedTextView) convertView.findViewById(quabevio.melvovio.R.id.color_list_check);
		// Swatch, text and check state are all set on every call, so a recycled row keeps nothing
		// from its previous position.
		swatchView.SetOTColor(sOtColors[position]);
		nameView.setText(sColorNames[position]);

		String colorHex = ColorUtils.rgbToHex(sOtColors[position]);
		// A null hex leaves the row unchecked; otherwise the test is an exact, case-sensitive
		// string match.
		nameView.setChecked(colorHex != null && colorHex.equals(color));

		return convertView;
	}

}
