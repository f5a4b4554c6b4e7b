/*
 * A ListPreference that shows its row in the bundled Source Sans Pro Regular font; its
 * constructors only forward to ListPreference, the one-argument form going through the
 * two-argument one with null attributes.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontListPreference extends ListPreference{

	public CustomFontListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomFontListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomFontListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontListPreference(Context context) {
		this(context, null);
	}

	/**
	 * Applies the font after super has created the row, so FontSetterUtil receives the complete
	 * view tree; the asset path is relative to the assets root.
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		FontSetterUtil.changeFontFaceRecursively(view, typeface);
		return view;
	}
}
