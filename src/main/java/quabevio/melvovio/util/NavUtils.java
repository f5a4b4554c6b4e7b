/*
 * Static helpers that move the user to screens across the app. Most screen helpers choose by
 * device: on tablets they post an OpenDrawerEvent2 carrying a route string on UXEventBus, and on
 * phones they start a full-screen launcher with the same route. Split-window helpers go through
 * openSplitWindow and set the visible tab on a fresh SplitWindowRepo. Some set the tab before that
 * call and some after it. Message helpers locate a message by id and hand it to handleMessage.
 * Reading-plan links fetch a template off the main thread, then navigate through the shared
 * handler after a delay.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.annotations.SyncDialog;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher;
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes;
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent;
import quabevio.melvovio.fragments.drawer.OpenDrawerEvent2;
import quabevio.melvovio.fragments.help.HelpLauncher;
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes;
import quabevio.melvovio.fragments.library.LibraryLauncher;
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes;
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo;
import quabevio.melvovio.fragments.search.SearchBookContentLauncher;
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes;
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum;
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo;
import quabevio.melvovio.fragments.sync.SyncLogLauncher;
import quabevio.melvovio.fragments.sync.navigation.SyncScreenRoutes;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.messaging.MessageLauncher;
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes;
import quabevio.melvovio.relatedcontent.DefaultEntityDbCallback;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.util.images.AsyncTask;
import quabevio.melvovio.views.tutorials.repo.TutorialRepo;

import core.otBook.library.otLibrary;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import unnamed.IndexedSequence;
import unnamed.MarkerInterface;
import unnamed.ReadingPlanTemplate;
import unnamed.StackLogger;
import unnamed.ReadableMessage;
import unnamed.DeviceRegistry;
import unnamed.AppNavigator;
import unnamed.ManagedDataObject;
import unnamed.LibraryProduct;

public class NavUtils {

    /**
     * Handler() binds to the Looper of the thread that first loads NavUtils, and throws if that
     * thread has none. Every delayed post from showReadingPlans therefore runs on that thread.
     */
    static final Handler handler = new Handler();

    @SuppressWarnings("unused")
    public static void openSearch(Context context, final String query) {
        // Delegates with a product id of -1; SearchBookContentScreen.withArgs decides what that
        // value selects.
        openSearch(context, query, -1);
    }

    /**
     * @param productId long
     *
     */
    @SuppressWarnings("unused")
    public static void openSearch(final Context context, final String query, final long productId) {
        SearchBookContentLauncher launcher = new SearchBookContentLauncher();
        // The query and product id are packed into one route string, which the launcher opens full
        // screen with the given context.
        String searchRoute = SearchBookContentScreenRoutes.SearchBookContentScreen.INSTANCE.withArgs(query, productId);
        launcher.launchSearchBookContentFullscreen(searchRoute, context);
    }

    /**
     * @param view View
     */
    private static void showMoreReadingPlans(View view) {
        // Puts window id 1 and the reading-plans navigation graph in the bundle. NrpUtil navigates
        // from the view, using the view's own context.
        Bundle bundle = new Bundle();
        bundle.putInt("WindowID", 1);
        bundle.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
        NrpUtil.INSTANCE.navToReadingPlans(view.getContext(), view, bundle);
    }

    public static void showLogin(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity for
        // startActivity to succeed.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LAUNCH_SOURCE", "nav_utils");
        context.startActivity(intent);
    }

    public static void showLogin(Context context, boolean loginPrompt) {
        // Same launch as the one-argument overload, but the extras go through a Bundle, and
        // loginPrompt is carried under "create-account".
        Bundle bundle = new Bundle();
        bundle.putBoolean("create-account", loginPrompt);
        bundle.putString("LAUNCH_SOURCE", "nav_utils");
        Intent intent = new Intent(context, quabevio.melvovio.activities.LoginActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * @param messageID String
     */
    public static void handleMatchingMessage(final String messageID, final IndexedSequence allMessages) {
        // Linear scan: the first message whose id matches ignoring case is opened, and the loop
        // stops. If nothing matches, nothing happens. Every element is cast to ReadableMessage, so
        // any other element type throws ClassCastException.
        Iterator<? extends MarkerInterface> iter = allMessages.iterator();
        while (iter.hasNext()) {
            final ReadableMessage aMessage = (ReadableMessage) iter.next();
            if (aMessage.getId().equalsIgnoreCase(messageID)) {
                handleMessage(ActivityManager.Instance().GetAsQuabeVioMainActivity(), aMessage);
                break;
            }
        }
    }

    public static void openLookupInSplitWindow() {
        // Opens the split window first, then selects the LOOKUP tab on a new repo instance.
        openSplitWindow();

        SplitWindowRepo windowRepo = new SplitWindowRepo();
        windowRepo.setSplitWindowTabJavaCompat(SplitWindowTabsEnum.LOOKUP);
    }

    public static void openResourceGuideTabInSplitWindow() {
        openSplitWindow();

        SplitWindowRepo windowRepo = new SplitWindowRepo();
        windowRepo.setSplitWindowTabJavaCompat(SplitWindowTabsEnum.RESOURCE_GUIDE);
    }

    public static void handleMessage(final Activity parent, final MarkerInterface messageItem) {
        // A null message is ignored. A non-null message must be a ReadableMessage, because both
        // branches cast it to read its id.
        if (messageItem != null) {

            if (UIUtils.isTablet()) {
                UXEventBus.getDefault().post(new OpenDrawerEvent2(MessagesScreenRoutes.MessageDetailScreen.INSTANCE.withArgs(((ReadableMessage) messageItem).getId())));

            } else {
                // Phones open the message detail route in a separate activity started from parent.
                MessageLauncher.INSTANCE.launchMessageActivity(parent, MessagesScreenRoutes.MessageDetailScreen.INSTANCE.withArgs(((ReadableMessage) messageItem).getId()));

            }


        }
    }

    public static void handleMessages() {
        // The branch here is isPhone, while the other screen helpers branch on isTablet. Phones
        // get the message list activity; all other devices get the list route in the drawer.
        if (UIUtils.isPhone()) {
            MessageLauncher.INSTANCE.launchMessageActivity(ActivityManager.Instance().GetAsQuabeVioMainActivity(), MessagesScreenRoutes.MessageListScreen.INSTANCE.getRoute());
        } else {
            UXEventBus.getDefault().post(new OpenDrawerEvent2(MessagesScreenRoutes.MessageListScreen.INSTANCE.getRoute()));
        }
    }

    public static void openLastOpenedInSplitWindow(Context context) {
        long windowID = 2L;
        // Looks up the last recorded event for window 2 in AppNavigator.
        ManagedDataObject lastReadRecord = AppNavigator.getInstance().getEventForWindow(windowID);

        if (lastReadRecord != null) {
            long productId = lastReadRecord.getInt64AtColumnNamed("productId");
            // A record exists: its productId column is read and opened through
            // openProductInSplitWindow, which may end up on the product page or a toast instead of
            // the split window.
            openProductInSplitWindow(context, productId);

        } else {
            // No record: the split window opens on the PARALLEL tab, which is selected before
            // opening.
            SplitWindowRepo windowRepo = new SplitWindowRepo();
            windowRepo.setSplitWindowTabJavaCompat(SplitWindowTabsEnum.PARALLEL);
            openSplitWindow();
        }
    }

    public static void openLibrary(Context context) {
        LibraryLauncher launcher = LibraryLauncher.INSTANCE;
        String libraryScreenRoute = LibraryScreenRoutes.MainLibraryScreen.INSTANCE.getRoute();
        launcher.launchLibrary(context, libraryScreenRoute);
    }

    /**
     * @param context Context
     */
    public static void openLookupResponsive(Context context, String query) {
        // The context is held only weakly by the callback. checkDownloads receives the callback,
        // and its lambda opens the lookup tab in the split window.
        DefaultEntityDbCallback dataCallback = new DefaultEntityDbCallback(
                new WeakReference<>(context),
                () -> openLookupInSplitWindow());

        FirstRunUtil.Companion.checkDownloads(dataCallback, false);
    }

    public static void openNotesInSplitWindow() {
        // The NOTES tab is selected before the split window is opened.
        SplitWindowRepo windowRepo = new SplitWindowRepo();
        windowRepo.setSplitWindowTabJavaCompat(SplitWindowTabsEnum.NOTES);
        openSplitWindow();
    }


    public static void openProductInSplitWindow(Context context, long productId) {
        final LibraryProduct libraryProduct = otLibrary.getInstance().getDocument(productId);
        // The split web view is used only when the library has the document, it has an audio file,
        // and its document type is 1. If the main activity is null, nothing is shown.
        if (libraryProduct != null && libraryProduct.getAudioFile() != null && libraryProduct.getDocumentType() == 1) {
            if (ActivityManager.Instance().GetAsQuabeVioMainActivity() != null) {
                openSplitWindow();

                BibleWebViewRepo.INSTANCE.openDocumentInSplitWebView(libraryProduct, null);
            }

        } else if (QuabeVioApplication.getInstance().networkConnected()) {
            Bundle bundle = new Bundle();
            bundle.putLong("ProductID", productId);
            bundle.putString("launch_source", "url");
            OTFragmentActivity.launch(context, ProductFragment.class, bundle);

        } else {
            int bookNotOpenedMessage = R.string.library_network_unavailable;
            Toast.makeText(context, context.getString(bookNotOpenedMessage), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openResourceGuideInSplitWindow(final Context context) {
        // Same weak-context pattern as openLookupResponsive, but the callback opens the resource
        // guide tab.
        DefaultEntityDbCallback dataCallback = new DefaultEntityDbCallback(
                new WeakReference<>(context),
                () -> openResourceGuideTabInSplitWindow());

            FirstRunUtil.Companion.checkDownloads(dataCallback, false);

    }
    public static void openResourceGuideLookup(final Context context, String query) {
        openLookupResponsive(context, query);
    }


    /**
     * Closes the drawer, opens the split window and shows the toolbar.
     */
    public static void openSplitWindow() {
        // The drawer is closed through the bus before the split window opens with the reason
        // "other_user_action". The toolbar is made visible last.
        UXEventBus.getDefault().post(new CloseDrawerEvent());
        SplitWindowRepo spr = new SplitWindowRepo();
        spr.openSplitWindowJavaCompat("other_user_action");

        new MainToolbarRepo().setToolbarVisibilityJavaCompat(true);
    }

    public static void performSync(FragmentActivity context) {
        // Signed-in users get the sync dialog. Everyone else is sent to login through the
        // one-argument showLogin.
        if (MelvoVioAccountManager.getInstance().isAuthenticated()) {
            new SyncDialog(context).show();

        } else {
            showLogin(context);
        }
    }

    public static void showAbout(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            // Tablets show About in the drawer; phones open it through HelpLauncher.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(HelpScreenRoutes.AboutUsScreen.INSTANCE.getRoute()));

        } else {
            HelpLauncher.INSTANCE.launchHelpActivity(HelpScreenRoutes.AboutUsScreen.INSTANCE.getRoute(), context);
        }
    }

    public static void showHelp(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            // Same tablet/phone split as showAbout, using the help menu route.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(HelpScreenRoutes.HelpMenuScreen.INSTANCE.getRoute()));

        } else {
            HelpLauncher.INSTANCE.launchHelpActivity(HelpScreenRoutes.HelpMenuScreen.INSTANCE.getRoute(), context);
        }
    }

    public static void showHighLights(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            // Tablets put the highlight color selection route in the drawer; phones open the
            // annotations screen full screen.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(AnnotationScreenRoutes.HighlightColorSelectionScreen.INSTANCE.getRoute()));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.HighlightColorSelectionScreen.INSTANCE.getRoute(), context);
        }
    }

    public static void showHistory(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            // Same split as showHighLights, using the reading history route.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(AnnotationScreenRoutes.ReadingHistoryScreen.INSTANCE.getRoute()));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.ReadingHistoryScreen.INSTANCE.getRoute(), context);
        }
    }

    /**
     * Fetches the messages and opens the one whose ID matches.
     *
     * @param messageID String
     */
    public static void showMessageMatchingID(String messageID) {
        // The callback receives the fetched messages, casts them to IndexedSequence and passes
        // them to handleMatchingMessage with the captured id.
        DeviceRegistry.getInstance().sendInstallMessage(allMessages -> handleMatchingMessage(messageID, (IndexedSequence) allMessages));
    }

    public static void showMoreReadingPlansAtTab(int TabIndex) {
    }

    public static void showNotes(Context context) {
        //Open side drawer or open Activity
        String route = AnnotationScreenRoutes.AnnotationOverviewScreen.INSTANCE.withArgs(
                -1L,
                -1L,
                1L,
                1L
        );
        if (UIUtils.isTablet()) {
            UXEventBus.getDefault().post(new OpenDrawerEvent2(route));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(route, context);
        }
    }

    public static void showPlaybackFragment() {
        // Plays on the main activity obtained from ActivityManager, with source "nav_utils" and
        // false for the last flag.
        AudioPlayerFragment.Companion.launchCurrent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), "nav_utils", false);
    }

    public static void showReadingPlans(String templateId) {
        // The current call stack is logged before any parsing.
        StackLogger.getInstance().printStackTrace();

        final Bundle bundle = new Bundle();
        long value = -1;
        try {
            // "42" starts a fetch of template 42. "0" or a negative value does nothing. "abc"
            // throws, is caught below and is only logged, so no screen opens.
            value = Long.parseLong(templateId);
            if (value > 0) {
                new AsyncTask<Long, Void, ReadingPlanTemplate>() {

                    // This field shadows the outer templateId string. doInBackground sets it and
                    // onPostExecute reads it.
                    long templateId;

                    @Override
                    public void onPostExecute(ReadingPlanTemplate readingPlanTemplate) {
                        // TEMPLATE_ID is added only for a fetched template with a non-empty title.
                        // Navigation to reading plans happens either way, with or without the
                        // template.
                        if (readingPlanTemplate != null) {
                            final String title = readingPlanTemplate.resolvePath("title");
                            if (title != null && title.length() > 0) {
                                bundle.putLong("TEMPLATE_ID", this.templateId);
                            }
                        }
                        showReadingPlans(bundle);

                    }

                    @Override
                    public ReadingPlanTemplate doInBackground(final Long... templateId) {
                        int userId = 0;
                        // Takes the single Long that executeOnExecutor passed in and fetches that
                        // template for user id 0.
                        this.templateId = templateId[0];
                        return ReadingPlanTemplate.fetchTemplate(userId, this.templateId);
                    }

                    private void showReadingPlans(Bundle bundle) {
                        // Runs 250 ms later on the handler's thread. It adds window id 1, source
                        // "url" and the navigation graph to the same captured bundle, navigates
                        // from the main activity at the tutorial's reading-plans position, then
                        // closes the drawer.
                        handler.postDelayed(() -> {
                            bundle.putInt("WindowID", 1);
                            bundle.putString("source", "url");
                            bundle.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
                            NrpUtil.INSTANCE.navToReadingPlans(
                                    ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                    TutorialRepo.INSTANCE.getReadingPlansPosition().getValue(),
                                    bundle);

                            UXEventBus.getDefault().post(new CloseDrawerEvent());
                        }, 250);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Parse failures are logged to Crashlytics with the raw string, followed by the
            // exception.
            CrashlyticsDelegate.Companion.log("Could not parse String to Long: " + templateId);
            CrashlyticsDelegate.Companion.logException(e);
        }
    }

    public static void showMoreReadingPlans() {
    }

    public static void showRibbons(Context context) {
        //Open side drawer or open Activity
        String route = AnnotationScreenRoutes.AnnotationOverviewScreen.INSTANCE.withArgs(
                -1L,
                -1L,
                4096L,
                1L
        );
        if (UIUtils.isTablet()) {
            // Tablets show this route in the drawer; phones open the annotations screen full
            // screen.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(route));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(route, context);
        }
    }

    public static void showSavedPassages(Context context) {
        //Open side drawer or open Activity
        String route = AnnotationScreenRoutes.AnnotationOverviewScreen.INSTANCE.withArgs(
                -1L,
                -1L,
                256L,
                1L
        );
        if (UIUtils.isTablet()) {
            // Same tablet/phone split as showRibbons.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(route));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(route, context);
        }
    }

    public static void showSyncLog(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            UXEventBus.getDefault().post(new OpenDrawerEvent2(SyncScreenRoutes.SyncLogMenuScreen.INSTANCE.getRoute()));

        } else {
            // Phones open the sync log activity with no route argument; tablets get the sync log
            // menu route in the drawer.
            SyncLogLauncher.INSTANCE.launchSyncLogActivity(context);
        }
    }

    public static void showTags(Context context) {
        //Open side drawer or open Activity
        if (UIUtils.isTablet()) {
            // Tablets show tag selection in the drawer; phones open the annotations screen full
            // screen.
            UXEventBus.getDefault().post(new OpenDrawerEvent2(AnnotationScreenRoutes.TagSelectionScreen.INSTANCE.getRoute()));

        } else {
            AnnotationsLauncher.INSTANCE.launchAnnotationsScreenFullscreen(AnnotationScreenRoutes.TagSelectionScreen.INSTANCE.getRoute(), context);
        }
    }
}
