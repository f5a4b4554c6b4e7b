/*
 * Shows a modal dialog with one text field, a title and a message, and passes the typed text to a
 * caller-supplied listener when the positive button is pressed. The static factories write
 * straight into fields instead of into fragment arguments. onSaveInstanceState stores only the
 * title and body ids, and onCreateDialog reads them back. A fragment recreated from saved state
 * therefore has no listener or initial text. Any dismissal hides the soft keyboard opened for the
 * field.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import org.jetbrains.annotations.NotNull;

public class EditTextDialog extends DialogFragment {

	/**
	 * String resource id passed to setMessage; it is restored from saved state under the key
	 * "body".
	 */
	private int mBody;

	private ConfirmListener mListener;
	/**
	 * String resource id passed to setTitle; it is restored from saved state under the key
	 * "title".
	 */
	private int mTitle;

	private CharSequence mInitialValue;

	public interface ConfirmListener {
		void onConfirm(String text);
	}

    public static EditTextDialog newInstance(int title, int body, ConfirmListener listener) {
        EditTextDialog frag = new EditTextDialog();
        frag.mTitle = title;
        frag.mBody = body;
        frag.mListener = listener;

        return frag;
    }

    /**
     * Chains to the three-argument factory, then sets the text the field starts with.
     */
    public static EditTextDialog newInstance(int title, int body, CharSequence initialValue, ConfirmListener listener) {
        EditTextDialog dialog = newInstance(title, body, listener);
        dialog.mInitialValue = initialValue;

        return dialog;
    }

    /**
     * Runs from the dismiss listener, so the keyboard is hidden whichever way the dialog closes.
     */
    private static void hideKeyboardOnDismiss(EditText view, DialogInterface dialog) {
        UIUtils.hideSoftKeyboard(view);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a recreated fragment has a bundle; the current field values serve as defaults when
        // a key is missing.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getInt("title", mTitle);
            mBody = savedInstanceState.getInt("body", mBody);
        }

        final EditText view = new EditText(getActivity());
        view.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        view.setText(mInitialValue);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mBody)
                .setView(view)
                .setPositiveButton(R.string.about_ok, (dialog1, which) -> {
                    // Null after the system recreates the fragment, because the listener lives
                    // only in a field; confirming then does nothing.
                    if (mListener != null) {
                        mListener.onConfirm(view.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnDismissListener(dialogInterface -> hideKeyboardOnDismiss(view, dialogInterface));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog.
        outState.putInt("title", mTitle);
        outState.putInt("body", mBody);
    }


}
