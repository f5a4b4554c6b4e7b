/*
 * Shows an alert dialog with a color picker and a saturation/value bar, starting from a given
 * color, and reports the chosen color through a Callback when the positive button is pressed.
 * newInstance puts the starting color in the fragment arguments and the callback in a field.
 * onCreateDialog builds the picker and keeps it in mPicker, and onClick later reads it, so onClick
 * relies on onCreateDialog having run first.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import org.jetbrains.annotations.NotNull;

public class ColorChooserDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String COLOR = "color";

    public interface Callback {

        void onColorPicked(int color);
    }

    /**
     * Held only in memory, not in the arguments, so a fragment the system recreates has no
     * callback and onClick just dismisses.
     */
    private Callback mCallback;
    private ColorPicker mPicker;

    public static ColorChooserDialogFragment newInstance(Callback callback, int color) {
        ColorChooserDialogFragment dialog = new ColorChooserDialogFragment();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        args.putInt(COLOR, color);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Reads the picker's current color and passes it on when a callback is set; the dialog is
        // dismissed only after the callback returns.
        if (mCallback != null) {
            mCallback.onColorPicked(mPicker.getColor());
        }
        dismiss();
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.fragment_color_chooser_dialog, null);
        mPicker = contentView.findViewById(R.id.picker);
        SVBar entryFrame = contentView.findViewById(R.id.svbar);
        mPicker.addSVBar(entryFrame);
        if (getArguments() != null) {
            // Yellow is used only when the key is missing, and newInstance always sets it. Both
            // the old center color and the current color are set to the starting color.
            int color = getArguments().getInt(COLOR, Color.YELLOW);
            mPicker.setOldCenterColor(color);
            mPicker.setColor(color);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pick_color)
                .setView(contentView)
                .setPositiveButton(R.string.about_ok, this)
                .create();
    }


    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

}
