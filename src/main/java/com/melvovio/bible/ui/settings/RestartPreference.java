/*
 * Confirmation dialog preference. On confirm it starts QuabeVioActivity with one boolean extra set
 * to true; the extra's name comes from the restartBundleExtra XML attribute. Cancelling does
 * nothing beyond the superclass handling. Its row view uses the Source Sans Pro typeface.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.util.FontSetterUtil;

public class RestartPreference extends DialogPreference {
    /**
     * Name of the extra put on the restart intent. It stays null when the preference is built
     * through the three-argument constructor or when the attribute is absent.
     */
    private String mBundleExtra;

    public RestartPreference(Context context) {
        this(context, null);
    }

    public RestartPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RestartPreference, 0, 0);
        // mBundleExtra is null when the attribute is absent.
        mBundleExtra = a.getString(R.styleable.RestartPreference_restartBundleExtra);
        // The TypedArray is recycled once the single attribute has been read.
        a.recycle();
    }

    public RestartPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        FontSetterUtil.changeFontFaceRecursively(view, FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            Context context = getContext();
            // The boolean extra is the only data placed on the intent; the started activity reads
            // it under the configured name.
            Intent intent = new Intent(context, QuabeVioActivity.class);
            intent.putExtra(mBundleExtra, true);
            context.startActivity(intent);
        }
    }
}
