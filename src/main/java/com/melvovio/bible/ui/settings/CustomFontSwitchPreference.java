/*
 * A SwitchPreference whose row uses the bundled Source Sans Pro Regular font; each constructor
 * forwards to SwitchPreference, and the one-argument form goes through the two-argument one with
 * null attributes.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontSwitchPreference  extends SwitchPreference {
	public CustomFontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomFontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomFontSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontSwitchPreference(Context context) {
		this(context, null);
	}

	/**
	 * super creates the row with its switch first; only then is the typeface loaded from assets
	 * and the whole finished tree passed to FontSetterUtil.
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		FontSetterUtil.changeFontFaceRecursively(view, typeface);
		return view;
	}
}
