/*
 * Hosts the app's main screen and drives its startup. onCreate builds the drawer layout with a
 * splash overlay, registers the activity on several event buses and a download receiver, and
 * tidies and pre-fetches verse-of-the-day images. The first onResume schedules
 * runStartupAndResume. Its StartupLogic either shows the storage copy screen or unbundles
 * resources. An UnBundleFinishedEvent then runs setup and InitTask, which scans the library or
 * opens the first-run screen. A finished FileScan leads to ReadyToRun and onInitComplete, which
 * remove the splash, replay the launch intent through onNewIntent and start background tasks.
 * onNewIntent routes deep links, push messages, reading plans, verse of the day and search to
 * their screens.
 */
package quabevio.melvovio.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NavigationRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.main.MainActivityCoreBridge;
import quabevio.melvovio.audio.dash.downloaders.service.DownloadServiceReceiver;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.readingplans.AudioReadingPlansUtil;
import quabevio.melvovio.audio.util.audiosleep.AudioSleepController;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.audioV2.services.MediaPlayerService;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.events.PromptUserToTurnOnAutomaticDownloadsEvent;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.firstRun.FirstRunActivity;
import quabevio.melvovio.fragments.audio.MainDailyReadingController;
import quabevio.melvovio.fragments.drawer.DrawerContainerView;
import quabevio.melvovio.fragments.drawer.DrawerEventBus;
import quabevio.melvovio.fragments.drawer.DrawerFragment2;
import quabevio.melvovio.fragments.drawer.DrawerWasClosed;
import quabevio.melvovio.fragments.drawer.OpenDrawerEvent2;
import quabevio.melvovio.fragments.history.FurthestReadLocationUtil;
import quabevio.melvovio.fragments.library.events.LibraryEventBus;
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo;
import quabevio.melvovio.fragments.main.util.MainViewBackHandler;
import quabevio.melvovio.fragments.main.views.MainViewKt;
import quabevio.melvovio.fragments.main.views.MainViewPopupsKt;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.reader.models.dataModels.VerseLocationWebViewData;
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel;
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo;
import quabevio.melvovio.fragments.split.views.ResizeMainActivityTransparentActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.urltest.OTURLTestEventBus;
import quabevio.melvovio.fragments.urltest.OTURLTestFragment;
import quabevio.melvovio.fragments.urltest.OTURLTestSetting;
import quabevio.melvovio.fragments.urltest.OTURLTestToggleEvent;
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.fragments.vvotd.VOTDLauncher;
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes;
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo;
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdRepo;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.messaging.MessagingIntentHandlerActivity;
import quabevio.melvovio.messaging.repo.MessagesRepo;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.util.PreviewUtil;
import quabevio.melvovio.store.util.StoreDownloadNotifier;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.AppiraterUpdateTask;
import quabevio.melvovio.util.AuthenticationErrorManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.DownloadNotifier;
import quabevio.melvovio.util.DrmUtil;
import quabevio.melvovio.util.Json;
import quabevio.melvovio.util.NavUtils;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.ScanLibrary;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.calendar.AlarmNotifications;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.FileScan;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.ActivityCreatedEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KillAndRestartEvent;
import quabevio.melvovio.util.url.UrlUtil;
import quabevio.melvovio.views.MainDrawerLayout;
import quabevio.melvovio.views.util.ContentManager;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import coil.Coil;
import coil.ImageLoader;
import coil.memory.MemoryCache;

import com.melvovio.bible.BaseActivity;
import com.melvovio.bible.services.UnBundleService;
import com.melvovio.bible.tasks.InitTask;
import com.melvovio.bible.ui.activities.StorageCopy;
import com.melvovio.bible.ui.settings.NotificationSettingsFragment;
import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;
import core.otFoundation.logging.otSessionStatus;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.MelvoVioAuthHeaders;
import unnamed.SerialTaskQueue;
import unnamed.TrustChangeListener;
import unnamed.AnnotationManager;
import unnamed.DownloadManager2;
import unnamed.ReferenceMarker;
import unnamed.DailyReadingManager;
import unnamed.StackLogger;
import unnamed.LongRange;
import unnamed.VerseImageManager;
import unnamed.SettingsManager;
import unnamed.CalendarDate;
import unnamed.ReadingPlanRecord;
import unnamed.ObjectList;
import unnamed.ObjectSet;
import unnamed.MutableText;
import unnamed.DownloadTask;
import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.DatabaseStore;
import unnamed.BlockCache;
import unnamed.ManagedDataObject;
import unnamed.LibraryProduct;
import unnamed.OtString;
import unnamed.FileDirectory;
import unnamed.DocumentDownloadManager;
import unnamed.DocumentFileDownloadTask;
import unnamed.HttpMethod;

public class QuabeVioMainActivity extends BaseActivity implements TextToSpeech.OnInitListener,
        TrustChangeListener {
    /**
     * Intent action used to re-enter this activity with a URL in the "push_url" extra; onNewIntent
     * passes that URL to the URL handler.
     */
    private static final String HANDLE_PUSH_URL = "HANDLE_PUSH_URL";
    /**
     * Last orientation seen by any instance, as the field is static.
     * updateViewsForOrientationChange compares the current orientation with it and posts
     * OrientationChangeEvent only when they differ.
     */
    public static int orientation = Configuration.ORIENTATION_UNDEFINED;
    public static String FIREBASE_TESTING_PREFERENCE = "fb_message_testing_enable";
    /**
     * Set in onCreate and cleared by the first onResume, so only the first resume after creation
     * runs the delayed startup. Later resumes only reapply keep-screen-on.
     */
    private static boolean mStartLifeCycle;
    /** Set while the app's data is being moved to its new storage location. */
    private static final AtomicBoolean copying = new AtomicBoolean(false);
    public static String FIREBASE_TESTING_TOPIC = "Testing";
    private static final String NOTIFICATIONS_KEY = "NOTIFICATIONS_KEY";
    private static String IS_CONSENT_UPDATE = "IS_CONSENT_UPDATE";
    /**
     * Set when a reading-plan intent asks to be relaunched as a new task. Cleared once a plan
     * intent is handled in place.
     */
    static boolean newTaskNRP;
    /**
     * Becomes true once removeSplash hides the splash. After that, rotations no longer reload the
     * splash background, and handleFullscreen may leave fullscreen.
     */
    private boolean splashRemoved = false;
    private RelativeLayout mSplash;
    private MainDrawerLayout mDrawerLayout = null;
    private DrawerContainerView mLeftDrawer;
    private ToolBarContainer mToolBarContainerSplit;
    private RelativeLayout active_popup_overlay = null;
    private DrawerFragment2 mLeftDrawerFragment;
    /**
     * Created in onInitComplete; it registers itself for HTTP authentication failures in its
     * constructor.
     */
    private AuthenticationFailedListener mAuthListener;
    /**
     * Rescan flags read from launch extras in the last branch of handleExtras and passed to
     * InitTask when setup runs. They are all false unless an intent sets them.
     */
    private boolean mRescanReadingPlans = false;
    private boolean mRescanReadingTemplates = false;
    private boolean mRescanLibrary = false;
    /**
     * Orientation recorded when initialization completes. It stays -1 until then, so
     * onConfigurationChanged ignores rotations that happen before init finishes.
     */
    private int prevOrientation = -1;
    /**
     * Time of the last back press that showed the exit toast, or -1 when no warning is pending;
     * exit() measures the next press against it.
     */
    private long exitWarningTime = -1;
    private MainDailyReadingController mDailyReadingController;

    /**
     * Paired with setCrashlyticsUserId through GenericAsyncTask.runAsync in runStartupAndResume,
     * which hands this method's result to that one.
     */
    public static Long loadAccountUserId() {
        return MelvoVioAccountManager.getInstance().getUserId();
    }

    /**
     * userId must not be null, because Long.toString unboxes it to a primitive long before it
     * becomes the Crashlytics identifier.
     */
    public static void setCrashlyticsUserId(Long userId) {
        CrashlyticsDelegate.Companion.setUserIdentifier(Long.toString(userId));
    }

    /**
     * Last unbundle event received. scanLibrary passes it on to ScanLibrary, and it stays null
     * until that event arrives.
     */
    private UnBundleService.UnBundleFinishedEvent cachedUnBundleEvent;

    @Subscribe
    public void onEvent(OTURLTestToggleEvent event) {
        // Show adds a fresh URL test fragment to its container; hide removes the fragment and
        // collapses the container.
        if (event.getShow()){
            showUrlTestingContainer();
        }else{
            hideUrlTestingContainer();
        }
    }


    @Subscribe
    public void onEvent(DrawerWasClosed drawerWasClosed) {
        hideDrawerNavFragment();
    }

    /**
     * Same as the two-argument form with product registration included.
     */
    public void onInitComplete(boolean complete) {
        onInitComplete(complete, false);
    }

    /**
     * Does nothing when complete is false. When true, it runs the post-initialization work in this
     * order: device messaging setup, a background touch of the reading plan manager, recording the
     * orientation, replaying the launch intent, product registration unless skipped, handing the
     * Compose views to their Java bridges, opening the main web view, and removing the splash.
     */
    public void onInitComplete(boolean complete, boolean skipProductRegister) {
        if (complete) {
            MessagesRepo repo = new MessagesRepo();
            repo.initializeOrUpdateDevice();

            // touchReadingPlanManager only obtains the DailyReadingManager instance;
            // ignoreInitComplete drops its null result.
            GenericAsyncTask.Companion.runAsync(
                    QuabeVioMainActivity::touchReadingPlanManager,
                    QuabeVioMainActivity::ignoreInitComplete
            );
            // Setting prevOrientation here turns on the rotation handling in
            // onConfigurationChanged, which is skipped while the value is -1.
            prevOrientation = this.getResources().getConfiguration().orientation;

            // Replays the intent that launched the activity now that initialization is done, so
            // its deep link or notification payload is acted on.
            onNewIntent(this.getIntent());

            if(!skipProductRegister)
                new RegisterProductsTask().execute(false);

            MainViewKt.setMainViewJavaCompat(mMainView);
            MainViewPopupsKt.setMainViewPopupsJavaCompat(mMainViewPopups);
            BibleWebViewRepo.INSTANCE.openDocumentInMainWebView(null, null);

            // Hiding the splash also unlocks the drawer, which has stayed locked closed since
            // onCreate.
            removeSplash();

            NotificationSettingsFragment.isAllNotificationsEnabled(this);

            // The listener registers itself with the notification center in its constructor, so
            // creating it is enough to start handling authentication failures.
            mAuthListener = new AuthenticationFailedListener();

            GenericAsyncTask.Companion.runAsync(
                    QuabeVioMainActivity::logAnonymousTelemetry,
                    QuabeVioMainActivity::ignoreTelemetry
            );

            AudioReadingPlansUtil.getInstance().checkAndDeleteAudioCaches();
            // The stack logger is checked for null here before it logs the total startup time.
            StackLogger l = StackLogger.getInstance();
            if(l != null)
                l.printCallerWithMessage(" ----------------------------------------- >> end " + QuabeVioApplication.getStartupTimeSeconds() + "(sec)");
        }
    }

    @Subscribe
    public void onEvent(final UnBundleService.UnBundleFinishedEvent event) {
        // Removes this event from the default bus's sticky events before setup runs, so the bus
        // does not keep it for later subscribers.
        EventBus.getDefault().removeStickyEvent(event);
        // Kept for scanLibrary, which is called from InitTask's completion.
        cachedUnBundleEvent = event;
        setup();
    }

    @Subscribe
    public void onEvent(FileScan fileScan) {
        // Only the finished status continues startup. runOnUiThread moves the completion to the UI
        // thread, whichever thread posted the event.
        if (fileScan.getStatus() == FileScan.FILESCAN_FINISHED)
            runOnUiThread(() -> onLibraryScanComplete(true));
    }

    @Subscribe
    public void onEvent(ReadingModeEvent readingModeEvent) {
        // runOnUiThread calls edgeToEdge at once if already on the UI thread; otherwise it posts
        // the call there.
        runOnUiThread(() -> super.edgeToEdge());
    }

    /**
     * Positive button of the auto-download prompt. It saves true to setting 1279 and asks the
     * library to refresh its download state so the change applies.
     */
    public static void onAutoDownloadConfirmed(DialogInterface dialog, int i) {
        SettingsManager.getInstance().saveBool(1279, true, true);
        otLibrary.getInstance().refreshDownloadState();
    }

    /**
     * Negative-button callback; declining leaves the setting as it was.
     */
    public static void ignoreDialogClick(DialogInterface dialog, int i) {
        // ignore result
    }

    /** Consumes a tap without any action. */
    public static void ignoreViewClick(View view) {
    }

    @Subscribe
    public void onEvent(PromptUserToTurnOnAutomaticDownloadsEvent promptUserToTurnOnAutomaticDownloadsEvent) {
        // The dialog cannot be cancelled, so the user must pick yes or no to dismiss it.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(getString(R.string.main_app_turn_on_autodownload_01))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), QuabeVioMainActivity::onAutoDownloadConfirmed)
                .setNegativeButton(getString(R.string.no), QuabeVioMainActivity::ignoreDialogClick);

        AlertDialog alert = b.create();
        alert.show();
    }


    /**
     * Runs once per activity creation, from runStartupAndResume. It records the notification
     * status, sets up the application, decides whether stored data must be moved, and clears the
     * cache when flagged. It then either shows the storage copy screen or unbundles resources.
     */
    private void StartupLogic() {
        long start = System.currentTimeMillis();
        StackLogger l = StackLogger.getInstance();
        l.printCallerWithMessage(" ------------------------------------------- >> ");

        // Store whether system notifications are currently enabled ("enable" or "disable")
        String czotseed = "enable";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String strpref = pref.getString(NOTIFICATIONS_KEY, "none");
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!strpref.equals("enable") || enabled) {
            strpref.equals("disable");
        }
        SharedPreferences.Editor editor = pref.edit();
        // Whatever was stored before, the key ends up as "disable" when the system has
        // notifications turned off and as "enable" otherwise.
        editor.putString(NOTIFICATIONS_KEY, !enabled ? "disable" : czotseed);
        editor.apply();

        QuabeVioApplication.getInstance().setup();
        QuabeVioApplication.initScreen(QuabeVioApplication.getInstance());
        FirstRunUtil.Companion.checkEmailRetry();

        // check if data needs to be moved to its new location
        copying.getAndSet(storageStates.Instance().needsMoving());

        storageStates.Instance().configureCache();

        // The cache directory is deleted only when the storage state flags it, and the flag is
        // reset right afterwards.
        if (storageStates.Instance().CachedNeedsCleared()) {
            FileSystemUtil.getInstance().deleteCacheDirectory();
            storageStates.Instance().cachedCleared();
        }

        // A fresh start with data to move shows the copy screen instead of unbundling. A restored
        // instance always unbundles, even when copying is set.
        if (null == mSavedInstanceState) {
            if (copying.get()) {
                StorageCopy.show(this);
            }
            else {
                unBundle();
            }
        }
        else
            unBundle();

        AuthenticationErrorManager.getInstance();
        KeyboardDetector.Instance();
        // Keeps the keyboard hidden at start and pans the window rather than resizing it; onPause
        // later switches this to ADJUST_NOTHING.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        UXEventBus.getDefault().register(this);

        // Clearing the saved state means any later run of this method treats the activity as a
        // fresh start.
        mSavedInstanceState = null;
        l.printCallerWithMessage(" ------------------------------------------- >> " + (System.currentTimeMillis() - start));
    }

    /**
     * setup runs once the resulting UnBundleFinishedEvent reaches this activity's handler.
     */
    private void unBundle() {
        new UnBundleService().onUnBundleResources(this);
    }

    /**
     * Runs a 300 ms value animation, from 0 to 1 when showing and from 1 to 0 when hiding. Each
     * frame is passed to consumeDrawerAnimation.
     */
    private void animateDrawerNavFragment(boolean show) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        fadeAnim.setDuration(300);
        fadeAnim.addUpdateListener(QuabeVioMainActivity::consumeDrawerAnimation);
        fadeAnim.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        fadeAnim.start();
    }

    private void forceRemoveDrawerNavFragment() {
    }

    private void initMainScreen() {
        ContentManager manager = ContentManager.Instance();
        manager.getSupportFragmentManager();
        manager.BeginTransaction();
        WebTextEngineFragment.newInstance(1);
    }

    public RelativeLayout getActivePopupOverlay() {
        return (active_popup_overlay);
    }

    public void setActivePopupOverlay(RelativeLayout relativeLayout) {
        active_popup_overlay = relativeLayout;
    }

    public void updateDraggerVisibility() {
    }

    public void showDrawerNavFragment(@NavigationRes int destination) {
    }

    public void onHideMenu(RelativeLayout layout, Fragment fragment) {
    }

    /**
     * Called when the library scan completes. It finishes initialization, then queues the
     * annotation sync update in the background whether or not the scan completed.
     */
    public void ReadyToRun(boolean isReadyToRun) {
        onInitComplete(isReadyToRun);
        GenericAsyncTask.Companion.runAsync(
                QuabeVioMainActivity::resetDownloadScheduleTask,
                QuabeVioMainActivity::ignoreReadyToRun
        );
    }

    /**
     * Goes through the main activity registered with ActivityManager rather than calling
     * ReadyToRun on this instance directly.
     */
    public void onLibraryScanComplete(boolean complete) {
        ActivityManager.Instance().GetAsQuabeVioMainActivity().ReadyToRun(complete);
    }

    /**
     * Skipped entirely while data is being moved. Otherwise it subscribes to the extra core
     * notifications and runs InitTask with the rescan flags gathered from launch extras.
     */
    private void setup() {
        if (!copying.get()) {

            registerForExtraCoreNotifications();

            new InitTask(this, mRescanReadingPlans, mRescanReadingTemplates, mRescanLibrary) {
                @Override
                public void onPostExecute(Boolean result) {
                    FirstRunUtil.Companion firstRunUtil = FirstRunUtil.Companion;
                    // Scans the library only when first run is not needed and the new first run is
                    // completed. Any other combination opens FirstRunActivity instead.
                    if ((!firstRunUtil.shouldRunFirstRun() && firstRunUtil.getNewFirstRunCompleted())) {
                        QuabeVioMainActivity.this.scanLibrary(true);
                    } else {
                        Intent launchFirstRun = new Intent(QuabeVioMainActivity.this, FirstRunActivity.class);
                        QuabeVioMainActivity.this.startActivity(launchFirstRun);
                    }
                }
            }.execute();

        }
    }

    /**
     * Runs 250 ms after the first onResume. StartupLogic goes first because it sets up the
     * application and starts unbundling; the rest logs session state and starts services.
     */
    public void runStartupAndResume() {

        StartupLogic();
        DisplayMapping.Instance().handleKeepScreenOn(this);
        DisplayMapping.Instance().handleFullscreenSetting(this);

        initCoreSessionStatus();

        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "none");
        // Badging defaults to false and is read only when all notifications are enabled. It stays
        // false if that lookup throws a NullPointerException, which is logged to Crashlytics.
        boolean badgeEnabled = false;
        try {
            if (NotificationSettingsFragment.isAllNotificationsEnabled(this)) {
                badgeEnabled = VerseImageManager.getInstance().isBadgingEnabled();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
        }
        otSessionStatus.Instance().LogStateForKeyAsBool("session_main_badge_enabled", badgeEnabled);

        DrmUtil.registerinstalledproducts();

        // init audio sleep
        AudioSleepController.getInstance();

        // The account user id is loaded through runAsync and then set as the Crashlytics user
        // identifier.
        GenericAsyncTask.Companion.runAsync(
                QuabeVioMainActivity::loadAccountUserId,
                QuabeVioMainActivity::setCrashlyticsUserId
        );

        PreviewUtil.Companion.deleteFiles();
    }

    /**
     * Logs "true" for session_first_run while the new first run is not completed, then updates the
     * mutable status items in the background.
     */
    public void initCoreSessionStatus() {
        FirstRunUtil.Companion firstRunUtil = FirstRunUtil.Companion;
        otSessionStatus.Instance().LogStateForKeyAsString("session_first_run", String.valueOf(!firstRunUtil.getNewFirstRunCompleted()));
        GenericAsyncTask.Companion.runAsync(
                QuabeVioMainActivity::updateSessionStatus,
                QuabeVioMainActivity::ignoreSessionInit
        );
    }

    public void hideDrawerNavFragment() {
        animateDrawerNavFragment(false);
    }


    /**
     * Returns false when the preference was never written.
     */
    public boolean getFireBaseMessageTestingEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(QuabeVioMainActivity.this);
        return pref.getBoolean(FIREBASE_TESTING_PREFERENCE, false);
    }

    public void setFireBaseMessageTestingEnabled(boolean enable) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(QuabeVioMainActivity.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(FIREBASE_TESTING_PREFERENCE, enable);
        editor.apply();
    }


    // Tracks whether a content error dialog was already shown, to avoid showing several.
    private boolean hasShownContentErrorDialog = false;

    public boolean hasShownContentErrorDialog() {
        return this.hasShownContentErrorDialog;
    }

    public void setHasShownContentErrorDialog(boolean hasShownContentErrorDialog) {
        this.hasShownContentErrorDialog = hasShownContentErrorDialog;
    }

    /**
     * Exit rule with a 5-second window. Example: a press at 1000 ms shows the toast. A press at
     * 1300 ms does nothing, being under 500 ms after it. A press at 2000 ms moves the task to the
     * back. A press at 7000 ms is past the window, so the toast shows again and a new window
     * starts.
     */
    private void exit() {
        long current = System.currentTimeMillis();
        if (exitWarningTime >= 0 && (current - exitWarningTime <= 5000)) {
            // Presses under 500 ms after the warning are ignored, and the warning time is not
            // reset.
            if (current - exitWarningTime > 500) {
                moveTaskToBack(true);
            }
        } else {
            exitWarningTime = current;
            Toast.makeText(this, R.string.press_back_once_more_to_exit, Toast.LENGTH_LONG).show();
        }
    }

    public void LaunchPrivacyPopup() {

    }

    public void SetOpenVerseLoc(otVerseLocation loc) {
    }

    /**
     * Clears the location that GetOpenVerseLoc returns.
     */
    public void ClearOpenVerseLoc() {
        openLocation = null;
    }

    public otVerseLocation GetOpenVerseLoc() {
        return openLocation;
    }

    /**
     * Adds a new test fragment on each call. commitAllowingStateLoss lets the transaction go
     * through even after the activity's state has been saved.
     */
    private void showUrlTestingContainer() {
        findViewById(R.id.url_testing_container).setVisibility(View.VISIBLE);
        mUrlTestFragment = new OTURLTestFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.url_testing_container, mUrlTestFragment)
                .commitAllowingStateLoss();
    }

    private void hideUrlTestingContainer() {
        // A fragment is removed only if one is shown; the container is hidden either way.
        if (mUrlTestFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(mUrlTestFragment)
                    .commitAllowingStateLoss();
            mUrlTestFragment = null;
        }
        findViewById(R.id.url_testing_container).setVisibility(View.GONE);
    }

    public static void consumeDrawerAnimation(ValueAnimator fadeAnim) {
        float value = (Float) fadeAnim.getAnimatedValue();
    }

    private UrlUtil mUrlUtil;
    private otVerseLocation openLocation = null;

    private ComposeView mMainView;
    private ComposeView mMainViewPopups;
    private OTBridgeObject mBridge;

    private OTURLTestFragment mUrlTestFragment;
    /**
     * Saved state from onCreate. StartupLogic reads it to choose between the copy screen and
     * unbundling, then clears it.
     */
    private Bundle mSavedInstanceState = null;
    /**
     * Set by killAndScheduleRestart; onDestroy reads it to skip its shutdown bookkeeping.
     */
    private boolean mKillAndRestart = false;
    /**
     * Marks the app as running from onCreate until onDestroy.
     */
    private final ProcessStatusUtil statusUtil = new ProcessStatusUtil(this);

    /**
     * Binds a core bridge to the activity's lifecycle and subscribes it to five core
     * notifications. unregisterForExtraCoreNotifications must list the same five names.
     */
    private void registerForExtraCoreNotifications() {
        MainActivityCoreBridge bridge = new MainActivityCoreBridge(this);
        this.getLifecycle().addObserver(bridge);
        mBridge = new OTBridgeObject(bridge);
        mBridge.RegisterForNotification("DRMBlockedAccess");
        mBridge.RegisterForNotification("DRMPromptOnAccess");
        mBridge.RegisterForNotification("NotifReadingAssignmentBegan");
        mBridge.RegisterForNotification("NotifReadingPlanCompleted");
        mBridge.RegisterForNotification("DailyReadingAssignmentStatusChanged");
    }

    /**
     * A null bridge means nothing is registered, so a second call does nothing.
     */
    private void unregisterForExtraCoreNotifications() {
        if (null != mBridge) {
            mBridge.UnregisterForNotification("DRMBlockedAccess");
            mBridge.UnregisterForNotification("DRMPromptOnAccess");
            mBridge.UnregisterForNotification("NotifReadingAssignmentBegan");
            mBridge.UnregisterForNotification("NotifReadingPlanCompleted");
            mBridge.UnregisterForNotification("DailyReadingAssignmentStatusChanged");
            mBridge = null;
        }
    }

    @Override
    public void OnTrustChanged(ReferenceMarker reference, ObjectSet set) {
    }

    /**
     * Handles the core notification center's HTTPAuthenticationFailed notification by showing the
     * authentication error dialog over this activity.
     */
    public class AuthenticationFailedListener extends ComparableObject {
        public AuthenticationFailedListener() {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "HTTPAuthenticationFailed");
        }

        private void showAuthDialog() {
            AuthenticationErrorManager dialog = AuthenticationErrorManager.getInstance();
            dialog.showDialog(QuabeVioMainActivity.this);
        }

        @Override
        public void HandleNotification(ComparableObject refObject, String type, ComparableObject info) {
            // The dialog appears only when the account is signed in. It is posted to the main
            // looper, so it is shown on the UI thread whichever thread sent the notification.
            // Every notification, matched or not, still goes to the superclass.
            if (type.compareTo("HTTPAuthenticationFailed") == 0 && MelvoVioAccountManager.getInstance().isAuthenticated())
                new Handler(Looper.getMainLooper()).post(this::showAuthDialog);

            super.HandleNotification(refObject, type, info);
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Screen dimensions are refreshed on every change. The rest runs only after initialization
        // has recorded prevOrientation, and only when the orientation actually changed. It then
        // re-enables touches, updates the views, clears popup content and closes the drawer.
        super.onConfigurationChanged(newConfig);
        UIUtils.initScreenDimensions(QuabeVioMainActivity.this);
        if (prevOrientation != -1 && prevOrientation != newConfig.orientation) {
            otFragmentViewWrapper.setIgnoreTouch(false);
            updateViewsForOrientationChange();
            prevOrientation = newConfig.orientation;
            OTFragmentPopup.clearContent();
            mLeftDrawerFragment.closeDrawer();

            // While the splash is still shown, its background drawable is reloaded after the
            // rotation.
            if (!splashRemoved)
                this.mSplash.setBackground(AppCompatResources.getDrawable(this, R.drawable.splash_screen_background));
        }
    }

    /**
     * Resizes both drawers and reapplies the fullscreen setting. It posts OrientationChangeEvent
     * only when the static orientation differs from the current one, then stores the current one.
     * removeSplash also calls this.
     */
    private void updateViewsForOrientationChange() {

        mLeftDrawer.updateDrawerWidth();
        mLeftDrawerFragment.updateDrawerWidth();

        final int newOrientation = this.getResources().getConfiguration().orientation;

        DisplayMapping.Instance().handleFullscreenSetting(this);

        if (orientation != getResources().getConfiguration().orientation)
            UXEventBus.getDefault().post(new OrientationChangeEvent());

        orientation = getResources().getConfiguration().orientation;
    }

    public void handleFullscreen() {
        // Leaves fullscreen only when setting 191 is false and the splash is gone; while the
        // splash is shown, the window is always fullscreen.
        if (!SettingsManager.getInstance().readBool(191, false) && splashRemoved) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void finish() {
        // Cancels the notifications held by NotificationHandler before the activity finishes.
        NotificationHandler.cancelAll();
        super.finish();
    }

    /**
     * Returns null only so it fits runAsync as a producer; ignoreCreate drops the result.
     */
    public Object initBilling (){
        GooglePlayBillingManager.INSTANCE.initialize(this);
        return null;
    }
/**
 * Sets up billing, alarm rescheduling, the fullscreen ad feed and the first-run recheck, then
 * prunes and pre-fetches verse images. It sets the theme before super.onCreate, builds the layout
 * once, and registers event buses, lifecycle observers and the download receiver.
 */
@SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        new ActivityManager(this);
        mUrlUtil = new UrlUtil(this);

        if (!FirstRunUtil.Companion.getNewFirstRunCompleted())
            otTelemetry.Instance().OpenedFirstRun();

        GenericAsyncTask.Companion.runAsync(
                this::initBilling,
                QuabeVioMainActivity::ignoreCreate
        );
        GenericAsyncTask.Companion.runAsync(
                QuabeVioMainActivity::rescheduleAlarmsTask,
                QuabeVioMainActivity::ignoreSource
        );

        FullscreenAdRepo.INSTANCE.fetchAndProcessFeed();

        // The first-run Bibles recheck runs once per time the flag is set, since the flag is
        // cleared right after the check starts.
        if (FirstRunUtil.Companion.getShouldRecheckFirstRunBiblesWithNetworkNow()) {
            FirstRunUtil.Companion.checkDownloads(new FirstRunEntityDbCallback(new WeakReference<>(this)), true);
            FirstRunUtil.Companion.setShouldRecheckFirstRunBiblesWithNetworkNow(false);
        }

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ActivityManager.setIsFirstInstall(this);

        VerseImageManager imageManager = VerseImageManager.getInstance();
        FileDirectory imageFolder = imageManager.imageFolder;
        if (imageFolder == null)
        {
            otLogger.Instance().LogError("No verse image folder");
        }
        else
        {
            // delete old verse of the day images
            CalendarDate today = new CalendarDate();
            // Calendar months are zero-based, hence the plus one, giving 1 to 12 to compare with
            // the month read from each file name.
            int month = today.calendar.get(Calendar.MONTH) + 1;
            int day = today.calendar.get(Calendar.DAY_OF_MONTH);

            ObjectArray verseImageFiles = imageFolder.listFiles();
            int verseImageFileCount = verseImageFiles.length;
            if (verseImageFileCount > 0)
            {
                ObjectList2 filesToRemove = new ObjectList2(DatabaseStore.class);
                for (int vi = 0; vi < verseImageFileCount; vi++)
                {
                    DatabaseStore verseImageFile = (DatabaseStore) verseImageFiles.elements[vi];
                    OtString verseImageFileName = new OtString(verseImageFile.GetName());
                    ObjectList imageFileSplit = verseImageFileName.splitByChars("_");
                    // File names must split on underscores into exactly three parts, the first two
                    // read as month and day; any other file is logged and deleted.
                    if (imageFileSplit.items.size() != 3)
                    {
                        otLogger.Instance().LogWarning(String.format("Found unexpected file in verse images folder: %1$s", verseImageFileName.value));
                        filesToRemove.addItem(verseImageFile);
                    }
                    else
                    {
                        int imageFileMonth = ((OtString) imageFileSplit.getItem(0L)).toInt();
                        int imageFileDay = ((OtString) imageFileSplit.getItem(1L)).toInt();
                        // Deletes images dated before today. Example on March 10: 02_28 is
                        // deleted, 03_09 is deleted, and 03_10 and later dates stay. In December,
                        // January files are kept, while files from February to November are
                        // deleted.
                        if ((imageFileMonth < month && (month != 12 || imageFileMonth != 1)) ||
                                (imageFileMonth == month && imageFileDay < day))
                        {
                            filesToRemove.addItem(verseImageFile);
                        }
                    }
                }
                int filesToRemoveCount = filesToRemove.items.size();
                for (int f = 0; f < filesToRemoveCount; f++)
                {
                    DatabaseStore fileToRemove = (DatabaseStore) filesToRemove.getAt(f);
                    fileToRemove.getFile().delete();
                }
            }

            // pre-download verse of the day images for the next days, if enabled
            if (SettingsManager.getInstance().readBool(1352, false) && !otDevice.getInstance().isCharging())
            {
                // Only four stored product ids are passed on; any other value, including the
                // default 0, leaves productId at 0.
                long currentId = SettingsManager.getInstance().readInt64(1353, 0);
                int productId = 0;
                if (currentId == 17562)
                    productId = 17562;
                else if (currentId == 16633)
                    productId = 16633;
                else if (currentId == 16615)
                    productId = 16615;
                else if (currentId == 16725)
                    productId = 16725;

                CalendarDate optimistic = new CalendarDate();
                // Covers today and the next 14 days, fifteen dates in all. A date is skipped when
                // its file already exists in the image folder.
                for (int i = 0; i <= 14; i++)
                {
                    CalendarDate startCache = optimistic.addDays(i);
                    int month_of_year = startCache.calendar.get(Calendar.MONTH) + 1;
                    int day_of_month = startCache.calendar.get(Calendar.DAY_OF_MONTH);

                    boolean notCached = true;

                    String verseImageFileName = VerseImageManager.getImageFileName(month_of_year,day_of_month, productId);

                    if (imageFolder != null && verseImageFileName != null)
                    {
                        DatabaseStore verseImage = imageFolder.getFile(verseImageFileName);
                        if (verseImage != null)
                            notCached = false; // dont try to download
                    }

                    if (notCached)
                    {
                        // The URL joins the image host and the file name with a slash, and the
                        // same file name is used for the saved copy.
                        String url = OtString.joinVarargs("/", "https://images.host.example",
                                VerseImageManager.getImageFileName(month_of_year, day_of_month, productId));
                        String fileName = VerseImageManager.getImageFileName(month_of_year, day_of_month, productId);

                        MelvoVioAuthHeaders imageRequest = new MelvoVioAuthHeaders(HttpMethod.GET,
                                url,
                                0);

                        // Each task carries its request, target folder and file name. It is
                        // appended to the image manager's queue while that queue's lock is held.
                        DocumentFileDownloadTask downloadTask = new DownloadTask();
                        downloadTask.request = imageRequest;
                        downloadTask.folder = imageFolder;
                        downloadTask.fileName = fileName;
                        SerialTaskQueue queue = imageManager.cache;
                        synchronized (queue.lock) {
                            queue.queue.add(ComparableObject.asType(downloadTask, ComparableObject.class));
                        }
                    }
                }

                // Downloads start only after every missing date has been queued, through a single
                // startNext call.
                imageManager.cache.startNext();
            }
        }
        UIUtils.initScreenDimensions(this);

        // Marks a new lifecycle so the next onResume runs the delayed startup. The saved state is
        // kept for StartupLogic.
        mStartLifeCycle = true;
        mSavedInstanceState = savedInstanceState;

        ReadingModeUtils.Companion readingModeUtils = ReadingModeUtils.Companion;
        // The reading mode's theme must be set before super.onCreate so the views created
        // afterwards use it.
        setTheme(readingModeUtils.getInstance().getThemeResId());

        super.onCreate(savedInstanceState);

        LoginEventBus.getDefault().register(this);
        EventBusStore.getDefault().register(this);
        DrawerEventBus.INSTANCE.getDefault().register(this);
        LibraryEventBus.INSTANCE.getDefault().register(this);
        OTURLTestEventBus.INSTANCE.getDefault().register(this);

        // Seeds the shared orientation so the first orientation update compares against the
        // current one.
        orientation = getResources().getConfiguration().orientation;

        this.getLifecycle().addObserver(FurthestReadLocationUtil.INSTANCE);
        this.getLifecycle().addObserver(new DownloadNotifier(this));

        this.getLifecycle().addObserver(new StoreDownloadNotifier(this));

        //
        // Below sets up the starting view...
        //
        if (mDrawerLayout == null) {
            // The layout is built only once. Inflating with no parent and then calling
            // setContentView makes the inflated view the activity's content.
            LayoutInflater inflater = LayoutInflater.from(this);
            View rootView = inflater.inflate(R.layout.nux_main, null);
            mDrawerLayout = rootView.findViewById(R.id.drawer_layout);
            // The drawer stays locked closed while the splash is shown; removeSplash unlocks it.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mMainView = mDrawerLayout.findViewById(R.id.compose_main_view);
            mMainViewPopups = rootView.findViewById(R.id.compose_main_view_popups);
            mLeftDrawer = mDrawerLayout.findViewById(R.id.left_drawer);
            mLeftDrawerFragment = (DrawerFragment2) getSupportFragmentManager().findFragmentById(R.id.left_drawer_fragment);

            // The drawer fragment must exist. It gets the drawer layout and is handed to
            // MainViewBackHandler, which handles back presses.
            assert mLeftDrawerFragment != null;
            mLeftDrawerFragment.setDrawerLayout(mDrawerLayout);
            MainViewBackHandler.INSTANCE.setMDrawerFragment(mLeftDrawerFragment);

            mSplash = mDrawerLayout.findViewById(R.id.splash);

            setContentView(rootView);

            mSplash.setBackground(AppCompatResources.getDrawable(this, R.drawable.splash_screen_background));
            // The click listener consumes taps on the splash so they do not reach the views
            // beneath it.
            this.mSplash.setOnClickListener(view -> {
                // Disallow on click
            });
            if (!splashRemoved)
                this.mSplash.setBackground(AppCompatResources.getDrawable(this, R.drawable.splash_screen_background));

            // The URL testing setting is read through runAsync, and the container is shown if the
            // setting returns true.
            GenericAsyncTask.Companion.runAsync(
                    this::shouldShowUrlTesting,
                    this::showUrlTestingIfNeeded
            );
        }


        EventBus eventBus = KeyBoardEventBus.getDefault();
        // Announces the new activity on the keyboard event bus.
        eventBus.post(new ActivityCreatedEvent(this));

        ReadingModeBus.getDefault().register(this);
        // Applies the current reading mode once at creation by calling the handler directly, since
        // no event has been posted yet.
        onEvent(new ReadingModeEvent(readingModeUtils.getInstance().getReadingMode().getValue().getId()));

        // Marks the app as running; onDestroy sets this back to false.
        statusUtil.setQuabeVioRunningStatus(true);

        // register for downloads;
        final String ACTION_DOWNLOAD = "nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DOWNLOAD);
        receiver = new DownloadServiceReceiver();

        // From Android 13, registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app. Older versions use the two-argument form.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver, intentFilter);
        }

        // Created last, once mDrawerLayout exists; onResume registers it and onPause unregisters
        // it.
        mDailyReadingController = new MainDailyReadingController(mDrawerLayout, this);
    }

    /**
     * Registered in onCreate and unregistered at the end of onDestroy.
     */
    DownloadServiceReceiver receiver;

    /**
     * Producer half of the URL testing check that onCreate runs through runAsync.
     */
    public Boolean shouldShowUrlTesting() {
        return OTURLTestSetting.INSTANCE.shouldShow(this);
    }

    public void showUrlTestingIfNeeded(Boolean show) {
        if (show) {
            showUrlTestingContainer();
        }
    }

    /**
     * Unregisters what onCreate registered. Unless a kill-and-restart is pending, it also records
     * total time and touches the block cache, catching anything that throws. When finishing, it
     * cancels all notifications, finishes the activity held in QuabeVioActivity.whoami, and kills
     * the process.
     */
    @Override
    public void onDestroy() {
        statusUtil.setQuabeVioRunningStatus(false);
        LoginEventBus.getDefault().unregister(this);
        EventBusStore.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        DrawerEventBus.INSTANCE.getDefault().unregister(this);
        LibraryEventBus.INSTANCE.getDefault().unregister(this);
        OTURLTestEventBus.INSTANCE.getDefault().unregister(this);
        mUrlUtil = null;
        super.onDestroy();
        unregisterForExtraCoreNotifications();
        // mKillAndRestart is set by killAndScheduleRestart; in that case the total-time handling
        // and block cache call are skipped.
        if (false == mKillAndRestart) {
            QuabeVioApplication.getInstance().handleTotalTime();
            try {
                BlockCache.getInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if(isFinishing()) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            Activity whoami = QuabeVioActivity.whoami;
            if(null != whoami)
                whoami.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            
        }
        UXEventBus.getDefault().unregister(this);

        unregisterReceiver(receiver);
    }


    /**
     * Runs on a thread of its own, started from onStop.
     */
    public static void stopBlockCache() {
        BlockCache.getInstance();
    }

    /**
     * Pops every screen stacked over the reader and, when a location is given, opens it in window
     * windowId.
     */
    public static void popToRootAndChangeLocation(Activity activity, unnamed.ReadingLocation location, int windowId) {
        // Activities that manage their own fragment stack pop it themselves; any other activity
        // falls back to the shared FragmentStackManager.
        if (activity instanceof quabevio.melvovio.fragments.OTFragmentContainerInterface) {
            ((quabevio.melvovio.fragments.OTFragmentContainerInterface) activity).popAll();
        } else {
            quabevio.melvovio.util.FragmentStackManager.Instance().popAll();
        }
        // A null location only pops the stack. Otherwise the location's product is looked up and
        // opened in the given window.
        if (location != null) {
            BibleWebViewRepo.INSTANCE.openDocumentForWindowId(otLibrary.getInstance().getDocument(location.productId), location, windowId);
        }
    }

    /**
     * The split window's fragment, as hosted in its container (null while none is shown).
     */
    public quabevio.melvovio.fragments.split.SplitFragment getSplitFragment() {
        return (quabevio.melvovio.fragments.split.SplitFragment) getSupportFragmentManager().findFragmentById(R.id.split_window_fragment_container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets the superclass see the touch, but always reports it as not consumed.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the main view handles back itself, any pending exit warning is cleared, so the next
        // unhandled press starts over with the toast.
        boolean overridden = MainViewBackHandler.INSTANCE.onBackPressed();
        if (overridden) {
            exitWarningTime = -1;
            return;
        }

        exit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        // Menu is swallowed and Escape toggles the toolbar; any other key goes to the superclass.
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                new MainToolbarRepo().javaCompatToggleToolbarVisibility();
                return true;
        }
        return (super.onKeyUp(keyCode, e));
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent e) {
        // A long press on back follows the same exit rule as a short press; other keys are not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees decoded images held in Coil's memory cache when the system is low on memory; a
        // missing loader or cache is skipped.
        ImageLoader loader = Coil.imageLoader(this);
        MemoryCache cache = loader == null ? null : loader.getMemoryCache();
        if (cache != null) {
            cache.clear();
        }
        Toast.makeText(this, "Entering Low Memory State.", Toast.LENGTH_LONG).show();
    }

    /**
     * Wrapper for rootView.getWindowVisibleDisplayFrame(r);
     *
     * @return The dimensions of the root view rectangle, in pixels.
     */
    public Rect getVisibleDisplayFrame() {
        Rect r = new Rect();
        View rootView = this.getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(r);
        return new Rect(r.left, r.top, r.right, r.bottom);
    }

    public void removeSplash() {
        // The splash is hidden and the resize helper launched only on the first call. The rating
        // config task, drawer unlock and view update run on every call.
        if (!splashRemoved) {
            mSplash.setVisibility(View.GONE);
            splashRemoved = true;
            ResizeMainActivityTransparentActivity.Companion.launchIfNeeded(this);
        }

        String[] urls = {this.getResources().getString(R.string.appirater_config_url)};
        new AppiraterUpdateTask()
                .execute(urls);
        // unlock the drawer too
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        updateViewsForOrientationChange();
    }

    public ToolBarContainer getSplitToolBarContainer() {
        return null;
    }

    public View getSplitWindowContainer() {
        return (null);
    }

    // The split window's draggers and the study tools bar are looked up in the activity's views.
    public View getHorizontalDragger() {
        return findViewById(R.id.horizontal_dragger);
    }

    public View getVerticalDragger() {
        return findViewById(R.id.vertical_dragger);
    }

    public View getStudyToolsBar() {
        return findViewById(R.id.study_tools_bar);
    }

    @Override
    public void onPause() {
        // Daily reading alerts are active only while the activity is resumed: unregistered here
        // and registered again in onResume.
        mDailyReadingController.unregister();
        super.onPause();
        // While paused, the window no longer adjusts for the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the reading mode theme on each resume.
        setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());

        // register for daily reading alerts
        mDailyReadingController.register(mDrawerLayout, this);

        // Only the first resume after onCreate runs startup, posted 250 ms later on this thread's
        // looper; later resumes only reapply the keep-screen-on setting.
        if (mStartLifeCycle) {
            mStartLifeCycle = false;
            new Handler().postDelayed(this::runStartupAndResume, 250);
        } else {
            DisplayMapping.Instance().handleKeepScreenOn(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventLogger.start();
        // EventBus2 and the default bus deliver to this activity only between onStart and onStop;
        // events posted to them while it is stopped do not reach it.
        EventBus2.getDefault().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventLogger.stop();

        // Block cache work runs on its own thread so onStop does not wait for it.
        Thread killApp = new Thread(QuabeVioMainActivity::stopBlockCache);
        killApp.start();

        EventBus2.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        DocumentDownloadManager manager = DownloadManager2.getInstance();
        // Resets the download manager's last completed id and clears its failed ids, each under
        // the manager's lock, so the next start begins with no stored results.
        synchronized (manager.lock) {
            manager.lastCompletedId = 0L;
        }
        DocumentDownloadManager errorManager = DownloadManager2.getInstance();
        synchronized (errorManager.lock) {
            errorManager.failedIds.Clear();
        }
    }

    /**
     * A non-empty "com.melvovio.url" extra relaunches this activity with HANDLE_PUSH_URL and
     * CLEAR_TOP; onNewIntent then passes that URL to the URL handler. An empty or missing URL does
     * nothing.
     */
    private void processCarnivalMessage(Bundle extras) {
        String url = extras.getString("com.melvovio.url", "");
        if (url.length() > 0) {
            Intent intent = new Intent(this, QuabeVioMainActivity.class);
            intent.setAction(HANDLE_PUSH_URL);
            intent.putExtra("push_url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Checks run in order, and several return early. A media player action shows playback and
     * continues. Message product links, plan relaunches of type 2 and verse-of-the-day intents
     * return. Otherwise search, push data, push URLs, or generic extras and data URIs are handled.
     * Finally, the first-run screen opens unless first run is completed and not required.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(MediaPlayerService.Companion.getLAUNCH_MEDIA_PLAYER())) {
                NavUtils.showPlaybackFragment();
            }

            if (intent.getExtras() != null && intent.getExtras().containsKey(MessagingIntentHandlerActivity.INTENT_TYPE_MESSAGING)) {
                String url = intent.getExtras().getString("com.melvovio.url");
                // Only product and split-window product links from messages are handled here;
                // other message URLs go on to the checks below.
                if (url != null && (url.startsWith("melvovio://product/") || url.startsWith("melvovio://splitwindow/product/"))) {
                    mUrlUtil.handleCustomUrl(url, intent.getExtras(), "message");
                    return;
                }
            }
            if (intent.getExtras() != null  && intent.getExtras().containsKey(NrpUtil.INTENT_TYPE_NRP)) {
                Bundle bundle = intent.getExtras();
                long planId = bundle.getLong("PLAN_ID",0);
                Boolean newTask = bundle.getBoolean("IS_NEW_TASK");
                // A new-task plan intent relaunches this activity with IS_NEW_TASK cleared and
                // CLEAR_TOP, so the second delivery takes the in-place branch. Only a preferred
                // document of type 2 returns here; otherwise the plan id is stored on
                // WebTextEngineFragment and handling continues.
                if(newTask)
                {
                    Intent in = new Intent(this,QuabeVioMainActivity.class);
                    bundle.putBoolean("IS_NEW_TASK",false);
                    in.putExtras(bundle);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newTaskNRP = true;
                    ManagedDataObject data =  ReadingPlanRecord.load(planId);
                    if(null != data) {
                        long id = data.getInt64AtColumnNamed("preferred_product_id");
                        LibraryProduct doc = otLibrary.getInstance().getDocument(id);
                        if (doc != null && doc.getDocumentType() == 2) {
                            startActivity(in);
                            return;
                        } else {
                            WebTextEngineFragment.mReadingPlan = planId;
                            startActivity(in);
                        }
                    }else{
                        WebTextEngineFragment.mReadingPlan = planId;
                        startActivity(in);
                    }
                }
                else if(planId!=0)
                {
                    // For an in-place plan intent, a preferred document of type 2 opens the plan
                    // in the audio player; otherwise DailyReadingManager starts the plan. A plan
                    // with no record only clears newTaskNRP.
                    if(!bundle.getBoolean("IS_NEW_TASK",false)) {
                        ManagedDataObject data =  ReadingPlanRecord.load(planId);
                        if(null != data) {
                            long id = data.getInt64AtColumnNamed("preferred_product_id");
                            LibraryProduct doc = otLibrary.getInstance().getDocument(id);
                            if (doc != null && doc.getDocumentType() == 2) {
                                AudioPlayerFragment.Companion.launchPlan(this, planId, doc.GetObjectId(), "main");
                                newTaskNRP = false;
                                return;
                            } else {
                                DailyReadingManager planManager = DailyReadingManager.getInstance();
                                planManager.startReadingPlan(planId);
                            }
                        }
                    }
                    newTaskNRP = false;
                }
            }

            if(intent.getExtras()!= null && intent.getExtras().containsKey(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY)){
                Bundle bundle = intent.getExtras();
                // Same relaunch pattern as for plans; the relaunched intent then opens verse of
                // the day in place.
                if(bundle.getBoolean("IS_NEW_TASK")){
                    Intent in = new Intent(this,QuabeVioMainActivity.class);
                    bundle.putBoolean("IS_NEW_TASK", false);
                    in.putExtras(bundle);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    return;
                } else {
                    long timestamp = bundle.getLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP);
                    // A missing timestamp means now.
                    if (timestamp == 0)
                        timestamp = System.currentTimeMillis();
                    // Phones open a separate verse-of-the-day activity; other devices open the
                    // left drawer and post the route for the drawer to show.
                    if(UIUtils.isPhone()) {
                        VOTDLauncher.INSTANCE.launchVOTDActivity(this, VOTDScreenRoutes.VOTDMainScreen.INSTANCE.withArgs(
                                timestamp, VOTDRepo.INSTANCE.getVOTDTranslation(), "url"));
                        return;
                    }else{
                        OpenDrawerEvent2 openDrawerEvent = new OpenDrawerEvent2(VOTDScreenRoutes.VOTDMainScreen.INSTANCE.withArgs(
                                timestamp, VOTDRepo.INSTANCE.getVOTDTranslation(), "url"));
                        mDrawerLayout.openDrawer(GravityCompat.START);
                        UXEventBus.getDefault().post(openDrawerEvent);
                        return;
                    }
                }
            }

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // The query is parsed as a verse reference and opened in the document shown by the
                // main web view, or in the library's current document when the view has none.
                // Nothing opens without a document.
                String query = intent.getExtras().getString("query");
                otVerseLocation newLoc = new otVerseLocation();
                newLoc.parseText(new MutableText(query), true);

                WebViewDataModel dataModel = BibleWebViewRepo.INSTANCE.getMainWebViewData().getValue();
                VerseLocationWebViewData verseLocationWebViewData = dataModel.getVerseLocationWebViewData();
                LibraryProduct doc = verseLocationWebViewData == null ? otLibrary.getInstance().getCurrentDocument() : verseLocationWebViewData.getDoc();

                if (doc != null) {
                    BibleWebViewRepo.INSTANCE.openDocumentInMainWebView(doc, newLoc);
                }

            } else if (intent.getAction() != null && "PARSE_PUSH_ACTION".contains(intent.getAction())) {
                // The data extra holds JSON; a url found under "ot_p" is re-sent to this activity
                // as a HANDLE_PUSH_URL intent. contains() here tests whether the action is a
                // substring of the constant string.
                String dataLiteral = intent.getExtras().getString("com.parse.Data", "");
                String otData = Json.get(dataLiteral, "ot_p");
                if (otData != null) {
                    String url = Json.get(otData, "url");
                    if (url != null) {
                        Intent handle = new Intent(this, QuabeVioMainActivity.class);
                        handle.setAction(HANDLE_PUSH_URL);
                        handle.putExtra("push_url", url);
                        handle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(handle);
                    }
                }
            } else if (intent.getAction() != null && HANDLE_PUSH_URL.contains(intent.getAction())) {
                // Push URLs re-sent by processCarnivalMessage or by the branch above are handled
                // here.
                String extra = intent.getExtras().getString("push_url");
                mUrlUtil.handleCustomUrl(extra, null, "message");
            } else {
                // For any other intent, extras are handled first. Then the decoded data URI, or an
                // empty string when there is none, goes to the URL handler.
                handleExtras(intent.getExtras());

                Uri uri = intent.getData();
                String strUri = "";
                if (null != uri) {
                    strUri = Uri.decode(uri.toString());
                }
                mUrlUtil.handleCustomUrl(strUri, intent.getExtras(), null);
            }
        }

        FirstRunUtil.Companion firstRunUtil = FirstRunUtil.Companion;
        // The early returns above skip this check.
        if (firstRunUtil.getNewFirstRunCompleted() && !firstRunUtil.shouldRunFirstRun()) {
            return;
        }
        // the first run has not been completed yet
        Intent restartFirstRun = new Intent(this, FirstRunActivity.class);

        // NEW_TASK with REORDER_TO_FRONT brings an existing first-run screen to the front instead
        // of stacking another one.
        restartFirstRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(restartFirstRun);
    }


    /**
     * The first matching key wins. Rescan reboot flags restart with the matching rescan key, which
     * the final branch reads into the fields setup passes to InitTask. "copy-complete" ends
     * copying, clears BypassBundleComplete and restarts.
     */
    private void handleExtras(Bundle extras) {
        if (null != extras) {
            String urlToOpen = extras.getString("com.melvovio.url");

            extras.getString("_nid");
            if (urlToOpen != null) {
                processCarnivalMessage(extras);
            } else if (extras.getBoolean(getString(R.string.library_rescan_reboot), false)) {
                Bundle tmp = new Bundle();
                tmp.putBoolean("library-rescan", true);
                killAndScheduleRestart(tmp);
            } else if (extras.getBoolean(getString(R.string.reading_plan_rescan_reboot), false)) {
                Bundle tmp = new Bundle();
                tmp.putBoolean("reading-plan-rescan", true);
                killAndScheduleRestart(tmp);
            } else if (extras.getBoolean(getString(R.string.reading_template_rescan_reboot), false)) {
                Bundle tmp = new Bundle();
                tmp.putBoolean("reading-template-rescan", true);
                killAndScheduleRestart(tmp);
            } else if (extras.getBoolean("reinit-annotations-reboot", false)) {
                Bundle tmp = new Bundle();
                killAndScheduleRestart(tmp);
            } else if (extras.getBoolean("generic-reboot", false)) {
                Bundle tmp = new Bundle();
                killAndScheduleRestart(tmp);
            } else if (extras.getBoolean("generic-kill", false)) {
                finish();
            } else if (extras.getBoolean("execute_help_command", false)) {
                String command = extras.getString("help_command");
                mUrlUtil.handleCustomUrl(command);
            } else {
                mRescanReadingPlans = extras.getBoolean("reading-plan-rescan", false);
                mRescanReadingTemplates = extras.getBoolean("reading-template-rescan", false);
                mRescanLibrary = extras.getBoolean("library-rescan", false);
                if (extras.getBoolean("sync-force-manual", false)) {
                    Intent manualSyncIntent = new Intent(this, ManualSyncActivity.class);
                    startActivity(manualSyncIntent);
                }
                if (extras.getBoolean("copy-complete", false)) {
                    copying.getAndSet(false);

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("BypassBundleComplete", false);
                    editor.apply();
                    killAndScheduleRestart(new Bundle());
                }
            }
        }
    }

    /**
     * Flags the kill so onDestroy skips total-time handling, then posts KillAndRestartEvent with
     * the extras on the keyboard bus.
     */
    private void killAndScheduleRestart(Bundle extras) {
        mKillAndRestart = true;
        EventBus eventBus = KeyBoardEventBus.getDefault();
        eventBus.post(new KillAndRestartEvent(extras));
    }

    public void scanLibrary(boolean fullScan) {
        // fullScan is passed on together with the cached unbundle event, which is null until that
        // event has arrived.
        ScanLibrary.customExecute(cachedUnBundleEvent, fullScan);
    }

    public String padding(int repeat) {
        // Returns (repeat + 1) * 10 spaces: 2 gives 30, -1 gives an empty string, and any value
        // below -1 throws NegativeArraySizeException.
        char[] arr = new char[(repeat + 1) * 10];
        Arrays.fill(arr, ' ');
        return new String(arr);
    }


    public View getLayout() {
        return mDrawerLayout;
    }

    @NonNull
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Every action mode request is answered with an EmptyActionMode built around the callback,
        // instead of the platform's action mode.
        return new EmptyActionMode(callback);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public static Object rescheduleAlarmsTask() {
        // Runs through runAsync from onCreate; a missing AlarmNotifications instance skips the
        // rescheduling.
        AlarmNotifications alarmNotifications = AlarmNotifications.getInstance();
        if (alarmNotifications != null)
            alarmNotifications.rescheduleAlarmNotifications(false);
        return null;
    }

    /**
     * Result receivers for runAsync that drop the value their producer returned.
     */
    public static void ignoreCreate(Object result) {
    }

    public static void ignoreSessionInit(Boolean result) {

    }

    /**
     * Returns false only to satisfy the Boolean receiver ignoreSessionInit.
     */
    public static Boolean updateSessionStatus() {
        otSessionStatus.Instance().UpdateMutableStatusItems();
        return false;
    }

    public static Object resetDownloadScheduleTask() {
        // Runs in the background after each ReadyToRun, queuing an update on the annotation
        // manager's sync service.
        AnnotationManager annotationManager = AnnotationManager.getInstance();
        annotationManager.syncService.enqueueUpdate(new LongRange(0L, -1L));
        return null;
    }

    public static void ignoreTelemetry(Object result) {
    }

    public static Object logAnonymousTelemetry() {
        // The platform is set before the anonymous session is logged.
        otTelemetry.Instance().SetPlatform("android");
        otTelemetry.Instance().LogAnonymousSession();

        return null;
    }

    public static void ignoreReadyToRun(Object result) {
    }

    public static Object touchReadingPlanManager() {
        DailyReadingManager.getInstance();
        return null;
    }

    public static void ignoreInitComplete(Object result) {

    }

    public static void ignoreSource(Object result) {
    }

}
