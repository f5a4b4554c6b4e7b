/*
 * A plain Preference whose row is drawn in the bundled Source Sans Pro Regular font; each
 * constructor forwards to Preference, and the one-argument form passes null attributes through the
 * two-argument one.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontPreference extends Preference {
	public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomFontPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontPreference(Context context) {
		this(context, null);
	}

	/**
	 * The font step needs the finished row, so super runs first and its whole view tree is then
	 * handed to FontSetterUtil with the typeface loaded from assets.
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		FontSetterUtil.changeFontFaceRecursively(view, typeface);
		return view;
	}
}
