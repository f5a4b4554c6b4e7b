/*
 * Process-wide application object that sets up crash handling, dependency wiring, consent,
 * annotations and sync, and tracks how long the UI stays in the foreground. onCreate runs first:
 * it installs the crash handler, stores the singleton, and runs the one-time core-data setup,
 * which first parses the consent manifest and then starts the annotation, furthest-read and alarm
 * work, but only if the database needs no optimization. Static flags (initializedCoreData,
 * canOpenDbFile, isNewVersion, sSystemLanguage) hold state that other code reads through the
 * class. onTrimMemory and handleForegroundReturn share APP_FORGROUND_TIME and sUiHidden to add
 * only visible time to the total. setup starts notifications and the sync service loops once per
 * instance.
 */
package quabevio.melvovio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.databaseOptimization.repo.DatabaseOptimizationRepo;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.logging.DefaultLogger;
import quabevio.melvovio.messaging.repo.MessagesRepo;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DefaultExceptionHandler;
import quabevio.melvovio.util.calendar.AlarmNotifications;

import com.google.android.gms.common.util.IOUtils;
import com.melvovio.bible.bridge.BibleAppModule;
import com.melvovio.bible.debug.ActivityLogger;
import com.melvovio.bible.util.storageStates;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import unnamed.AnnotationManager;
import unnamed.ByteStore2;
import unnamed.ConsentManager;
import unnamed.ConsentManifest;
import unnamed.ConsentSettings;
import unnamed.FeatureFlags;
import unnamed.LazyValue;
import unnamed.SettingsManager;
import unnamed.SyncManager;

public class QuabeVioApplication extends MultiDexApplication {

    /**
     * Captured when the class is initialized, so it marks process start rather than onCreate.
     */
    private static final long APP_START_TIME = System.currentTimeMillis();
    /**
     * Start of the current foreground interval; handleTotalTime and handleForegroundReturn reset
     * it.
     */
    private static long APP_FORGROUND_TIME = System.currentTimeMillis();
    /**
     * Set while the UI is hidden, so that the next resume starts a new foreground-time interval.
     */
    private static boolean sUiHidden = false;
    /**
     * Assigned in onCreate, so getInstance returns null before that point.
     */
    private static QuabeVioApplication sApplication;
    public static boolean isNewVersion;
    /**
     * Cleared only when parsing the consent manifest throws NullPointerException; while false, the
     * alarm migration and AlarmNotifications setup are skipped.
     */
    public static boolean canOpenDbFile = true;
    public static Locale sSystemLanguage;
    /**
     * Static guard that lets initializeCoreDataOnFirstLaunchIfNeeded do its work once per process,
     * even if it is called from onCreate and again later.
     */
    public static boolean initializedCoreData = false;
    private boolean isSetup = false;

    public static QuabeVioApplication getInstance() {
        return sApplication;
    }

    /**
     * Elapsed time since class load, converted to seconds with a fraction, e.g. 2,500 ms gives 2.5
     * because the cast to double comes before the division.
     */
    public static double getStartupTimeSeconds() {
        long now = System.currentTimeMillis();
        long millis = now - APP_START_TIME;
        return (double) millis / 1000;
    }

    @Override
    public void onCreate() {
        // Installed before super.onCreate so that exceptions thrown during the rest of startup
        // reach it; the new handler is given the previous default handler.
        setupCrashHandler();
        super.onCreate();
        // statusUtil is an instance field initializer, which runs at construction, so it is
        // already set when onCreate starts.
        statusUtil.setCurrentDownloadState(new ArrayList<>());
        sSystemLanguage = Locale.getDefault();
        // Set before the IoC graph and core data setup, so code they run can reach the application
        // through getInstance.
        sApplication = this;
        FeatureFlags.enabled = true;
        FeatureFlags.initialized = true;
        FirebaseTokenPersister.Companion.init(this);

        IoC.Graph(new BibleAppModule(this));

        // When the database still needs optimization, core data setup is left for a later call to
        // initializeCoreDataOnFirstLaunchIfNeeded.
        if (!DatabaseOptimizationRepo.INSTANCE.needsOptimization(this)) {
            // DATABASE IS OPTIMIZED
            initializeCoreDataOnFirstLaunchIfNeeded();
        }

        EventLogger.setLogger(new DefaultLogger());
        isNewVersion = storageStates.Instance().isUpdated();
        SubscriptionMarketingToggle.INSTANCE.updateMarketingActive();
        registerActivityLifecycleCallbacks(ActivityLogger.Instance());
        registerActivityLifecycleCallbacks(ForgroundBackgroundTracker.getInstance());
        registerActivityLifecycleCallbacks(TimesRanTracker.getInstance());
    }

    private void setupCrashHandler() {
        final DefaultExceptionHandler handler =
                new DefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Order matters: loadConsentManifest runs first and may clear canOpenDbFile, which the block
     * below then checks.
     */
    public void initializeCoreDataOnFirstLaunchIfNeeded() {
        if (initializedCoreData) {
            return;
        }

        initializedCoreData = true;

        loadConsentManifest();
        initAnnotationsManager();
        initFurthestReadSetting();

        if (canOpenDbFile) {
            // The migration flag is stored after migrating, so the migration runs once rather than
            // on every launch.
            if(!ReadingPlanDaySelector.hasMigratedAlarmIds(this)) {
                ReadingPlanDaySelector.migrateAlarmIds(this);
                ReadingPlanDaySelector.setHasMigratedAlarmIds(this, true);
            }
            AlarmNotifications.getInstance(QuabeVioApplication.this); //Instantiate the AlarmNotifications object
        }
    }

    private void initAnnotationsManager() {
        // The annotation setup work and its empty result callback are both handed to
        // GenericAsyncTask.runAsync.
        GenericAsyncTask.Companion.runAsync(() -> runAnnotationsInit(this), QuabeVioApplication::acceptAnnotationsResult);
    }

    public static Object runAnnotationsInit(QuabeVioApplication app) {
            // Touched first so the settings singleton is created before AnnotationManager is used.
            SettingsManager.getInstance();

            // The preference defaults to false, so annotation sync is paused only when the
            // preference is set to true.
            if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AnnotationUpdaterDisabled", false))
            {
                AnnotationManager.getInstance().syncService.RequestPause();
            }

            return null;
    }

    public static void acceptAnnotationsResult(Object o) {
    }

    private void initFurthestReadSetting() {
        GenericAsyncTask.Companion.runAsync(() -> runFurthestReadInit(this), QuabeVioApplication::acceptFurthestReadResult);
    }

    public static Object runFurthestReadInit(QuabeVioApplication app) {
            // A missing preference counts as true, so a first launch saves setting 1316 and then
            // stores the key explicitly as true.
            if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.enable_prompt_for_last_read_location), true)) {
                SettingsManager.getInstance().saveBool(1316, true, true);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(app.getString(R.string.enable_prompt_for_last_read_location), true);
                editor.apply();
            }

            return null;
    }

    public static void acceptFurthestReadResult(Object o) {

    }

    private void loadConsentManifest() {
        InputStream inputStream = getResources().openRawResource(R.raw.consent_manifest);
        // Starts empty so that an IOException while reading leaves a zero-length store instead of
        // a null array.
        byte[] raw = new byte[0];
        try {
            raw = IOUtils.toByteArray(inputStream);
            inputStream.close();
        } catch (IOException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }

        ByteStore2         store = new ByteStore2(raw, raw.length);
        ConsentManifest   settings;

        try {
            settings = ConsentManifest.parse(store);
            LazyValue lazyInstance = ConsentManager.INSTANCE;
            ((ConsentManager) lazyInstance.get()).settings = settings;
            ((ConsentManager) lazyInstance.get()).ensureSet();
            FirstRunConsentUtil.Companion.setConsentManifest(settings);

            ConsentManager consentManager = ConsentManager.getInstance();
            // The listener is added while holding the manager's listener lock, the same lock
            // object the manager exposes for its listener list.
            synchronized (consentManager.listenerLock) {
                consentManager.listeners.addReference(CrashlyticsDelegate.Companion);
            }
            // update is called before init, after the delegate was registered as a listener.
            CrashlyticsDelegate.Companion.update();
            CrashlyticsDelegate.Companion.init();

            AnnotationManager.getInstance();
        } catch (NullPointerException e) {
            // A null pointer during parsing disables database-dependent setup for this process and
            // skips everything below, including the messaging and consent fetch steps.
            canOpenDbFile = false;
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            // An IllegalStateException also skips the steps below but leaves canOpenDbFile true.
            return;
        }

        new MessagesRepo().setFirebaseMessagingAutoInitEnabled();

        try {
            // Consent settings are fetched only when a first run or the privacy screens are still
            // pending; any failure is printed and not rethrown.
            if(FirstRunUtil.Companion.shouldRunFirstRun() || FirstRunUtil.Companion.shouldRunPrivacyScreens()) {
                ConsentSettings.fetchConsentSettings(TrustRegionHolder.Companion::invoke);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        otNotificationCenter.Instance().PostNotification(null, "LowMemory");
    }

    @Override
    public void onTrimMemory(int trimLevel) {
        // When the UI is hidden, the foreground interval is closed and sUiHidden is set so the
        // next resume restarts timing.
        if (trimLevel == TRIM_MEMORY_UI_HIDDEN) {
            statusUtil.setQuabeVioForgroundStatus(false);
            handleTotalTime();
            sUiHidden = true;
        } else if (trimLevel == TRIM_MEMORY_RUNNING_CRITICAL) {
            otNotificationCenter.Instance().PostNotification(null, "LowMemory");
            AudioUtil.INSTANCE.ClearCachedIAudioBooks();
        }
        super.onTrimMemory(trimLevel);
    }

    /**
     * Adds whole seconds since the interval start and begins a new interval, e.g. start 0 and now
     * 90,500 ms adds 90, and the remaining 500 ms are not added.
     */
    public void handleTotalTime() {
        long currentTime = System.currentTimeMillis();
        int elapsedTime = (int) (currentTime - APP_FORGROUND_TIME) / 1000;
        otApplication.Instance().UpdateTotalTime(elapsedTime);
        APP_FORGROUND_TIME = currentTime;
    }

    /**
     * A resume after the UI was hidden starts the interval again, so the time spent in the
     * background is not counted as foreground time.
     */
    public void handleForegroundReturn() {
        // Example: hidden at 90,500 ms and resumed at 300,000 ms resets the start to 300,000, so
        // the 209.5 s in the background are not counted.
        if (sUiHidden) {
            sUiHidden = false;
            APP_FORGROUND_TIME = System.currentTimeMillis();
        }
    }

    /**
     * Maps a trim level to its constant name; any other value gives a fallback, e.g. 7 gives "TYPE
     * NOT FOUND: 7".
     */
    public String getTrimMemoryType(int trimLevel) {
        switch (trimLevel) {
            case TRIM_MEMORY_BACKGROUND:
                return "TRIM_MEMORY_BACKGROUND"; //Process is in the LRU list, running low on memory
            case TRIM_MEMORY_COMPLETE:
                return "TRIM_MEMORY_COMPLETE"; //Process is in the LRU list, running very low on memory Immediate action required
            case TRIM_MEMORY_MODERATE:
                return "TRIM_MEMORY_MODERATE";
            case TRIM_MEMORY_RUNNING_CRITICAL:
                return "TRIM_MEMORY_RUNNING_CRITICAL"; //Process is not in the LRU list, running critically low on memory FREE UP MEMORY
            case TRIM_MEMORY_RUNNING_LOW:
                return "TRIM_MEMORY_RUNNING_LOW"; //Process is not in the LRU list, running low on memory
            case TRIM_MEMORY_RUNNING_MODERATE:
                return "TRIM_MEMORY_RUNNING_MODERATE"; //Process is not in the LRU list, running moderately
            case TRIM_MEMORY_UI_HIDDEN:
                return "TRIM_MEMORY_UI_HIDDEN"; //UI for this Activity is not visible
            default:
                return "TYPE NOT FOUND: " + trimLevel;
        }
    }

    /**
     * The guard is per instance, so InitObject.init runs at most once for this application object.
     */
    public void setup() {
        if (!this.isSetup) {
            new InitObject().init();
            this.isSetup = true;
        }
    }

    public static class InitObject {

        /**
         * Private, so only the enclosing class can create an InitObject.
         */
        private InitObject() {
        }

        public void init() {
            NotificationHandler.init();
            SyncManager syncManager = SyncManager.getInstance();
            // Both service loops start while holding the sync manager's lock.
            synchronized (syncManager.lock) {
                syncManager.syncStateStore.StartServiceLoop();
                syncManager.syncQueue.StartServiceLoop();
            }
        }
    }

    /**
     * Indicates whether app is in debug mode or release mode
     */
    public boolean isDebug() {
        // Read from the installed application's flags at runtime, not from BuildConfig.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    /**
     * True only when there is an active network whose capabilities report Wi-Fi, cellular,
     * Ethernet or Bluetooth transport; a null network or null capabilities gives false.
     */
    public boolean networkConnected() {
        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final Network network = manager.getActiveNetwork();
        if (network == null)
            return false;

        final NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    public boolean wifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnectedOrConnecting();
    }

    public ProcessStatusUtil statusUtil = new ProcessStatusUtil(this);

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the locale captured in onCreate with the first locale of the new configuration.
        sSystemLanguage = newConfig.getLocales().get(0);
    }

    //Resolution Helper
    public static void initScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
    }

    /**
     * True exactly when the app's own ActivityManager singleton is non-null.
     */
    public static boolean isStackIntact() {
        if (ActivityManager.Instance() != null)
            return true;
        return false;
    }

    /**
     * Fixed public product identifiers, stored as longs.
     */
    public static final long RVR60_PRODUCT_ID = 16663;
    public static final long ESV_PRODUCT_ID = 16583; // ESV Bible
    public static final long NKJV_PRODUCT_ID = 16633;
    public static final long KJV_PRODUCT_ID = 16615; // KJV bible
    public static final long NIV_PRODUCT_ID = 17562; // NIV Bible
    public static final long NLT_PRODUCT_ID = 16703; // NLT Bible
    public static final long ARA_PRODUCT_ID = 16648;
    public static final long CSB_PRODUCT_ID = 41107;
    public static final long KJV_AUDIO_PRODUCT_ID = 27783; // KJV Audio Bible


}
