/*
 * Builds a confirm/cancel alert dialog from string resource ids and forwards button presses to
 * optional listeners. The newInstance overloads chain, each adding to the one before it: first
 * title, message and confirm listener, then button labels, then a cancel listener. The buttons get
 * ConfirmDialogClickListener objects bound to this fragment. The static confirmClicked and
 * cancelClicked helpers route into the private handlers. The four ids survive recreation through
 * onSaveInstanceState, but the listeners do not.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;

import org.jetbrains.annotations.NotNull;

import unnamed.ConfirmDialogClickListener;

public class ConfirmDialog extends DialogFragment {
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private int mTitle;
    private int mMessageId;
    /**
     * Defaults to the platform OK and Cancel labels. Only the overloads that take positiveId and
     * negativeId replace them.
     */
    private int mPositiveId = android.R.string.ok;
    private int mNegativeId = android.R.string.cancel;

    /**
     * Plain fields outside the saved state, so after system recreation both are null and pressing
     * a button reaches no listener.
     */
    private ConfirmListener mListener;
    private CancelListener mCancelListener;

    public static ConfirmDialog newInstance(int title, int messageId, ConfirmListener listener) {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.mTitle = title;
        fragment.mMessageId = messageId;
        fragment.mListener = listener;

        return fragment;
    }

    public static ConfirmDialog newInstance(
            int title,
            int messageId,
            int positiveId,
            int negativeId,
            ConfirmListener listener) {
        ConfirmDialog dialog = newInstance(title, messageId, listener);
        dialog.mPositiveId = positiveId;
        dialog.mNegativeId = negativeId;
        return dialog;
    }

    public static ConfirmDialog newInstance(
            int title,
            int messageId,
            int positiveId,
            int negativeId,
            ConfirmListener listener,
            CancelListener cancelListener
    ) {
        ConfirmDialog dialog = newInstance(title, messageId, positiveId, negativeId, listener);
        dialog.mCancelListener = cancelListener;
        return dialog;
    }

    /**
     * Static entry points that let code holding the fragment run the private handlers. The
     * DialogInterface and index arguments are passed along but not used by the handlers.
     */
    public static void confirmClicked(ConfirmDialog fragment, DialogInterface dialogInterface, int i) {
        fragment.handleConfirm(dialogInterface, i);
    }

    public static void cancelClicked(ConfirmDialog fragment, DialogInterface dialogInterface, int i) {
        fragment.handleCancel(dialogInterface, i);
    }

    private void handleConfirm(DialogInterface dialogInterface, int i) {
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    private void handleCancel(DialogInterface dialogInterface, int i) {
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved ids win, and the current field values are used only for a
        // missing key. Without this, a rebuilt fragment would show title and message id 0.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getInt("title", mTitle);
            mMessageId = savedInstanceState.getInt("message", mMessageId);
            mPositiveId = savedInstanceState.getInt("positive", mPositiveId);
            mNegativeId = savedInstanceState.getInt("negative", mNegativeId);
        }
        // The positive button is bound with code 0 and the negative with code 1, both to this
        // fragment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessageId)
                .setCancelable(false)
                .setPositiveButton(mPositiveId, new ConfirmDialogClickListener(this, 0))
                .setNegativeButton(mNegativeId, new ConfirmDialogClickListener(this, 1))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putInt("title", mTitle);
        outState.putInt("message", mMessageId);
        outState.putInt("positive", mPositiveId);
        outState.putInt("negative", mNegativeId);
    }

}
