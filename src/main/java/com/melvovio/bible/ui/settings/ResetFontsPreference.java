/*
 * Confirmation dialog preference for resetting font settings. Closing the dialog always logs the
 * choice. A confirmed reset also notifies the settings manager that fonts changed and posts a
 * sticky ResetPrefsEvent. The row view gets the Source Sans Pro typeface.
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

public class ResetFontsPreference extends DialogPreference {
    public ResetFontsPreference(Context context) {
        this(context, null);
    }

    public ResetFontsPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ResetFontsPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Runs after super.onCreateView because the typeface is applied recursively to the views
        // the superclass inflated.
        FontSetterUtil.changeFontFaceRecursively(view, FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Sent on cancel as well as confirm, with confirmed set from positiveResult.
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "reset_fonts",
                new AnalyticsParam("confirmed", positiveResult));
        if (positiveResult) {
            SettingsManager.getInstance().notifyFontSettingsChanged();
            // Posted sticky so listeners registered later still see the reset.
            EventBus.getDefault().postSticky(new ResetPrefsEvent());
        }
    }
}
