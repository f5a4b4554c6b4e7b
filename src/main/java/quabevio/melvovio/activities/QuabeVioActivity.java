/*
 * Entry activity that guards the database before showing the main screen. On resume, while no main
 * activity has registered, it either starts database optimization or initializes core data and
 * brings QuabeVioMainActivity forward with the launch extras; if the database file cannot be
 * opened, it shows a storage error dialog instead. Through KeyBoardEventBus it learns the main
 * activity, restarts the app on request and hears when optimization ends. dbOptimizationInProgress
 * is shared by onResume, onNewIntent and that event, so neither navigation nor the error dialog
 * happens while optimization runs. A root-layout listener posts the visible frame on each layout.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.databaseOptimization.DatabaseOptimizationActivity;
import quabevio.melvovio.databaseOptimization.events.DatabaseOptimizationFinished;
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum;
import quabevio.melvovio.databaseOptimization.repo.DatabaseOptimizationRepo;
import quabevio.melvovio.fragments.StorageErrorDialogFragment;
import quabevio.melvovio.receivers.RestartReceiver;
import quabevio.melvovio.util.keyboard.ScreenState;
import quabevio.melvovio.util.keyboard.events.ActivityCreatedEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;
import quabevio.melvovio.util.keyboard.events.KillAndRestartEvent;

import org.greenrobot.eventbus.Subscribe;

public class QuabeVioActivity extends Activity {

    /**
     * Tallest visible frame seen so far. It only grows and is posted alongside each current frame.
     */
    Rect max = null;
    private boolean dbOptimizationInProgress = false;

    private Activity mainActivity;

    /**
     * Points at the latest created instance and is not cleared in onDestroy.
     */
    public static QuabeVioActivity whoami;

    @Subscribe
    public void onEvent(ActivityCreatedEvent event) {
        // A non-null main activity stops onResume from launching or optimizing again.
        mainActivity = event.getActivity();
    }

    @Subscribe
    public void onEvent(final KillAndRestartEvent event) {
        final Bundle extras = event.getExtras();
        // Schedules a broadcast to RestartReceiver 100 ms from now, carrying the event's extras;
        // RTC_WAKEUP with setAndAllowWhileIdle lets it fire while the device is idle.
        // FLAG_CANCEL_CURRENT replaces an earlier pending restart under request code 0. After
        // that, both the main activity and this one finish.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, RestartReceiver.class);
        i.putExtras(extras);
        PendingIntent piRestart = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, piRestart);
        if (null != mainActivity) {
            mainActivity.finish();
        }
        finish();
    }

    @Subscribe
    public void onEvent(final DatabaseOptimizationFinished event) {
        // SKIP only clears the flag, so the next onResume proceeds normally. COMPLETE clears it
        // and restarts with empty extras, and any other state leaves optimization marked as
        // running.
        if(event.getState() == DatabaseOptimizationFinishedActionsEnum.SKIP) {
            dbOptimizationInProgress = false;
        } else if(event.getState() == DatabaseOptimizationFinishedActionsEnum.COMPLETE) {
            dbOptimizationInProgress = false;
            onEvent(new KillAndRestartEvent(new Bundle()));
        }
    }

    private Rect getVisibleDisplayFrame() {
        Rect visibleFrame = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        return new Rect(visibleFrame.left, visibleFrame.top, visibleFrame.right, visibleFrame.bottom);
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        whoami = this;
        // The launch extras are kept so that onResume can forward them; each non-null extra is
        // logged for debugging.
        bundle = getIntent() == null ? null : getIntent().getExtras();
        if (bundle != null) {

            for (final String key : bundle.keySet()) {
                final Object blob = bundle.get(key);
                if (blob != null) {
                    Log.d("------->>", key+" "+blob.toString() + " (" + blob.getClass().getName() + ")");
                }
            }
        }

        super.onCreate(savedInstanceState);

        View rootView = LayoutInflater.from(this).inflate(R.layout.keyboard, null);
        setContentView(rootView);


        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    ScreenState.getInstance().layoutChange(r);
                    Rect currentScreen = getVisibleDisplayFrame();
                    // Example: a first layout 2200 px tall sets max; if a later frame is 1300 px,
                    // max stays 2200 and both frames are posted.
                    if (null == max || currentScreen.height() > max.height()) {
                        max = new Rect(currentScreen);
                    }
                    KeyBoardStateChangeEvent event = new KeyBoardStateChangeEvent(currentScreen, max);
                    KeyBoardEventBus.getDefault().post(event);
                });


        // Registered here and unregistered in onDestroy, so events reach this instance only while
        // it exists.
        KeyBoardEventBus.getDefault().register(this);

        // Tell the system that we want to use the volume control buttons to adjust the volume of the media being presented
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyBoardEventBus.getDefault().unregister(this);

        mainActivity = null;
    }


    /**
     * True when the package name contains "beta"; any exception gives false.
     */
    public boolean beta()
    {
        boolean result = true;
        try {
            String packageName = getPackageName();
            result = packageName.contains("beta");
        }
        catch(Exception e)
        {
            result = false;
        }
        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        if (intent != null) {
            // Same launch as onResume, but with this intent's extras and setFlags, which replaces
            // any earlier flags. It skips the optimization and main-activity checks.
            if (QuabeVioApplication.canOpenDbFile && !dbOptimizationInProgress) {

                QuabeVioApplication.getInstance().initializeCoreDataOnFirstLaunchIfNeeded();

                Intent activityIntent = new Intent(QuabeVioActivity.this, QuabeVioMainActivity.class);
                activityIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                if (intent.getExtras() != null) {
                    activityIntent.putExtras(intent.getExtras());
                }
                startActivity(activityIntent);
                overridePendingTransition(0, 0);
            } else if (!dbOptimizationInProgress) {
                showDbFileDialog();
            }
        }
    }

    private void showDbFileDialog() {

        StorageErrorDialogFragment frag = StorageErrorDialogFragment.Companion.newInstance( new Bundle());
        frag.show(getFragmentManager(), "StorageErrorDialogFragment");

    }

    /**
     * Extras of the launching intent, set in onCreate and reused on every resume.
     */
    private Bundle bundle;
    @Override
    public void onResume() {

        super.onResume();

        // Forces fullscreen again on every resume.
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        if(mainActivity == null) {

            // Starts optimization at most once while the flag is set. Setting it first also makes
            // the checks below skip the launch and the dialog in this same call.
            if(!dbOptimizationInProgress && DatabaseOptimizationRepo.INSTANCE.needsOptimization(this)) {
                dbOptimizationInProgress = true;
                Intent intent = new Intent(QuabeVioActivity.this, DatabaseOptimizationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }

            // Forwards the extras captured in onCreate, not those of any later intent.
            if (QuabeVioApplication.canOpenDbFile && !dbOptimizationInProgress) {

                QuabeVioApplication.getInstance().initializeCoreDataOnFirstLaunchIfNeeded();

                Intent activityIntent = new Intent(QuabeVioActivity.this, QuabeVioMainActivity.class);
                activityIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                if (null != bundle) {
                    activityIntent.putExtras(bundle);
                }
                startActivity(activityIntent);
                overridePendingTransition(0, 0);
            } else {
                // While optimization runs, nothing is shown; the finished event later clears the
                // flag or restarts the app.
                if(!dbOptimizationInProgress) {
                    showDbFileDialog();
                }
            }
        }
    }

}
