package unnamed;

import android.app.Activity;
import android.os.ConditionVariable;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.util.Consumer;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.dialogs.DRMDialogFragment;
import quabevio.melvovio.firstRun.FirstRunActivity;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.fragments.audio.AudioDownloadFragment;
import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment;
import quabevio.melvovio.fragments.audio.MainDailyReadingController;
import quabevio.melvovio.fragments.drawer.DrawerFragment2;
import quabevio.melvovio.fragments.updatedfirstrun.ConsentUpdateActivity;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.store.views.FeaturedProductsView;
import quabevio.melvovio.util.LoginManager;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.firebase.installations.FirebaseInstallations;
import com.melvovio.bible.ui.settings.AccountFragment;

import java.util.ArrayList;

/**
 * Runs one of several unrelated no-argument actions on a single target, picked by selector. The
 * selector and the target's runtime type must match, or the cast in run() throws
 * ClassCastException.
 */
public final class MultiCallRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public MultiCallRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any selector outside 0 to 28, negative ones included, falls to the default branch and
        // casts the target to MaterialTimePicker.
        int selector = this.selector;
        Object target = this.target;
        switch (selector) {
            case 0:
                AbstractTextEngineWebView.JavaScriptInterface.invokeTextSelectionChanged((AbstractTextEngineWebView.JavaScriptInterface) target);
                return;
            case 1:
                AccountFragment.refreshUserNameSummary((AccountFragment) target);
                return;
            case 2:
                AndroidComposeView.b((AndroidComposeView) target);
                return;
            case 3:
                AndroidComposeViewAccessibilityDelegateCompat.c((AndroidComposeViewAccessibilityDelegateCompat) target);
                return;
            case 4:
                AndroidContentCaptureManager.a((AndroidContentCaptureManager) target);
                return;
            case 5:
                AndroidWebTextView.showUpdateRequiredDialog((AndroidWebTextView) target);
                return;
            case 6:
                ((AudioDownloadFragment) target).reload();
                return;
            case 7:
                ((ConditionVariable) target).open();
                return;
            case 8:
                Carousel.a((Carousel) target);
                return;
            case 9:
                ComponentActivity.D0((ComponentActivity) target);
                return;
            case 10:
                ComponentDialog.a((ComponentDialog) target);
                return;
            case 11:
                ConsentUpdateActivity.finishAndRegisterProducts((ConsentUpdateActivity) target);
                return;
            case 12:
                DRMDialogFragment.runManifestDownloadFinished((DRMDialogFragment) target);
                return;
            case 13:
                DefaultAnalyticsCollector.h0((DefaultAnalyticsCollector) target);
                return;
            case 14:
                // The target here is a raw ArrayList, not a controller instance, so the caller
                // must pass the list itself.
                DefaultSpecialEffectsController.g((ArrayList) target);
                return;
            case 15:
                DefaultTimeBar.b((DefaultTimeBar) target);
                return;
            case 16:
                DownloadHelper.g((DownloadHelper) target);
                return;
            case 17:
                DrawerFragment2.closeDrawerOnDelay((DrawerFragment2) target);
                return;
            case 18:
                EbookPlaybackInfoFragment.hideToastAfterDelay((EbookPlaybackInfoFragment) target);
                return;
            case 19:
                // The target here is a Consumer, not an ExtensionWindowBackendApi0 instance.
                ExtensionWindowBackendApi0.a((Consumer) target);
                return;
            case 20:
                FeaturedProductsView.notifyAdapterChanged((FeaturedProductsView) target);
                return;
            case 21:
                FirebaseInstallations.a((FirebaseInstallations) target);
                return;
            case 22:
                FirstRunActivity.reportFirstRunFinished((FirstRunActivity) target);
                return;
            case 23:
                Fragment.v((Fragment) target);
                return;
            case 24:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                return;
            case 25:
                // The target here is any Activity, not a GooglePlayBillingManager.
                GooglePlayBillingManager.showDownloadingToast((Activity) target);
                return;
            case 26:
                LoginFragment.showNewUserButtonIfEnabled((LoginFragment) target);
                return;
            case 27:
                ((LoginManager.LoginListener) target).promptToRestart();
                return;
            case 28:
                // The target here is the event object, not the controller.
                MainDailyReadingController.showNotDownloadedError((ReadingPlanAudioNotDownloaded) target);
                return;
            default:
                MaterialTimePicker.C0((MaterialTimePicker) target);
                return;
        }
    }
}
