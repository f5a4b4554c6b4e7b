/*
 * Confirmation dialog preference for resetting color settings. When the dialog closes it logs
 * whether the user confirmed. Only on confirmation does it tell the settings manager that colors
 * changed and post a sticky ResetPrefsEvent. Its row view is restyled with the Source Sans Pro
 * typeface.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.ResetPrefsEvent;
import quabevio.melvovio.util.FontSetterUtil;

import core.otFoundation.analytics.AnalyticsParam;

import org.greenrobot.eventbus.EventBus;

import unnamed.SettingsManager;

public class ResetColorsPreference extends DialogPreference {
    public ResetColorsPreference(Context context) {
        this(context, null);
    }

    public ResetColorsPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ResetColorsPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The typeface is pushed down through every view under the row that the superclass built,
        // so this has to run after super.onCreateView.
        FontSetterUtil.changeFontFaceRecursively(view, FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Logged for both outcomes; confirmed carries the dialog result.
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "reset_colors",
                new AnalyticsParam("confirmed", positiveResult));
        if (positiveResult) {
            SettingsManager.getInstance().notifyColorSettingsChanged();
            // Sticky, so a subscriber that registers after this post still receives the latest
            // event.
            EventBus.getDefault().postSticky(new ResetPrefsEvent());
        }
    }
}
