/*
 * A single class stands in for many small single-method callbacks across ExoPlayer, Firebase,
 * Coil, Play Billing and app code. Each interface method either behaves the same for every
 * instance or picks its behaviour from the kind given at construction. Most switches read only a
 * few kinds and send every other value to their default branch, so the kind must match the
 * interface the instance is handed to. Apart from the final kind no state is kept, so one instance
 * can be shared.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import quabevio.melvovio.ForgroundBackgroundTracker;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.DownloadIndicator;
import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

import coil.EventListener;
import coil.request.ImageRequest;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.ServiceStarter;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.Functions;

public final class MultiDispatcher implements
        ListenerSet.IterationFinishedEvent, Consumer,
        Bundleable.Creator,
        OnApplyWindowInsetsListener,
        TrackSelector.InvalidationListener,
        DrmSessionManager.DrmSessionReference,
        EventListener.Factory, ListenerSet.Event, Continuation, LibraryVersionComponent.VersionExtractor, Callback,
        AsyncRunnable, ResultRunnable, Functions.FailableConsumer, PurchasesResponseListener
{
    /**
     * Fixed at construction. Each switch below reads only its own few values and treats all others
     * as its default.
     */
    public final int kind;

    public MultiDispatcher(int kind) {
        this.kind = kind;
    }
    /**
     * Delegates to the library's EMPTY DRM session reference, whatever the kind.
     */
    @Override
    public void release() {
        DrmSessionManager.DrmSessionReference.EMPTY.release();
    }

    /**
     * Passes every purchase query result straight to the billing manager singleton, whatever the
     * kind.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        GooglePlayBillingManager.INSTANCE.onVerifyPurchasesResult(billingResult,list);
    }

    @Override
    public void accept(Object throwable) {
        // Kinds 1 to 3 send the keys-restored, keys-removed or keys-loaded event to the dispatcher
        // passed in. Any other kind casts the argument to Throwable and rethrows it through
        // commons-lang Functions.rethrow, so checked exceptions leave this method unchecked.
        switch(kind){
            case 1 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRestored();
            case 2 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRemoved();
            case 3 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysLoaded();
            default -> Functions.rethrow((java.lang.Throwable) throwable);
        };
    }
    @Override
    public void invoke(Object firebaseExceptionFirebaseApiNotAvailableException) {
        // Kinds 16 and 17 deliver a seek discontinuity or a first-rendered-frame event to a player
        // listener. Every other kind expects a Boolean and passes it to the first-run database
        // callback.
        switch(kind){
            // The seek-processed callback is the seek discontinuity in this player version.
            case 16 -> ((Player.Listener) firebaseExceptionFirebaseApiNotAvailableException).onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
            case 17 -> ((Player.Listener) firebaseExceptionFirebaseApiNotAvailableException).onRenderedFirstFrame();
            default -> FirstRunEntityDbCallback.acknowledgeDataConnection((Boolean) firebaseExceptionFirebaseApiNotAvailableException);
        };
    }

    /**
     * The analytics collector's first iteration-finished event, which does nothing until a player
     * is set.
     */
    @Override
    public void invoke(Object obj, FlagSet flags) {
    }

    /**
     * Always returns Coil's no-op factory result, whatever the request.
     */
    @Override
    public EventListener create(ImageRequest request) {
       return EventListener.Factory.NONE.create(request);
    }

    @Override
    public Object then(Task task) {
        // The task is never inspected; only the kind decides which fixed code is returned.
        return switch(kind){
            // The broadcast processor's fallback results: 403 asks to bind instead, SUCCESS after binding.
            case 18 -> Integer.valueOf(403);
            default -> Integer.valueOf(ServiceStarter.SUCCESS);
        };
    }

    /**
     * Hands the object to the foreground/background tracker without reading kind.
     */
    @Override
    public void run(Object obj) {
        ForgroundBackgroundTracker.consume(obj);
    }

    /**
     * Returns the tracker's session report without reading kind.
     */
    @Override
    public Object run() {
        return ForgroundBackgroundTracker.reportSession();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Kind 9 uses the dialog's inset handling and kind 11 the download indicator's. Every
        // other kind uses the driving screen's handling.
        return switch(kind){
            case 9 -> DialogActivity.applyWindowInsets(view, insets);
            case 11 -> DownloadIndicator.applyWindowInsets(view, insets);
            default -> DrivingActivity.applyWindowInsets(view, insets);
        };
    }
    @Override
    public void onTrackSelectionsInvalidated() {
        // The download helper's track selector needs no invalidation handling.
    }

    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Kind 4 loads the FLAC extension's extractor; all others the MIDI one.
        return switch(this.kind){
            // The FLAC extractor is used only when FlacLibrary.isAvailable(), called reflectively
            // as a static method, returns true; otherwise the result is null, so callers must
            // handle a missing constructor. The FLAC constructor takes one int, while the MIDI one
            // takes no arguments. A missing class escapes this method as ClassNotFoundException.
            case 4 -> Boolean.TRUE.equals(Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary").getMethod("isAvailable").invoke(null))
                    ? Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(int.class) : null;
            default ->  Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor();
        };

    }

    @Override
    public String extract(Object e) {
        // Kinds 20 to 22 give the target SDK, min SDK and device form factor; any other kind the
        // installer.
        Context context = (Context) e;
        PackageManager pm = context.getPackageManager();
        return switch(kind){
            // A null application info gives an empty string instead of failing.
            case 20 -> context.getApplicationInfo() != null ? String.valueOf(context.getApplicationInfo().targetSdkVersion) : "";
            case 21 -> context.getApplicationInfo() != null ? String.valueOf(context.getApplicationInfo().minSdkVersion) : "";
            // The checks run in order and the first match wins, so a device that reports both
            // television and automotive yields tv. Embedded is checked only from API 26 (O) on,
            // and no match gives an empty string.
            case 22 -> pm.hasSystemFeature("android.hardware.type.television") ? "tv"
                    : pm.hasSystemFeature("android.hardware.type.watch") ? "watch"
                    : pm.hasSystemFeature("android.hardware.type.automotive") ? "auto"
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pm.hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
            // Spaces and slashes in the installer name become underscores, so "a b/c" gives
            // "a_b_c". When no installer is recorded the result is an empty string.
            default -> pm.getInstallerPackageName(context.getPackageName()) != null
                    ? pm.getInstallerPackageName(context.getPackageName()).replace(' ', '_').replace('/', '_') : "";
        };
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Kinds 6, 7, 8 and 15 restore track-selector parameters, a selection override, device
        // info or a playback exception. Any other kind restores a Format, so the bundle's contents
        // must match the kind.
        return switch(kind){
            case 6 -> DefaultTrackSelector.Parameters.CREATOR.fromBundle(bundle);
            case 7 -> DefaultTrackSelector.SelectionOverride.CREATOR.fromBundle(bundle);
            case 8 -> DeviceInfo.CREATOR.fromBundle(bundle);
            case 15 -> ExoPlaybackException.CREATOR.fromBundle(bundle);
            default ->  Format.CREATOR.fromBundle(bundle);
        };
    }
}
