/*
 * Bridges many callback interfaces from ExoPlayer, Play Billing, Firebase, Navigation, fragments
 * and the app's own tasks onto one object that holds two untyped inputs, target and argument, and
 * an integer kind. Each interface method casts target and argument to the types its call needs. It
 * then forwards them, with the callback's own parameters, to a static helper, to a member of
 * target, or to a library member reached through callPrivate by reflection. The methods shared by
 * several uses (invoke(arg), create and run) switch on kind to pick the call, and the others
 * ignore kind. All three fields are vals, and a kind paired with inputs of the wrong types fails
 * with a ClassCastException at the cast.
 */
package unnamed

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import androidx.core.os.CancellationSignal
import androidx.customview.widget.Openable
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.window.extensions.core.util.function.Consumer
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.util.PasswordResetTask
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.messaging.EnhancedIntentService
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otLogger
import core.otFoundation.settings.MelvoVioAccountManager
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector
import core.otFoundation.zip.android.AndroidZipArchive
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref

/**
 * One adapter for many callback interfaces; [kind] picks the call a shared method makes,
 * and [target] and [argument] carry its inputs.
 */
class CallbackAdapter2(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : ValueSupplier,
    Callback,
    TransportScheduleCallback,
    ListenerSet.Event<Any>,
    ListenerSet.IterationFinishedEvent<Any>,
    CancellationSignal.OnCancelListener,
    Consumer<Any?>,
    OnCompleteListener<Any?>,
    Continuation<Any?, Any?>,
    ProductDetailsResponseListener,
    PurchasesResponseListener,
    NavigationView.OnNavigationItemSelectedListener,
    AsyncRunnable<Any?>, VoidAction {

    /**
     * Takes the same three inputs in a different order and passes them to the primary constructor,
     * so both constructors fill the same fields.
     */
    constructor(argument: Any?, kind: Int, target: String?) : this(target, argument, kind)

    /**
     * Hands target as the list and argument as the completion action to RegisterProductsTask; both
     * casts accept null, so a null input is passed on rather than failing here.
     */
    override fun invoke() {
        RegisterProductsTask.registerBookSetIdsFor(target as ArrayList<*>?, argument as VoidAction?)
    }

    /**
     * Returns whatever AndroidZipArchive.openZipFile gives for the archive in target and the store
     * in argument.
     */
    override fun invoke_2(): Any? {
        return AndroidZipArchive.openZipFile(target as AndroidZipArchive?, argument as DatabaseStore?)
    }

    /**
     * ListenerSet iteration form: each registered listener is passed to the collector's setPlayer
     * member, along with the collector in target, the player in argument and the flags gathered
     * for that iteration.
     */
    override fun invoke(listener: Any, flags: FlagSet) {
        val analyticsListener = listener as AnalyticsListener?
        callPrivate("com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$setPlayer\$1", target as DefaultAnalyticsCollector?, argument as Player?, analyticsListener, flags)
    }

    /**
     * Kind decides what arg is and where it goes; any kind not listed below, for example 2, 3 or
     * 6, falls to the password-reset branch at the end.
     */
    override fun invoke(arg: Any) {
        when (this.kind) {
            // Adds a string entry to the JSON wrapper in arg, with target and argument passed to
            // addStringParam in that order.
            0 -> {
                val params = arg as JsonObjectWrapper?
                AnalyticsParam.addStringParam(
                    target as String?,
                    argument as String?,
                    params
                )
            }
            // Like kind 0, but argument is a JsonConvertible value and goes through addValueParam.
            1 -> {
                val params = arg as JsonObjectWrapper?
                AnalyticsParam.addValueParam(
                    target as String?,
                    argument as JsonConvertible?,
                    params
                )
            }
            // Kinds 4, 5 and 7 to 14 each deliver one player event to the AnalyticsListener in
            // arg: target is the event time, argument is the event's payload, and the collector's
            // member for that event is run statically.
            4 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onAudioAttributesChanged\$55", null,
                target as AnalyticsListener.EventTime?,
                argument as AudioAttributes?,
                arg as AnalyticsListener?
            )
            5 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onPlaybackParametersChanged\$44", null,
                target as AnalyticsListener.EventTime?,
                argument as PlaybackParameters?,
                arg as AnalyticsListener?
            )
            // Kind 7 carries the cues as a CueGroup, while kind 10 reaches a different onCues
            // member that takes them as a plain list.
            7 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onCues\$52", null,
                target as AnalyticsListener.EventTime?,
                argument as CueGroup?,
                arg as AnalyticsListener?
            )
            8 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onAvailableCommandsChanged\$33", null,
                target as AnalyticsListener.EventTime?,
                argument as Player.Commands?,
                arg as AnalyticsListener?
            )
            9 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onTrackSelectionParametersChanged\$57", null,
                target as AnalyticsListener.EventTime?,
                argument as TrackSelectionParameters?,
                arg as AnalyticsListener?
            )
            // The list form of the cue event: argument must be a List or null here, whereas kind 7
            // needs a CueGroup.
            10 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onCues\$51", null,
                target as AnalyticsListener.EventTime?,
                argument as List<Nothing>?,
                arg as AnalyticsListener?
            )
            11 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onTracksChanged\$31", null,
                target as AnalyticsListener.EventTime?,
                argument as Tracks?,
                arg as AnalyticsListener?
            )
            12 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onDeviceInfoChanged\$58", null,
                target as AnalyticsListener.EventTime?,
                argument as DeviceInfo?,
                arg as AnalyticsListener?
            )
            13 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onMetadata\$50", null,
                target as AnalyticsListener.EventTime?,
                argument as Metadata?,
                arg as AnalyticsListener?
            )
            14 -> callPrivate(
                "com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector", "lambda\$onVideoSizeChanged\$56", null,
                target as AnalyticsListener.EventTime?,
                argument as VideoSize?,
                arg as AnalyticsListener?
            )
            24 -> {
                // Records the server's error text, if any, before handing the response on.
                val manager = target as MelvoVioAccountManager
                // A null callback passes this cast but fails at the !! below, after lastError has
                // already been written.
                val callback = argument as DispatchRunnable?
                val response = arg as HttpResponse
                // When asType gives null, json?.getString makes lastError null, so an earlier
                // error text is cleared.
                val json = ComparableObject.asType(response.json, JsonObjectWrapper::class.java)
                // lastError is written under manager.lock, which orders it against any other code
                // holding that lock; the callback runs only after the lock is released.
                synchronized(manager.lock) {
                    manager.lastError = json?.getString("error")
                }
                // The callback gets both the parsed body, which may be null, and the raw response.
                callback!!.invoke_3(json, response)
            }
            25 -> {
                // Token refresh result: logs failures, records the error text, then hands the response on.
                val manager = target as MelvoVioAccountManager
                val callback = argument as TokenRefreshHandler?
                val response = arg as HttpResponse
                val json = ComparableObject.asType(response.json, JsonObjectWrapper::class.java)
                val error: String?
                if (json != null) {
                    error = json.getString("error")
                    val errorCode = json.getLong("errorCode")
                    if (error != null || errorCode > 0L) {
                        val shownError = error ?: "<none>"
                        otLogger.Instance()
                            .LogError(
                                String.format("Error from refresh token call: '%1\$s', code %2\$d", shownError, errorCode),
                                "Auth"
                            )
                    }
                } else {
                    // Without a JSON body, only a non-success status is logged, and the error text
                    // becomes null.
                    if (!response.isSuccess()) {
                        otLogger.Instance()
                            .LogError(
                                String.format("Non-success response code from refresh token call: %d", response.statusCode),
                                "Auth"
                            )
                    }
                    error = null
                }
                // lastError is overwritten on every refresh result, so a result with no error text
                // erases an earlier one.
                synchronized(manager.lock) {
                    manager.lastError = error
                }
                callback!!.invoke_3(json, response)
            }
            else -> {
                // Every kind not matched above lands here: target is the shared Ref.BooleanRef,
                // argument the Semaphore and arg the Boolean outcome, all passed to
                // PasswordResetTask.signalResult.
                val semaphore = argument as Semaphore
                val result = arg as Boolean?
                PasswordResetTask.signalResult(target as Ref.BooleanRef, semaphore, result)
            }
        }
    }

    /**
     * Window embedding callback: the list in value goes to EmbeddingCompat's static member as its
     * third input, after target and argument.
     */
    override fun accept(value: Any?) {
        val compat = argument
        val list = value as List<Nothing>?
        callPrivate(
            "androidx.window.embedding.EmbeddingCompat", "setEmbeddingCallback\$lambda\$0", null,
            target,
            compat,
            list
        )
    }

    // DefaultTrackSelector.TrackInfo.Factory is protected, so this is not declared as its
    // implementation.
    fun create(i: Int, group: TrackGroup, supports: IntArray): List<Nothing> {
        @Suppress("UNCHECKED_CAST")
        return when (kind) {
            // Kind 16 selects video tracks, with target as the parameters and argument as the
            // IntArray; any other kind selects text tracks, and the roles swap, so argument is the
            // parameters and target is a String.
            16 -> callPrivate("com.google.android.exoplayer2.trackselection.DefaultTrackSelector", "lambda\$selectVideoTrack\$2", null, target as DefaultTrackSelector.Parameters?, argument as IntArray?, i, group, supports)
            else -> callPrivate(
                "com.google.android.exoplayer2.trackselection.DefaultTrackSelector", "lambda\$selectTextTrack\$4", null,
                argument as DefaultTrackSelector.Parameters?,
                target as String?,
                i,
                group,
                supports
            )
        } as List<Nothing>
    }

    override fun onCancel() {
        // The animation of the operation in argument is ended at once (the fragment library
        // keeps this step private).
        (target as Animator).end()
        // The line is written only when the fragment manager has verbose logging on; $argument
        // prints the operation through its toString.
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v(FragmentManager.TAG, "Animator from operation $argument has been canceled.")
        }
    }

    /**
     * Firebase messaging task completion: forwards the service in target, the intent in argument
     * and the finished task to the service's onStartCommand member.
     */
    override fun onComplete(task: Task<Any?>) {
        callPrivate(
            "com.google.firebase.messaging.EnhancedIntentService", "lambda\$onStartCommand\$1",
            target as EnhancedIntentService?,
            argument as Intent?,
            task
        )
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // navigation-ui, whose NavigationUI did this, is not on the class path: its steps here.
        val handled = try {
            (target as NavController).navigate(item.itemId, null, NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(true).build())
            true
        } catch (e: IllegalArgumentException) {
            false
        }
        // The drawer is closed only after a successful navigation; as? skips a NavigationView
        // whose parent is not Openable.
        if (handled) ((argument as NavigationView).parent as? Openable)?.close()
        return handled
    }

    /**
     * Product details result: target must be the chosen BasePlan and argument the Activity; the
     * casts are non-null, so null for either throws here.
     */
    override fun onProductDetailsResponse(result: BillingResult, products: List<ProductDetails>) {
        GooglePlayBillingManager.onSubscriptionFlowResult(
            target as BasePlan, argument as Activity, result, products
        )
    }

    /**
     * Purchase query result: argument is the String callback and target a String, passed to
     * onRestorePurchasesResult in that order.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        GooglePlayBillingManager.onRestorePurchasesResult(
            argument as (String) -> Unit, target as String, result, purchases
        )
    }

    override fun onSchedule(e: Exception?) {
        // The report sender settles the send task: with the error, or else with the report.
        val source = target as TaskCompletionSource<Any>
        // trySetException and trySetResult leave an already completed source as it is instead of
        // throwing, so a second onSchedule has no effect.
        if (e != null) source.trySetException(e) else source.trySetResult(argument as CrashlyticsReportWithSessionId)
    }

    /**
     * Kind 27 cancels the plan's alarms through a static helper; every other kind asks the
     * ReadingPlanDaySelector in target to delete the reminder in argument, and either result is
     * returned.
     */
    override fun run(): Any? {
        return when (kind) {
            27 -> ReadingPlanDaySelector.cancelPlanAlarmsTask(
                target as ReadingPlanRecord?,
                argument as Context?
            )
            else -> (target as ReadingPlanDaySelector).deleteReminder(
                argument as ReadingPlanReminder?
            )
        }
    }

    /**
     * The third input is true when the intent carries FLAG_RECEIVER_FOREGROUND; for example, flags
     * 0x10000000 gives true and flags 0 gives false. A null intent fails at the !!.
     */
    override fun then(task: Task<Any?>): Any? {
        val intent = argument as Intent?
        return callPrivate(
            "com.google.firebase.messaging.FcmBroadcastProcessor", "lambda\$startMessagingService\$2", null,
            target as Context?,
            intent,
            intent!!.flags and Intent.FLAG_RECEIVER_FOREGROUND != 0,
            task,
        )
    }
}

/**
 * Runs the library's own member [name] of class [owner]: the library keeps it private (or its class
 * internal), so it is reached by name. A null [target] runs a static member.
 */
private fun callPrivate(owner: String, name: String, target: Any?, vararg args: Any?): Any? =
    Class.forName(owner).declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(target, *args)
