/*
 * A PreferenceCategory whose header is shown in the bundled Source Sans Pro Regular font; its
 * constructors forward to PreferenceCategory, the one-argument form reaching the two-argument one
 * with null attributes.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontPreferenceCategory extends PreferenceCategory{

	public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomFontPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontPreferenceCategory(Context context) {
		this(context, null);
	}

	/**
	 * Builds the header through super first, then loads the typeface from the assets path and
	 * passes the complete header view tree to FontSetterUtil.
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		FontSetterUtil.changeFontFaceRecursively(view, typeface);
		return view;
	}
}
