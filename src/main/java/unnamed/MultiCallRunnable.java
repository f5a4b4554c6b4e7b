/*
 * Runs one of thirty branches chosen by the integer selector given with the target object. The
 * target is kept as Object so that one Runnable class can carry every kind of target. Each branch
 * casts the target to the type it expects and calls one method on it or one static helper; a
 * target of the wrong type throws ClassCastException. Actions held in non-public library members
 * go through runLibraryAction, which finds them by reflection, and any reflection failure there
 * surfaces as IllegalStateException.
 */
package unnamed;

import android.app.Activity;
import android.os.ConditionVariable;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager;
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.util.Consumer;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransition;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import quabevio.melvovio.R;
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
import quabevio.melvovio.store.views.FeaturedProductsView;
import quabevio.melvovio.util.LoginManager;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.firebase.installations.FirebaseInstallations;
import com.melvovio.bible.ui.settings.AccountFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public final class MultiCallRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public MultiCallRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object target = this.target;
        // Selectors above 28, and any negative selector, fall through to the default branch, the
        // time picker action.
        switch (selector) {
            case 0:
                AbstractTextEngineWebView.JavaScriptInterface.dispatchTextSelectionChanged((AbstractTextEngineWebView.JavaScriptInterface) target);
                return;
            case 1:
                AccountFragment.refreshUserNameSummary((AccountFragment) target);
                return;
            case 2:
                // The compose view class cannot be read by javac, so it is named at run time.
                runLibraryAction(target, target.getClass(), "sendHoverExitEvent");
                return;
            case 3:
                // The declaring class is named here instead of target.getClass(), because
                // getDeclaredField and getDeclaredMethod search only the exact class passed and
                // the target may be a subclass.
                runLibraryAction(target, AndroidComposeViewAccessibilityDelegateCompat.class, "semanticsChangeChecker");
                return;
            case 4:
                runLibraryAction(target, AndroidContentCaptureManager.class, "contentCaptureChangeChecker");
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
                runLibraryAction(target, Carousel.class, "lambda$updateItems$0");
                return;
            case 9:
                ((ComponentActivity) target).invalidateMenu();
                return;
            case 10:
                runLibraryAction(target, ComponentDialog.class, "onBackPressedDispatcher$lambda$1");
                return;
            case 11:
                ConsentUpdateActivity.finishAndRegisterProducts((ConsentUpdateActivity) target);
                return;
            case 12:
                ((DRMDialogFragment) target).onManifestDownloadFinished();
                return;
            case 13:
                runLibraryAction(target, DefaultAnalyticsCollector.class, "releaseInternal");
                return;
            case 14:
                // The target must be an ArrayList of views; the transition helper sets each of
                // them to INVISIBLE.
                FragmentTransition.setViewVisibility((ArrayList) target, View.INVISIBLE);
                return;
            case 15:
                runLibraryAction(target, DefaultTimeBar.class, "stopScrubbingRunnable");
                return;
            case 16:
                runLibraryAction(target, DownloadHelper.class, "lambda$onMediaPrepared$4");
                return;
            case 17:
                ((DrawerFragment2) target).closeDrawer();
                return;
            case 18:
                ((EbookPlaybackInfoFragment) target).animateToast(false);
                return;
            case 19:
                ((Consumer) target).accept(new WindowLayoutInfo(Collections.emptyList()));
                return;
            case 20:
                FeaturedProductsView.notifyAdapterChanged((FeaturedProductsView) target);
                return;
            case 21:
                runLibraryAction(target, FirebaseInstallations.class, "lambda$getId$1");
                return;
            case 22:
                FirstRunActivity.reportFirstRunFinished((FirstRunActivity) target);
                return;
            case 23:
                runLibraryAction(target, Fragment.class, "lambda$performCreateView$0");
                return;
            case 24:
                runLibraryAction(target, FullyDrawnReporter.class, "reportRunnable");
                return;
            case 25:
                // The target here is any Activity: the billing manager's downloading-purchase toast.
                Toast.makeText((Activity) target, ((Activity) target).getString(R.string.downloading_your_purchase), Toast.LENGTH_SHORT).show();
                return;
            case 26:
                ((LoginFragment) target).showNewUserButtonIfEnabled();
                return;
            case 27:
                ((LoginManager.LoginListener) target).promptToRestart();
                return;
            case 28:
                MainDailyReadingController.showNotDownloadedError((ReadingPlanAudioNotDownloaded) target);
                return;
            default:
                runLibraryAction(target, MaterialTimePicker.class, "lambda$onViewCreated$0");
                return;
        }
    }

    /**
     * Runs a library object's own action that has no public form: the Runnable held in the named
     * private field, else the named private method, which takes no argument or, when static, the
     * object itself.
     */
    private static void runLibraryAction(Object target, Class<?> owner, String member) {
        try {
            try {
                // A field is tried first, so if the name matches both a field and a method, the
                // field wins.
                Field field = owner.getDeclaredField(member);
                field.setAccessible(true);
                ((Runnable) field.get(target)).run();
                return;
            } catch (NoSuchFieldException noField) {
                // not a field: the action is a method
            }
            Method method;
            try {
                method = owner.getDeclaredMethod(member);
            } catch (NoSuchMethodException noInstanceMethod) {
                // If neither a no-argument method nor a one-argument method taking the owner
                // exists, this NoSuchMethodException reaches the outer catch.
                method = owner.getDeclaredMethod(member, owner);
            }
            method.setAccessible(true);
            if (method.getParameterCount() == 0) {
                method.invoke(target);
            } else {
                // Method.invoke with a null receiver throws NullPointerException if the
                // one-argument method is not static.
                method.invoke(null, target);
            }
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException includes InvocationTargetException, so an exception
            // thrown inside the action itself also arrives wrapped in this IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
