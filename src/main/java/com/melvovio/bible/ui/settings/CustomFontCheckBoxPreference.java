/*
 * A CheckBoxPreference whose row is shown in the bundled Source Sans Pro Regular font; every
 * constructor passes straight to CheckBoxPreference, and the one-argument form goes through the
 * two-argument one with null attributes.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontCheckBoxPreference extends CheckBoxPreference{

	public CustomFontCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomFontCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomFontCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontCheckBoxPreference(Context context) {
		this(context, null);
	}

	/**
	 * The typeface is loaded from the app's assets by relative path and applied only after super
	 * has built the row, so the whole finished view tree reaches FontSetterUtil.
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		FontSetterUtil.changeFontFaceRecursively(view, typeface);
		return view;
	}
}
