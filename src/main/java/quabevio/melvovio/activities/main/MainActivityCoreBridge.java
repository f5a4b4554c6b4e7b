/*
 * Turns core notifications into main-activity actions. DRM access notifications open a DRM dialog
 * or repost a reopen request. Reading-plan notifications log analytics, remember the opened plan,
 * cancel alarms, launch a completion dialog or forward assignment changes to the audio
 * reading-plan event bus. HandleNotification may arrive on any thread and moves to the main
 * activity's UI thread, where runNotificationOnUi picks a branch by the notification name. The
 * paused and resumed callbacks keep an isResumed flag that gates only the completion dialog.
 */
package quabevio.melvovio.activities.main;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.dialogs.DRMDialogFragment;
import quabevio.melvovio.events.DailyReadingAssignmentStatusChanged;
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.application.otNotificationCenter;

import java.util.HashMap;
import java.util.Map;

import unnamed.DailyReadingManager;
import unnamed.ComparableObject;
import unnamed.ManagedDataObject;
import unnamed.NotificationSender;
import unnamed.ReadingPlanRecord;
import unnamed.ReadingPlanAssignment;
import unnamed.ReadingTemplate;
import unnamed.StoreInfoSyncer;
import unnamed.StringUtil;
import unnamed.TitleHolder;
import unnamed.DRMLicenseRecord;
import unnamed.LibraryProduct;

public class MainActivityCoreBridge implements OTBridgeableObject, LifecycleObserver {

    /**
     * Shared-preferences key under which the id of the plan whose assignment just began is stored.
     */
    public final static String LAST_OPENED_READING_PLAN = "LAST_OPENED_READING_PLAN";

    private final Context context;

    /**
     * Set by the lifecycle callbacks below and false until the first ON_RESUME, so a completion
     * that arrives before resume or while paused shows no dialog.
     */
    private boolean isResumed = false;

    public MainActivityCoreBridge(Context context) {
        this.context = context;
    }

    @Override public void HandleNotification (
            final unnamed.ComparableObject sender,
            final String notification,
            final unnamed.ComparableObject inData) {

        // Without an activity manager or a main activity the notification is dropped, not queued.
        if (ActivityManager.Instance() == null)
            return;

        QuabeVioMainActivity activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        if (activity != null) {
            // Every branch may show dialogs, so the work is moved onto the UI thread; the lambda
            // captures the arguments and runNotificationOnUi runs later, after this call has
            // returned.
            activity.runOnUiThread(() -> runNotificationOnUi(notification, inData, activity, sender));

        }
    }

    /**
     * Compares the notification name against each known name in turn and ignores any other name;
     * each DRM path ends in at most one dialog or one reposted notification.
     */
    public void runNotificationOnUi(final String _notification,
                                     final ComparableObject _inData,
                                     QuabeVioMainActivity activity,
                                     ComparableObject _sender) {

        // Both DRM names share the product-id lookup below; the paths split afterwards on which
        // name arrived.
        if (StringUtil.compare(_notification, "DRMBlockedAccess") == 0 || StringUtil.compare(_notification, "DRMPromptOnAccess") == 0) {
            if (_inData != null) {
                // Zero means no product was found: any payload that is neither a title holder nor
                // a library product leaves it at zero, and the notification then does nothing.
                long productId = 0;
                if (_inData instanceof TitleHolder) {
                    TitleHolder holder = (TitleHolder) _inData;
                    productId = holder.title.GetObjectId();
                }
                // Checked after TitleHolder, so a payload that is both gets the product's own id.
                if (_inData instanceof LibraryProduct) {
                    LibraryProduct lp = (LibraryProduct) _inData;
                    productId = lp.GetObjectId();
                }

                if (productId != 0) {
                    if (_notification.compareTo("DRMPromptOnAccess") == 0) {
                        // A prompt needs a license record; when none is found the method falls
                        // through and shows nothing.
                        DRMLicenseRecord licenseRecord = DRMManager.getInstance().findLicense(productId);
                        if (licenseRecord != null) {
                            StoreInfoSyncer syncer = licenseRecord.expiration;
                            // The dialog kind comes from the license's expiration syncer: 6 when
                            // there is none, 3 when its failed flag is set, 2 otherwise. For
                            // example, a license whose syncer has failed opens kind 3.
                            if (syncer == null) {
                                NotificationSender request = new NotificationSender(productId, 6);
                                DRMDialogFragment.Companion.show(activity, request);
                            } else if (syncer.failed) {
                                NotificationSender request = new NotificationSender(productId, 3);
                                DRMDialogFragment.Companion.show(activity, request);
                            } else {
                                NotificationSender request = new NotificationSender(productId, 2);
                                DRMDialogFragment.Companion.show(activity, request);
                            }
                            return;
                        }
                    } else {
                        // Blocked access to a product that the DRM manager does not report as
                        // unlicensed is handled only for title payloads; other payloads fall
                        // through silently.
                        if (!DRMManager.getInstance().isUnlicensed(productId)) {
                            if (_inData instanceof TitleHolder) {
                                TitleHolder holder = (TitleHolder) _inData;
                                ManagedDataObject title = holder.title;
                                // When the title's own id is unlicensed, ReopenDocument is
                                // reposted at once with the original sender and payload. Otherwise
                                // a kind 1 dialog carries ReopenDocument and the holder, so the
                                // dialog can post it later.
                                if (title != null && DRMManager.getInstance().isUnlicensed(title.GetObjectId())) {
                                    otNotificationCenter.Instance().PostNotification(_sender, "ReopenDocument", _inData);
                                } else {
                                    NotificationSender request = new NotificationSender(productId, 1);
                                    request.notificationName = "ReopenDocument";
                                    request.userInfo = holder;
                                    DRMDialogFragment.Companion.show(activity, request);
                                }
                                return;
                            }
                        } else {
                            // An unlicensed title still gets the ReopenDocument follow-up
                            // attached, while other payloads get a bare kind 1 dialog with nothing
                            // to repost.
                            if (_inData instanceof TitleHolder) {
                                NotificationSender request = new NotificationSender(productId, 1);
                                request.notificationName = "ReopenDocument";
                                request.userInfo = (TitleHolder) _inData;
                                DRMDialogFragment.Companion.show(activity, request);
                                return;
                            }

                            NotificationSender request = new NotificationSender(productId, 1);
                            DRMDialogFragment.Companion.show(activity, request);
                            return;
                        }
                    }
                }
            }
        } else if (_notification.compareTo("NotifReadingAssignmentBegan") == 0) {
            // Analytics need the current plan; when it cannot be loaded no event is logged, but
            // the plan id is still stored below.
            ReadingPlanRecord plan = ReadingPlanRecord.load(DailyReadingManager.getInstance().currentPlanId);
            Map parameters = new HashMap<String, String>();

            if (plan != null) {
                // The preferred product decides the reported type: "audio" when its document type
                // is 2, "text" for any other type, and "unknown" when the library has no such
                // document.
                LibraryProduct product = otLibrary.getInstance().getDocument(plan.getInt64AtColumnNamed("preferred_product_id"));
                String t = "unknown";
                if (product != null) {
                    t = product.getDocumentType() == 2 ? "audio" : "text";
                }

                String finalT = t;
                // template_id falls back to 0 when the plan has no cached template, and has_goal
                // is true only for goal type 2.
                AnalyticsDelegate.Companion.logEvent("daily_reading", "start_reading", new AnalyticsParam[]{
                        new AnalyticsParam("template_id", plan.cachedTemplate != null ? ((ReadingTemplate) plan.cachedTemplate).templateId : 0L),
                        new AnalyticsParam("preferred_bible_type", finalT),
                        new AnalyticsParam("pref_bible_id", plan.getInt64AtColumnNamed("preferred_product_id")),
                        new AnalyticsParam("has_goal", plan.getGoalType() == 2),
                        new AnalyticsParam("source", "unknown")
                });
            }

            // The id is read again from the manager rather than from the loaded plan, so it is
            // stored even when plan is null.
            long id = DailyReadingManager.getInstance().currentPlanId;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            editor.putLong(LAST_OPENED_READING_PLAN, id);
            // apply writes the preference asynchronously, so the UI thread does not wait for the
            // disk.
            editor.apply();

            DailyReadingManager dailyReadingManager = DailyReadingManager.getInstance();
            // Metadata row 101 holds the last loaded plan id; a missing row reads as 0.
            ManagedDataObject md = dailyReadingManager.findMetaDataById(101L);
            long lastLoadedPlanId = md != null ? md.getInt64AtColumnNamed("meta_data_value") : 0L;

            // The row is overwritten with the current id only when the stored id no longer loads a
            // plan, so a stored id that still loads a plan is kept.
            if (ReadingPlanRecord.loadFrom(lastLoadedPlanId, dailyReadingManager) == null) {
                DailyReadingManager dailyReadingManager2 = DailyReadingManager.getInstance();
                ManagedDataObject md2 = dailyReadingManager2.findMetaDataById(101L);

                if (md2 == null) {
                    // When no row is found by id, it is looked up again by id together with the
                    // title "default_plan".
                    md2 = dailyReadingManager2.findMetaDataByTitle(101L, "default_plan");
                }

                md2.putInt64AtColumnNamed("meta_data_value", id);
                md2.Save();
            }

        } else if (_notification.compareTo("NotifReadingPlanCompleted") == 0) {

            if (_inData instanceof  ReadingPlanRecord) {
                ReadingPlanRecord rp = (ReadingPlanRecord) _inData;
                // Alarms for the completed plan are cancelled whether or not the dialog is shown.
                ReadingPlanDaySelector.cancelAlarmsCompletedPlan(this.context, rp);

                // Launch the completion dialog
                if (this.context != null && isResumed) {
                    ReadingPlanCompleteDialog.Companion.launch(this.context, rp.GetObjectId(), true);
                }
            }

        } else if (_notification.compareTo("DailyReadingAssignmentStatusChanged") == 0) {

            // Payloads that are not assignments are ignored; an assignment is wrapped in an event
            // and posted to the default audio reading-plan bus.
            if (_inData instanceof  ReadingPlanAssignment) {
                ReadingPlanAssignment assignment = (ReadingPlanAssignment) _inData;
                EventBusAudioReadingPlans.getDefault().post(new DailyReadingAssignmentStatusChanged(assignment));
            }
        }
    }

    /**
     * This bridge has no core bridge object of its own, and callers receive null.
     */
    @Override public OTBridgeObject getCoreBridge() {
        return null;
    }

    /**
     * These callbacks take effect only once this object is added as an observer to a lifecycle,
     * and all they do is flip isResumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void paused()
    {
        isResumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed()
    {
        isResumed = true;
    }
}
