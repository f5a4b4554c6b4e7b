/*
 * A dialog preference that shows an exit layout with its own OK and Cancel buttons in place of the
 * dialog's built-in ones. OK dismisses the dialog and starts QuabeVioMainActivity with a boolean
 * extra set to true under the key read from XML; Cancel only dismisses. The framework calls
 * onCreateDialogView before onBindDialogView, which lets the bind step use the buttons found at
 * creation.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;

public class ExitPreference extends DialogPreference {

	private Button mOkButton;
	private Button mCancelButton;
	private String mBundleExtra;
	LinearLayout root;


	public ExitPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ExitPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads restartBundleExtra, so an instance made with the
		// three-argument constructor keeps mBundleExtra null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RestartPreference, 0, 0);
		mBundleExtra = a.getString(R.styleable.RestartPreference_restartBundleExtra);
		a.recycle();
	}

	public ExitPreference(Context context) {
		this(context, null);
	}

	private void dismissDialog(View view) {
		getDialog().dismiss();
	}

	private void dismissAndRestart(View view) {
		getDialog().dismiss();
		Intent restart = new Intent(getContext(), QuabeVioMainActivity.class);
		// CLEAR_TOP finishes any activities above an existing QuabeVioMainActivity in the task
		// before the intent reaches it.
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra(mBundleExtra, true);
		getContext().startActivity(restart);
	}

	@Override
	public void onBindDialogView(View view) {
		mOkButton.setOnClickListener(v -> dismissAndRestart(v));
		mCancelButton.setOnClickListener(v -> dismissDialog(v));
		super.onBindDialogView(view);
	}

	@Override
	public View onCreateDialogView() {

		LayoutInflater inflater = ActivityManager.Instance().GetAsQuabeVioMainActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.preference_exit, null);
		mOkButton = (Button) view.findViewById(R.id.btn_ok);
		mCancelButton = (Button) view.findViewById(R.id.btn_cancel);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Continues only when the dialog reports its positive button; the restart below sends the
		// same intent as dismissAndRestart.
		if (positiveResult == false) {
			return;
		}

		Intent restart = new Intent(getContext(), QuabeVioMainActivity.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra(mBundleExtra, true);
		getContext().startActivity(restart);
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setTitle("Exit");
		// Null texts remove the dialog's built-in buttons, so only the layout's btn_ok and
		// btn_cancel appear.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}
}
