/*
 * Shows a progress dialog that the user cannot cancel, starts a full resync when it starts, and
 * follows that sync through bridge notifications. onStart sets the shared showing flag, builds a
 * fresh bridge, registers it for the three names in NOTIFICATIONS and then calls resyncAll; onStop
 * clears the flag and unregisters the names. Each notification is handled on the owner activity's
 * UI thread: a percent-done value switches the bar to determinate progress, and the finished
 * notification dismisses the dialog. The back key cancels all syncs and closes the dialog.
 */
package quabevio.melvovio.activities.annotations;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import quabevio.melvovio.R;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ComparableObject;
import unnamed.IntValue;
import unnamed.SyncManager;

public class SyncDialog extends ProgressDialog {
    /**
     * Static, so it is shared by every instance; the latest onStart or onStop call sets what
     * isDialogShowing reports.
     */
    private static AtomicBoolean sDialogIsShowing = new AtomicBoolean(false);
    private OTBridgeObject mBridgeObject;
    private final Handler mHandler = new Handler();
    private static final String[] NOTIFICATIONS = {
            "SyncManagerStartedNewSync",
            "SyncManagerPercentDone",
            "SyncManagerFinishedSync"
    };

    public SyncDialog(Context context) {
        super(context);
        setCancelable(false);
        setProgressStyle(STYLE_HORIZONTAL);
        // The bar stays indeterminate until the first percent-done notification carries a value.
        setIndeterminate(true);
        setTitle(getContext().getString(R.string.melvovio_sync));
    }

    private void initBridge() {
        mBridgeObject = new OTBridgeObject(new OTBridgeableObject() {
            @Override
            public void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {
                final String notificationName = notification;
                final ComparableObject object = data;
                // Without an owner activity there is no UI thread to post to, so the notification
                // is dropped.
                if (getOwnerActivity() == null)
                    return;

                getOwnerActivity().runOnUiThread(() -> {
                    if (notificationName.compareTo("SyncManagerPercentDone") == 0) {
                        if (object != null) {
                            final int number = ((IntValue) object).number;
                            // The new value is posted to the dialog's handler, which is bound to
                            // the thread that constructed the dialog.
                            getHandler(SyncDialog.this).post(() -> {
                                setIndeterminate(false);
                                setProgressStyle(STYLE_HORIZONTAL);
                                setProgress(number);
                            });
                            return;
                        }
                        return;
                    } else if (notificationName.compareTo("SyncManagerFinishedSync") != 0) {
                        return;
                    }

                    dismiss();
                });
            }

            @Override
            public OTBridgeObject getCoreBridge() {
                return getBridgeObject(SyncDialog.this);
            }
        });
    }

    public static boolean isDialogShowing() {
        return sDialogIsShowing.get();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Since setCancelable(false) blocks the default cancel on back, back is handled here
        // instead: pending syncs are cancelled before the dismiss, and returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setTitle(getContext().getString(R.string.cancelling_sync));
            SyncManager.getInstance().cancelAllSyncs();
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onStart() {
        super.onStart();
        sDialogIsShowing.set(true);
        // A new bridge is built on every start, so onStop must unregister from this same object
        // before a later start replaces it.
        initBridge();
        for (String notification: NOTIFICATIONS) {
            mBridgeObject.RegisterForNotification(notification);
        }
        NotificationHandler.cancelNotifyManualSync();
        // Registration comes first so that notifications sent once the resync begins are not
        // missed.
        SyncManager.getInstance().resyncAll(true);
        setMessage(getContext().getString(R.string.syncing_dot_dot_dot));
    }

    @Override
    public void onStop() {
        sDialogIsShowing.set(false);
        for (String notification: NOTIFICATIONS) {
            mBridgeObject.UnregisterForNotification(notification);
        }
        super.onStop();
    }

    /**
     * The anonymous callback reaches the dialog's bridge and handler through these static
     * accessors.
     */
    public static OTBridgeObject getBridgeObject(SyncDialog dialog) {
        return dialog.mBridgeObject;
    }

    public static Handler getHandler(SyncDialog dialog) {
        return dialog.mHandler;
    }
}
