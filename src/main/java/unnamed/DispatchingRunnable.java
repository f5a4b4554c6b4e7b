/*
 * Packages one deferred call as a Runnable. run switches on the opcode, casts the stored receiver
 * and argument to the types that branch needs, and makes a single call. Each opcode therefore
 * fixes both types, and a wrong pairing fails with ClassCastException only when the task runs.
 * Opcodes 0 to 28 have their own branches; every other value falls to the window-layout callback.
 * Branches that reach private library members look them up by name on every run and rethrow any
 * ReflectiveOperationException as IllegalStateException.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioTrack;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;

import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanAssignmentInfoEvent;
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanProgress;
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent;
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent;
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent;
import quabevio.melvovio.dialogs.DRMDialogFragment;
import quabevio.melvovio.fragments.audio.MainDailyReadingController;
import quabevio.melvovio.fragments.audio.PlaybackDailyReadingController;
import quabevio.melvovio.fragments.nrp.ReadingPlanPreferredTranslations;
import quabevio.melvovio.fragments.reader.view.BibleWebView;
import quabevio.melvovio.store.fragments.PromotionFragment;
import quabevio.melvovio.util.OTCommandUtils;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.messaging.ImageDownload;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.util.AsyncExecutor;

public final class DispatchingRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    public final int opcode;

    /**
     * The two constructors order their arguments differently: here the opcode is second and the
     * argument last, while below the argument is second and the opcode last.
     */
    public DispatchingRunnable(Object receiver, int opcode, String argument) {
        this.opcode = opcode;
        this.argument = argument;
        this.receiver = receiver;
    }

    public DispatchingRunnable(Object receiver, Object argument, int opcode) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        final int i = opcode;
        final Object r = this.receiver;
        final Object s = this.argument;
        
        // In opcodes 4, 8, 15, 17, 20 and 22 to 25 the argument is the object acted on and the
        // receiver is the payload, so the field names do not say which is which.
        switch (i) {
            // The wrapper's callback receives the WindowLayoutInfo. Any opcode outside 0 to 28,
            // negatives included, lands here.
            default:
                ((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) r).getCallback().accept((WindowLayoutInfo) s);
                break;
            case 28:
                // The library's update step takes the content timeline, which it no longer keeps
                // in a field: it is the one the wrapped content source last published.
                try {
                    java.lang.reflect.Field published = com.google.android.exoplayer2.source.BaseMediaSource.class.getDeclaredField("timeline");
                    published.setAccessible(true);
                    java.lang.reflect.Field content = ServerSideAdInsertionMediaSource.class.getDeclaredField("mediaSource");
                    content.setAccessible(true);
                    java.lang.reflect.Method section = ServerSideAdInsertionMediaSource.class.getDeclaredMethod("lambda$setAdPlaybackStates$0", ImmutableMap.class, com.google.android.exoplayer2.Timeline.class);
                    section.setAccessible(true);
                    // The timeline is read in two steps: first the wrapped source from the
                    // mediaSource field, then that source's timeline field declared on
                    // BaseMediaSource.
                    section.invoke((ServerSideAdInsertionMediaSource) r, (ImmutableMap) s, published.get(content.get(r)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case 27:
                ((ResourcesCompat.FontCallback) r).onFontRetrieved((Typeface) s);
                break;
            case 26:
                ReadingPlanPreferredTranslations.onDownloadFinishedNotification((String) s, (ReadingPlanPreferredTranslations) r);
                break;
            case 25:
                PromotionFragment.applyRegistrationResult((PromotionFragment) s, (Boolean) r);
                break;
            case 24:
                ((PlaybackDailyReadingController) s).onEvent((StartingAudioReadingPlanDayEvent) r);
                break;
            case 23:
                ((PlaybackDailyReadingController) s).onEvent((FinishedAudioReadingPlanDayEvent) r);
                break;
            case 22:
                ((PlaybackDailyReadingController) s).onEvent((StartingAudioReadingPlanAssignmentEvent) r);
                break;
            // Among the PlaybackDailyReadingController branches, only 21 takes the controller as
            // the receiver and the event as the argument.
            case 21:
                ((PlaybackDailyReadingController) r).onEvent((AudioReadingPlanProgress) s);
                break;
            case 20:
                ((PlaybackDailyReadingController) s).onEvent((AudioReadingPlanAssignmentInfoEvent) r);
                break;
            case 19:
                try {
                    java.lang.reflect.Method section = OfflineLicenseHelper.class.getDeclaredMethod("lambda$releaseManagerOnHandlerThread$4", SettableFuture.class);
                    section.setAccessible(true);
                    section.invoke((OfflineLicenseHelper) r, (SettableFuture) s);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case 18:
                OTCommandUtils.showResponseToast((Context) r, (Boolean) s);
                break;
            // The network type is read from the observer when the task runs, not when it was
            // built, so the listener gets the value current at that moment.
            case 17:
                ((NetworkTypeObserver.Listener) s).onNetworkTypeChanged(((NetworkTypeObserver) r).getNetworkType());
                break;
            case 16:
                ((MainDailyReadingController) r).onEvent((StartingAudioReadingPlanAssignmentEvent) s);
                break;
            case 15:
                ((MainDailyReadingController) s).onEvent((FinishedAudioReadingPlanDayEvent) r);
                break;
            case 14:
                ((Consumer) r).accept((Location) s);
                break;
            case 13:
                ((JobInfoSchedulerService) r).jobFinished((JobParameters) s, false);
                break;
            // blockingDownload runs on the thread executing this task. Success completes the task
            // source with the result, and any exception fails it instead of escaping run.
            case 12:
                try {
                    ((TaskCompletionSource) s).setResult(((ImageDownload) r).blockingDownload());
                } catch (Exception e) {
                    ((TaskCompletionSource) s).setException(e);
                }
                break;
            case 11:
                // Logs the violation, then throws it, so this branch ends run with that exception
                // and never falls through.
                android.util.Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (String) s, (Violation) r);
                throw (Violation) r;
            case 10:
                ((FragmentStrictMode.Policy) r).getListener$fragment_release().onViolation((Violation) s);
                break;
            case 9:
                ((ExtensionEmbeddingBackend.SplitListenerWrapper) r).getCallback().accept((ArrayList) s);
                break;
            case 8:
                ((DownloadHelper.Callback) s).onPrepared((DownloadHelper) r);
                break;
            case 7:
                try {
                    java.lang.reflect.Method section = DownloadHelper.class.getDeclaredMethod("lambda$onMediaPreparationFailed$5", IOException.class);
                    section.setAccessible(true);
                    // Opcode 7 hands the preparation IOException to the helper's private handler.
                    section.invoke((DownloadHelper) r, (IOException) s);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case 6:
                try {
                    java.lang.reflect.Method section = DispatchQueue.class.getDeclaredMethod("dispatchAndEnqueue$lambda$2$lambda$1", DispatchQueue.class, Runnable.class);
                    section.setAccessible(true);
                    // The target method is static, so invoke gets null as its instance and the
                    // queue as its first argument.
                    section.invoke(null, (DispatchQueue) r, (Runnable) s);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case 5:
                // The finally block opens the condition variable even if flush or release throws,
                // so a thread blocked on it is always released.
                try {
                    ((AudioTrack) r).flush();
                    ((AudioTrack) r).release();
                } finally {
                    ((ConditionVariable) s).open();
                }
                break;
            // The fragment is both the object called and its second argument; the receiver is the
            // NotificationSender.
            case 4:
                ((DRMDialogFragment) s).updateAfterPurchaseCheck((NotificationSender) r, (DRMDialogFragment) s);
                break;
            // The JavaScript result is dropped, because a null callback is passed.
            case 3:
                ((BibleWebView) r).evaluateJavascript((String) s, null);
                break;
            case 2:
                try {
                    java.lang.reflect.Method section = AudioRendererEventListener.EventDispatcher.class.getDeclaredMethod("lambda$decoderReleased$5", String.class);
                    section.setAccessible(true);
                    section.invoke((AudioRendererEventListener.EventDispatcher) r, (String) s);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            // Hands the RunnableEx to the executor instead of running it on this thread.
            case 1:
                ((AsyncExecutor) r).execute((AsyncExecutor.RunnableEx) s);
                break;
            case 0:
                // Static helper: the view is passed in rather than called directly.
                AbstractTextEngineWebView.evaluateJavascriptOnPage((AbstractTextEngineWebView) r, (String) s);
                break;
        }
    }
}
