/*
 * Shows a settings dialog that offers to move app data between internal memory and an external
 * sdcard, and on confirmation records the move and relaunches the main activity.
 * onCreateDialogView inflates the layout, picks the message from the current storage state and
 * styles the two buttons. onBindDialogView then wires those buttons, so it relies on the button
 * fields already being set. The OK path can store a custom sdcard path, calls setupMoveState, and
 * starts QuabeVioMainActivity with FLAG_ACTIVITY_CLEAR_TOP and a true boolean extra whose name
 * comes from the XML attribute.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FontSetterUtil;

import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import unnamed.CompositeKeyUpdater;
import unnamed.StorageLocationClickListener;

public class StorageLocationPreference extends DialogPreference {

    private String mBundleExtra;
    LinearLayout root;
    /**
     * Optional path input; on OK its text is read only when the field is non-null and visible.
     */
    private EditText mEditText;
    private Button mOkButton;
    private Button mCancelButton;

    public StorageLocationPreference(Context context) {
        this(context, null);
    }

    public StorageLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RestartPreference, 0, 0);
        // The restartBundleExtra attribute names the boolean extra put on the relaunch intent; it
        // is null when no attrs are given.
        mBundleExtra = typedArray.getString(R.styleable.RestartPreference_restartBundleExtra);
        typedArray.recycle();
    }

    public StorageLocationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Static entry points that forward to the private handlers, so the click listeners built in
     * onBindDialogView can reach them.
     */
    public static void onOkButtonClicked(StorageLocationPreference preference, View view) {
        preference.handleOkClick(view);
    }

    public static void onCancelButtonClicked(StorageLocationPreference preference, View view) {
        preference.handleCancelClick(view);
    }

    /**
     * Dismisses first, then stops when no external storage exists, so on a device without an
     * sdcard OK only closes the dialog.
     */
    private void handleOkClick(View view) {

        getDialog().dismiss();
        if (FileSystemUtil.getInstance().hasExternal()) {
            Intent i = new Intent(getContext(), QuabeVioMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(mBundleExtra, true);

            // The custom path and the move state are both set before startActivity, so they are in
            // place when the relaunched main activity runs.
            if (mEditText != null && mEditText.getVisibility() == View.VISIBLE) {
                String text = mEditText.getText().toString();
                setPath(text);
            }
            storageStates.Instance().setupMoveState();
            getContext().startActivity(i);
        }

    }

    private void handleCancelClick(View view) {
        getDialog().dismiss();
    }

    /**
     * Appends a slash to the typed path when it is missing, then passes it to concat with the
     * app-specific suffix. For example "/mnt/sd" becomes "/mnt/sd/", followed by "Android/data/",
     * the package name and "/files/". The result is saved under custom_path with apply, which
     * writes asynchronously.
     */
    private void setPath(String text) {
        String relativePath = "Android/data/";
        String packageName = QuabeVioApplication.getInstance().getPackageName();
        String rawPath = CompositeKeyUpdater.concat(!text.endsWith("/") ? text.concat("/") : text, relativePath, packageName, "/files/");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance()).edit();
        editor.putString("custom_path", rawPath);
        editor.apply();
    }

    @Override
    public void onBindDialogView(View view) {
        // The buttons are assigned in onCreateDialogView, which the dialog preference calls before
        // this method; without that order these fields would still be null here.
        mOkButton.setOnClickListener(new StorageLocationClickListener(this, 0));
        mCancelButton.setOnClickListener(new StorageLocationClickListener(this, 1));
        super.onBindDialogView(view);
    }

    @Override
    public View onCreateDialogView() {

        // Inflates with the main activity's layout inflater rather than one from this preference's
        // own context.
        LayoutInflater inflater = ActivityManager.Instance().GetAsQuabeVioMainActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.preference_storage, null);

        TextView txtMessage = (TextView) root.findViewById(R.id.txt_dialog_message);

        mOkButton = (Button) root.findViewById(R.id.btn_ok);
        mCancelButton = (Button) root.findViewById(R.id.btn_cancel);

        // The default message covers external-to-internal and flips when storage is not external.
        // The no-sdcard check below overrides both messages and hides OK, leaving only Cancel.
        String message = "Move data from external sdcard to internal memory?";
        if (!storageStates.Instance().isExternal())
            message = "Move data from internal memory to external sdcard?";

        if (!FileSystemUtil.getInstance().hasExternal()) {
            mOkButton.setVisibility(View.GONE);
            message = "Your device has no external sdcard!";
        }

        txtMessage.setText(message);

        Typeface fontUsed = FontCache.getTypeface(getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        txtMessage.setTypeface(fontUsed);
        mOkButton.setTypeface(fontUsed);
        mCancelButton.setTypeface(fontUsed);

        // One TypedValue is reused. The first resolve supplies a background resource id, and the
        // second overwrites it so its data is used as the text color, so the order of these reads
        // matters.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.otNineLibraryStoreButton, tv, true);

        mOkButton.setBackgroundResource(tv.resourceId);
        mCancelButton.setBackgroundResource(tv.resourceId);

        getContext().getTheme().resolveAttribute(R.attr.otBlackOrWhiteBackground, tv, true);

        mOkButton.setTextColor(tv.data);
        mCancelButton.setTextColor(tv.data);
        return root;
    }


    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // Applies the same font to every view in the preference's list row, not just the dialog.
        Typeface fontUsed = FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        FontSetterUtil.changeFontFaceRecursively(view, fontUsed);

        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Relaunches the main activity with the same flag and extra as the OK button, but without
        // saving a path or setting the move state.
        if (positiveResult) {
            Intent i = new Intent(getContext(), QuabeVioMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(mBundleExtra, true);
            getContext().startActivity(i);
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Clearing the builder's default buttons leaves only the layout's own OK and Cancel
        // buttons in the dialog.
        builder.setTitle("Storage Location");
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }


}
