package quabevio.melvovio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;

import unnamed.LibraryProduct;
import unnamed.ParamRunnable;
import unnamed.SettingsManager;
import unnamed.ShapePathAndStringHelpers;

/**
 * Dialog telling the user that a book only supports vertical scrolling.
 */

public class ForceVertDialog extends Dialog implements android.view.View.OnClickListener
{
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());

	public Activity activity;
	public LibraryProduct doc;
    public Button     mYesButton;
    public Button     mDontShowAgainButton;
    public TextView   mTextView;

    /**
     * isShowingDialog, guarded by dialogMutex, keeps a second SHOW from queuing while one is
     * pending. It must be cleared on every path: when the dialog is skipped, on click, or on cancel.
     */
    private static final Object dialogMutex = new Object();
	private static boolean isShowingDialog = false;
    /**
     * Static, so the most recent showIfEnabled message is the one every dialog shows in onCreate.
     */
    private static String msg;

    public ForceVertDialog(Activity a, LibraryProduct r)
    {
        super(a);
        this.activity = a;
        this.doc = r;
    }

	public static void SHOW(Activity a, LibraryProduct record)
	{
        synchronized(dialogMutex)
        {
            if(isShowingDialog)
            {
                return;
            }
            else
            {
                isShowingDialog = true;
            }
        }

        // The runnable is expected to reach showIfEnabled, which either shows the dialog or clears
        // the flag.
        a.runOnUiThread(new ParamRunnable(a, 8, record, record));
	}

	public static void showIfEnabled(Activity a, LibraryProduct product, LibraryProduct record)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a /* Activity context */);

        boolean feature = SettingsManager.getInstance().readBool(145, false);

		// The preference key holds the product's object id, so "don't show again" applies per
		// book, and the setting 145 must be on as well.
		if( prefs.getBoolean("show_force_vert_dialog" + product.GetObjectId(), true) &&
            feature)
        {
            msg = ShapePathAndStringHelpers.concatTwoStrings(record.getStringAtColumnNamed("title").value, " only supports vertical scrolling!");
            new ForceVertDialog(a, product).show();
        }
        else
        {
            // nothing is shown, so later calls may show the dialog again
            synchronized(dialogMutex)
            {
                isShowingDialog = false;
            }
        }
	}

	@Override
	public void onClick(View v)
    {
		switch (v.getId())
        {
		    case R.id.btn_ok:
                dismiss();
                break;

		    case R.id.btn_dont_show_again:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_force_vert_dialog" + doc.GetObjectId(), false);
                editor.apply();
                dismiss();
                break;
		}
        // Dismiss runs for any click; a second dismiss of a dismissed dialog has no effect.
        dismiss();
        synchronized(dialogMutex)
        {
            isShowingDialog = false;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.force_vert_dialog);
        mYesButton = (Button) findViewById(R.id.btn_ok);
        mDontShowAgainButton = (Button) findViewById(R.id.btn_dont_show_again);
        mTextView = (TextView) findViewById(R.id.txt_dialog_message);
        mYesButton.setOnClickListener(this);
        mDontShowAgainButton.setOnClickListener(this);
        mTextView.setText(msg);
        // Back and a touch outside close the dialog without a click, so the flag is cleared there too.
        setOnCancelListener(dialog -> {
            synchronized(dialogMutex)
            {
                isShowingDialog = false;
            }
        });
	}
}
