/*
 * A dialog preference whose custom layout has its own OK and Cancel buttons. OK flags the content
 * cache to be cleared after a restart, dismisses the dialog and relaunches the main activity with
 * FLAG_ACTIVITY_CLEAR_TOP. The relaunch carries a true boolean extra whose key comes from the
 * restartBundleExtra XML attribute. The builder's own positive and negative buttons are removed,
 * so only the layout's buttons act. The preference row's text is switched to a bundled typeface.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.FontSetterUtil;

import com.melvovio.bible.util.storageStates;

public class ClearContentCachePreference extends DialogPreference {

    private String mBundleExtra;
    private Button mOkButton;
    private Button mCancelButton;

    /**
     * Sets neither the dialog layout nor mBundleExtra; only the two-argument constructor does
     * both.
     */
    public ClearContentCachePreference
            (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClearContentCachePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_clearcontentcache);

        // Reads the restartBundleExtra attribute as the intent extra key; the array must be
        // recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RestartPreference, 0, 0);
        mBundleExtra = a.getString(R.styleable.RestartPreference_restartBundleExtra);
        a.recycle();
    }

    public ClearContentCachePreference(Context context) {
        // Delegates with null attributes, so the styled-attribute read there finds no
        // restartBundleExtra value for mBundleExtra.
        this(context, (AttributeSet) null);
    }

    @Override
    public void onBindDialogView(View view) {
        mOkButton = view.findViewById(R.id.btn_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is only flagged here, for clearing at the next start, not cleared
                // immediately.
                storageStates.Instance().setClearCacheAfterReboot();
                getDialog().dismiss();
                final Intent intent = new Intent(getContext(), QuabeVioMainActivity.class);
                // CLEAR_TOP removes activities above an existing main activity instance, so that
                // instance comes to the front and receives the extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(mBundleExtra, true);
                getContext().startActivity(intent);
            }
        });

        mCancelButton = view.findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Called after the listeners are attached, so the base class binds its standard dialog
        // views as well.
        super.onBindDialogView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);
        // Applies the typeface to every text view in the row's inflated hierarchy, not just the
        // title.
        FontSetterUtil.changeFontFaceRecursively(view, FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Repeats the OK-button relaunch whenever the dialog reports a positive result.
        if (positiveResult) {
            final Intent intent = new Intent(getContext(), QuabeVioMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(mBundleExtra, true);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle("Clear Content Caches");
        // Clearing both builder buttons leaves btn_ok and btn_cancel in the custom layout as the
        // only controls.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }
}
