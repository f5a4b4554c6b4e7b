/*
 * Runs support commands typed as strings, such as deep links, diagnostics, cache removal, setting
 * toggles and library maintenance, and reports most results with a Toast. executeCommand tests the
 * command against a fixed chain of checks, and the first check that matches runs. Some commands
 * are exact codes. Others are substring codes that read a space-separated numeric argument.
 * Several branches toggle a persisted value by reading it, inverting it and saving it back. Others
 * start background work, either an AsyncTask with a progress dialog or a thread that relaunches
 * the main activity after a delay. The static toast helpers are shared with code that reports
 * results later, including postResultOnMainThread for callers on worker threads.
 */
package quabevio.melvovio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.ArraySet;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.util.DrawerStoreSetting;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.util.license.LicenseUtil;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.fragments.annotations.repo.AnnotationPreferences;
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences;
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemDataGSON;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle;
import quabevio.melvovio.fragments.urltest.OTURLTestSetting;

import com.melvovio.bible.util.FileSystemUtil;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.datasource.otIDataSourceIterator;
import core.otFoundation.device.otDevice;
import core.otFoundation.tasks.otTask;
import core.otRelatedContent.config.RCUserQueryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.AnnotationManager;
import unnamed.CallbackDispatcher;
import unnamed.CallbackTask;
import unnamed.ContextAsyncTask;
import unnamed.DailyReadingManager;
import unnamed.StorageFolder;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.StackLogger;
import unnamed.StoreInfoSyncer;
import unnamed.SettingsManager;
import unnamed.SubscriptionInfo;
import unnamed.MultiTableRecord;
import unnamed.VerseImageManager;
import unnamed.AppServices;
import unnamed.LibraryProduct;

/**
 * All members are static, so no state is kept between calls.
 */
public class OTCommandUtils
{
    /**
     * The Boolean parameter is unboxed by the if, so passing null throws a NullPointerException
     * instead of showing either message.
     */
    public static void showFetchInfoResult(@NonNull Context context, final int productId, Boolean success)
    {
        if (success)
        {
            Toast.makeText(context, "Fetched info for " + productId, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, "Failed to fetch info for " + productId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showResponseToast(@NonNull Context context, Boolean success) {
        if(success) {
            Toast.makeText(context, "Successful response", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Unsuccessful response", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the body of a Kotlin Function1<Boolean, Unit>, as
     * the NF6841 branch uses it. A true value reports the bar as disabled and false reports it as
     * enabled.
     */
    public static Unit showNoteFormatBarToast(@NonNull Context context, Boolean newValue){
        if(newValue) {
            Toast.makeText(context, "Note Format Bar Disabled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Note Format Bar Enabled", Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * A Toast needs a Looper thread. Posting to a Handler bound to the context's main looper lets
     * a worker thread call this and still have showResponseToast run on the main thread.
     */
    public static void postResultOnMainThread(@NonNull Context context, @NonNull Boolean result) {
        Handler mainThread = new Handler(context.getMainLooper());
        mainThread.post(() -> showResponseToast(context, result));
    }

    /**
     * Branches are tested top to bottom and the first match wins, so their order matters. The
     * deep-link and crash checks are case-insensitive substring tests that run before all others,
     * and codes tested with contains also match when extra text follows them. Returns false only
     * for an unrecognized command; every matched branch returns true, either early or at the end.
     * Branches that use Integer.parseInt throw NumberFormatException when the argument is not
     * numeric.
     */
    public static boolean executeCommand(final Context context, String command)
    {
        // Any string containing the scheme, in any case, is passed whole to the main activity as
        // extras. With CLEAR_TOP, an existing instance of that activity receives the intent once
        // the activities above it are closed.
        if (command.toLowerCase().contains("melvovio://"))
        {
            // See if we can route this to the Activity
            Intent splashActivity = new Intent(context, QuabeVioMainActivity.class);
            splashActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashActivity.putExtra("execute_help_command", true);
            splashActivity.putExtra("help_command", command);
            context.startActivity(splashActivity);
            return true;
        }

        else if (command.toLowerCase().contains("crash"))
        {
            // Calling a method through a null reference throws a NullPointerException, so this
            // branch never reaches the return. It matches any command that contains "crash" in any
            // letter case.
            int crashDebug = ((ObjectArray) null).Length();
        }

        else if (command.equalsIgnoreCase("diag"))
        {
            // Writes four device and install values and the Firebase token through StackLogger,
            // placed between two separator lines.
            String spacer = "----------------------------------------------------------------------------------------------------------------";
            StackLogger.getInstance().printCallerWithMessage( spacer );
            StackLogger.getInstance().printCallerWithMessage ( "Device ID : " + otDevice.getInstance().getPlatformName() );
            StackLogger.getInstance().printCallerWithMessage ( "Install ID : " + otDevice.getInstance().getDisplayName() );
            StackLogger.getInstance().printCallerWithMessage ( "AltInstall ID : " + otDevice.getInstance().getDeviceId2() );
            StackLogger.getInstance().printCallerWithMessage ( "FireBase Token : " + FirebaseTokenPersister.Companion.getToken() );
            StackLogger.getInstance().printCallerWithMessage( spacer );
        }

        else if (command.equals("CA6459"))
        {
            // The reading-plan audio folder sits under the current file-system root. It is deleted
            // only if it exists, but the confirmation toast is shown either way.
            String removePlanAudio = FileSystemUtil.getInstance().getCurrentRootPath();
            removePlanAudio = removePlanAudio + "/readingplans/audio";
            File planAudioFolder = new File(removePlanAudio);
            if (planAudioFolder.exists())
            {
                FileSystemUtil.getInstance().deleteDirectory(planAudioFolder);
            }

            Toast.makeText(context,  context.getString(R.string.support_command_audio_cache_removed), Toast.LENGTH_LONG).show();
        }

        else if (command.equals("FP1245"))
        {
            // The toast is shown before the licenses are removed, so it appears even if the
            // removal is slow.
            Toast.makeText(context,  context.getString(R.string.support_command_removing_audio_keys), Toast.LENGTH_LONG).show();
            LicenseUtil.Companion.removeLicenses();
        }

        // WF3577 - toggle the store preview
        else if (command.equals("WF3577"))
        {
            // Inverts the current drawer-marketing value; the toast text describes the new value.
            boolean isEnabled = DrawerStoreSetting.INSTANCE.shouldShowDrawerMarketing(context);
            DrawerStoreSetting.INSTANCE.setDrawerMarketing(context, !isEnabled);
            String toastOutput = (!isEnabled) ? "Enabled store preview" : "Disabled store preview";
            Toast.makeText(context, toastOutput, Toast.LENGTH_LONG).show();
        }

        // CL6725 - Clear the position locations
        else if (command.contains("CL6725"))
        {
            // "CL6725 42" splits into two tokens and clears blocks for product 42. "CL6725" alone,
            // or with two spaces before the id, gives a token count other than 2, so nothing is
            // cleared and no toast is shown, yet the call still returns true.
            String[] cmdLines = command.split(" ");
            int productId = 0;
            if (cmdLines.length == 2) {
                productId = Integer.parseInt(cmdLines[1]);
                AnnotationManager.getInstance().clearProductBlocks(productId);
                Toast.makeText(context,  context.getString(R.string.support_command_clear_locations), Toast.LENGTH_LONG).show();
            }
        }

        else if (command.equals("LL1434"))
        {
            AnnotationManager.getInstance().rebuildAnnotationLocations();
            Toast.makeText(context,  context.getString(R.string.support_command_clear_long_locations), Toast.LENGTH_LONG).show();
        }

        else if (command.equals("DS0852"))
        {
            DailyReadingManager.getInstance().setLastScannedVersion(0);
            Toast.makeText(context,  context.getString(R.string.support_command_rescan_daily_reading_templates), Toast.LENGTH_LONG).show();
        }
        else if (command.equals("DB7041"))
        {
            DailyReadingManager mgr = DailyReadingManager.getInstance();
            // The import flag is switched on only for the length of this scan and is switched off
            // again below.
            mgr.xmlImportEnabled = true;

            StorageFolder ds = AppServices.getUserData();
            otIDataSourceIterator fileFinder = otIDataSourceIterator.CreateInstance();
            if (fileFinder != null)
            {
                // The manager listens only around FindFilesInPath over the user-data folder, so it
                // receives just this scan's files and is then detached. If CreateInstance returns
                // null, no scan runs, but the scanned version and the flag are still set.
                fileFinder.AddListener(mgr);
                fileFinder.FindFilesInPath(ds);
                fileFinder.RemoveListener(mgr);
            }

            mgr.setLastScannedVersion(4);
            mgr.xmlImportEnabled = false;

            Toast.makeText(context   , "Template Builder Ran", Toast.LENGTH_LONG).show();
        }
        else if (command.contains("CH8320")) {
            // Expects "CH8320 <id>"; any other token count shows the invalid-arguments toast.
            String[] cmdLines = command.split(" ");

            if (cmdLines.length == 2) {
                String args = cmdLines[1];
                int productId = Integer.parseInt(args);
                // The boolean argument is the only difference from NH6289, which passes true. The
                // returned count is placed in the toast.
                int count = AnnotationManager.getInstance().removeAnnotationsByType(productId, false);
                String output = context.getString(R.string.support_command_template_builder_removed) + " " + count + context.getString(R.string.support_command_count_bad_long_highlights_bad_highlights);
                Toast.makeText(context, output, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.support_command_error_invalid_arguments), Toast.LENGTH_LONG).show();
            }
        }
        else if (command.contains("NH6289")){
            // As above, expects "NH6289 <id>"; any other token count reports invalid arguments.
            String[] cmdLines = command.split(" ");
            if(cmdLines.length == 2){
                String args = cmdLines[1];
                int productId = Integer.parseInt(args);
                int count = AnnotationManager.getInstance().removeAnnotationsByType(productId, true);
                String output = context.getString(R.string.support_command_count_bad_long_hightlights_counted) + " " + count + " " + context.getString(R.string.support_command_count_bad_long_highlights_bad_highlights);
                Toast.makeText(context, output, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.support_command_error_invalid_arguments), Toast.LENGTH_LONG).show();
            }
        }
        else if (command.equals("TN9508"))
        {
            // get the value from the database
            VerseImageManager manager = VerseImageManager.getInstance();
            // A missing record is created with false, so the local state starts from false and the
            // first run turns test messages on.
            MultiTableRecord testRecord = MultiTableRecord.findSettingByKey("testMessages");
            if (testRecord == null)
                testRecord = MultiTableRecord.saveSetting("testMessages", false);

            boolean state = false;
            if (testRecord != null) {
                state = testRecord.isSettingEnabled();
            }
            state = !state;
            manager.setTestMessages(context, state);
            // The state is read back from the manager after writing, so the toast reports what the
            // manager returns rather than the inverted local value.
            state = manager.getTestMessages(context);
            if(state) {
                Toast.makeText(context, context.getString(R.string.support_command_test_notifications_enabled), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.support_command_test_notifications_disabled), Toast.LENGTH_LONG).show();
            }

        }
        else if (command.equals("LC3057"))
        {
        	Toast.makeText(context, context.getString(R.string.support_commands_clean_library), Toast.LENGTH_LONG).show();
        }
        else if (command.equals("RA8166"))
        {
            // Run DRM keys for the installed products through the registration process.
            otLibrary library = otLibrary.Instance();
            ObjectArray installedProducts = library.getDownloadedProductIds();

            DRMManager.getInstance().registerProducts(installedProducts, null);
            Toast.makeText(context, context.getString(R.string.support_command_register_installed_resources), Toast.LENGTH_LONG).show();
        }

        else if (command.equals("LD2175")){
            // A read-invert-save toggle of the boolean stored under key 1317, which reads as false
            // when absent. The toast text is the same in either direction.
            boolean DeleteState = SettingsManager.getInstance().readBool(1317, false);
            DeleteState = !DeleteState;
            SettingsManager.getInstance().saveBool(1317, DeleteState, false);
            Toast.makeText(context, context.getString(R.string.support_command_toggle_library_delete), Toast.LENGTH_LONG).show();
        }

        else if (command.equals("DAU8670"))
        {
            // disable async updates
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // When no preferences are available, the command still counts as handled and no
            // restart happens.
            if (prefs == null)
                return true;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AnnotationUpdaterDisabled", true);
            // apply() writes asynchronously. The relaunch below happens two seconds later on a
            // separate thread.
            editor.apply();
            Toast.makeText(context,  context.getString(R.string.support_command_restarting_app_so_changes_will_take_effect), Toast.LENGTH_SHORT).show();
            // The sleep runs on a new thread so the caller is not blocked. After two seconds the
            // main activity is started with reinit-annotations-reboot set. An interrupt or a
            // launch failure is only printed.
            Thread restartThread = new Thread() {
                @Override
                public void run() {
                    try {

                        Thread.sleep(2000);
                        Intent nowIntent = new Intent( context, QuabeVioMainActivity.class );
                        nowIntent.putExtra("reinit-annotations-reboot", true);
                        context.startActivity( nowIntent );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            restartThread.start();
        }
        else if (command.equals("DAU8671"))
        {
            // enable async updates
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs == null)
                return true;

            SharedPreferences.Editor editor = prefs.edit();
            // Same sequence as DAU8670, except that the flag is stored as false.
            editor.putBoolean("AnnotationUpdaterDisabled", false);
            editor.apply();
            Toast.makeText(context,  context.getString(R.string.support_command_restarting_app_so_changes_will_take_effect), Toast.LENGTH_SHORT).show();
            Thread restartThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        Intent nowIntent = new Intent( context, QuabeVioMainActivity.class );
                        nowIntent.putExtra("reinit-annotations-reboot", true);
                        context.startActivity( nowIntent );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            restartThread.start();
        }

        else if (command.equals("PD4295"))
        {
            // Rebuild sort order for local library.
            final AsyncTask<Void, Void, Void> backgroundRebuildLibraryFromDocumentScan = new AsyncTask<Void, Void, Void>()
            {
                // Created in onPreExecute on the UI thread and dismissed in onPostExecute.
                // AsyncTask runs these in that order, so the field is set before it is used.
                private ProgressDialog dialog;

                @Override
                public void onPreExecute()
                {
                    dialog = new ProgressDialog(context);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.setMessage(context.getString(R.string.text_view_loading));
                    dialog.show();
                }

                @Override
                public Void doInBackground(Void... params)
                {
                    otLibrary library = otLibrary.Instance();
                    // Runs off the UI thread. The library's local files are reset first, then the
                    // related-content sections are rescanned.
                    library.resetLocalFiles("OTCommandUtils-backgroundRebuildLibraryFromDocumentScan");

                    RCUserQueryProvider rcDelegate = RCUserQueryProvider.Instance();
                    rcDelegate.RescanSections();
                    return null;
                }

                @Override
                public void onPostExecute(Void result)
                {
                    dialog.dismiss();
                    Toast.makeText(context,  context.getString(R.string.support_command_library_rescan), Toast.LENGTH_LONG).show();
                }
            };

            // AsyncTask.execute must be called on the UI thread, because onPreExecute runs on the
            // calling thread and shows the dialog there.
            backgroundRebuildLibraryFromDocumentScan.execute();
        }

        else if (command.equals("SM9264"))
        {
            // Show / hide subscription marketing
            boolean showMarketing = SubscriptionMarketingToggle.INSTANCE.getMarketingActive();
            showMarketing = !showMarketing;
            SubscriptionMarketingToggle.INSTANCE.setMarketingActive(showMarketing);
            String status = showMarketing ? "ON" : "OFF";
            if (showMarketing) {
                // The feed is initialized only when marketing is switched on; switching it off
                // leaves the feed untouched.
                SubscriptionFeedParser.INSTANCE.initializeFeed();
            }
            Toast.makeText(context, "Subscriptions " + status, Toast.LENGTH_LONG).show();
            return true;
        }

        else if (command.equals("LS9823"))
        {
            // The same comma-separated string goes to both the toast and the log.
            String subscriptionIds = getSubscriptionIdsAsString();
            Toast.makeText(context, "Subscription IDs: " + subscriptionIds, Toast.LENGTH_LONG).show();
            Log.i("LS9823", subscriptionIds);
            return true;
        }

        else if (command.equalsIgnoreCase("LOGFLURRY"))
        {
            ActivityManager manager = ActivityManager.Instance();
            QuabeVioMainActivity mainActivity = manager.GetAsQuabeVioMainActivity();
            // Unlike the DAU commands, this writes to the main activity's private preferences and
            // uses commit(). commit() finishes writing before the restart thread starts.
            SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
            if (prefs == null) {
                return true;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("LOGFLURRYEVENTS", true);
            editor.commit();
            Toast.makeText(context,  context.getString(R.string.support_command_restarting_app_so_changes_will_take_effect), Toast.LENGTH_SHORT).show();
            Thread restartThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        Intent nowIntent = new Intent( context, QuabeVioMainActivity.class );
                        nowIntent.putExtra("reinit-annotations-reboot", true);
                        context.startActivity( nowIntent );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            restartThread.start();
        }

        else if(command.equalsIgnoreCase("UL2865"))
        {
            //Fetch Library first to update to latest Library Products
            otLibrary library = otLibrary.Instance();
            library.fetchLibrary(true, "OTCommandUtils-UpdateLibraryCommand", null);

            //Then Sync the Store Info
            StoreInfoSyncer.syncStoreInfoSet(true);

            Toast.makeText(context, "Updating Library Contents", Toast.LENGTH_LONG).show();
            return true;
        }

        else if(command.equalsIgnoreCase("LEL202507")){
            // Send the diagnostic log file and report the result on the main thread
            otLibrary library = otLibrary.Instance();
            // The send starts while holding otLibrary.instanceLock, and returning inside the block
            // releases the lock.
            synchronized (otLibrary.instanceLock) {
                library.sendDiagnostics(new ContextAsyncTask(context));
                return true;
            }
        }

        else if(command.equalsIgnoreCase("DF6847")){
            // toggle the disableFullscreenAd boolean
            SettingsManager settingsManager = SettingsManager.getInstance();
            final boolean prev = settingsManager.readBool(1369, false);
            settingsManager.saveBool(1369, !prev, false);
            // The toast reports the new state: if prev was false, ads are now reported as
            // disabled.
            Toast.makeText(context, "Fullscreen ads " + (!prev ? "disabled" : "enabled"), Toast.LENGTH_LONG).show();
            return true;
        }

        else if(command.contains("FM4762"))
        {
            //Fetch Metadata for a specific product
            String[] cmdLines = command.split(" ");
            // "FM4762" alone gives one token and reports that an id is required, and an id of 0
            // does the same below.
            if( cmdLines == null || cmdLines.length == 1 ){
                Toast.makeText(context, "Product ID required", Toast.LENGTH_LONG).show();
                return true;
            }
            if( cmdLines.length >= 2 ){
                // "FM4762 123" gives productId 123, which is widened to 123L for the library
                // lookup. Any tokens after the id are ignored.
                int productId = Integer.parseInt(cmdLines[1]);
                if (productId == 0)
                {
                    Toast.makeText(context, "Product ID required", Toast.LENGTH_LONG).show();
                    return true;
                }

                Toast.makeText(context, "Fetching " + productId, Toast.LENGTH_LONG).show();
                long otId = (long) productId;
                // The task runs only when the document exists and its license can be opened.
                // Otherwise the dispatcher is invoked directly with false, so the caller is still
                // notified.
                CallbackDispatcher callback = new CallbackDispatcher(context, productId, 1);

                otLibrary library = otLibrary.Instance();
                LibraryProduct document = library.getDocument(otId);
                if( document != null && document.getLicense().canOpen() ){
                    CallbackTask task = new CallbackTask(otId, callback, 1);
                    otTask.Run(task);
                } else {
                    callback.invoke(false);
                }
            }
            return true;
        }

        else if (command.equalsIgnoreCase("NF6841"))
        {
            // The toggle receives this completion and passes it the new value. Only then is the
            // toast shown, so this branch shows nothing itself.
            Function1<Boolean, Unit> completion = newResult -> showNoteFormatBarToast(context, newResult);
            AnnotationPreferences.INSTANCE.javaCompatToggleGrayedOutToolbar(completion);
        }

        else if (command.equalsIgnoreCase("OU1387"))
        {
            // toggle returns the new state, and the toast prints that value.
            boolean enabled = OTURLTestSetting.INSTANCE.toggle(context);
            Toast.makeText(context, "Toggled OT URL Testing UI: "+enabled, Toast.LENGTH_LONG).show();
            return true;
        }

        else if (command.contains("BU8764"))
        {
            String[] cmdLines = command.split(" ");
            if( cmdLines == null || cmdLines.length == 1 ){
                // With no ids, every book set's upsell data is replaced by an empty list.
                LibraryPreferences.INSTANCE.getLIBRARY_BOOK_SET_UPSELL_ITEMS().getSetUpsellItems().invoke(context, new ArrayList<>());
                Toast.makeText(context, "Resetting all book set upsells", Toast.LENGTH_LONG).show();
                return true;
            }
            List<UpsellItemDataGSON> searchedItems = LibraryPreferences.INSTANCE.getLIBRARY_BOOK_SET_UPSELL_ITEMS().getGetUpsellItemsData().invoke(context);
            String productsReset = "";
            // The loop starts at index 0, so the command token itself is also parsed. It fails
            // Long.parseLong and the empty catch drops it, as it does any other non-numeric token.
            // For example, "BU8764 55 x 77" clears only the sets with ids 55 and 77.
            for( int i = 0; i < cmdLines.length; i++ ){
                String searchProduct = cmdLines[i];
                try{
                    long otBookSetId = Long.parseLong(searchProduct);
                    for( UpsellItemDataGSON currentSet : searchedItems ){
                        if( currentSet.getOtBookSetId() == otBookSetId ){
                            // A matching set has all four of its upsell sets replaced with new
                            // empty sets; sets whose id does not match stay as they were.
                            currentSet.setAllUpsells(new ArraySet<>());
                            currentSet.setUpgradeTabUpsellsSeen(new ArraySet<>());
                            currentSet.setNotificationItemBadgeUpsellsSeen(new ArraySet<>());
                            currentSet.setNotificationItemVisibleUpsellsSeen(new ArraySet<>());
                            productsReset += ", ";
                        }
                    }
                }catch( NumberFormatException n ){}
            }

            // The whole list, changed or not, is written back in one call.
            LibraryPreferences.INSTANCE.getLIBRARY_BOOK_SET_UPSELL_ITEMS().getSetUpsellItems().invoke(context, searchedItems);
            Toast.makeText(context, "Resetting: " + productsReset, Toast.LENGTH_LONG).show();
            return true;
        }

        else
        {
            // This is the only path that returns false.
            Toast.makeText(context,  context.getString(R.string.support_command_invalid_command), Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached by the matched branches that have no early return.
        return true;
    }

    /**
     * Joins each subscription's unique id with commas and adds no trailing comma, so ids a, b and
     * c give "a,b,c". An empty subscription list leaves the builder empty, and "None" is returned
     * instead.
     */
    private static String getSubscriptionIdsAsString() {
        StringBuilder builder = new StringBuilder();
        // Build the ID list
        ObjectList2 subscriptionList = otLibrary.Instance().getSubscriptions();
        for (int i = 0; i < subscriptionList.Length(); ++i) {
            SubscriptionInfo subscription = (SubscriptionInfo)subscriptionList.getAt(i);
            builder.append(subscription.GetUniqueId());
            if (i < subscriptionList.Length() - 1) {
                builder.append(",");
            }
        }

        if (builder.length() == 0) {
            return "None";
        }

        return builder.toString();
    }
}
