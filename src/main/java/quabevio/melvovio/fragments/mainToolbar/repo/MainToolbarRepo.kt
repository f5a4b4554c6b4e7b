/*
 * Exposes toolbar state as cold flows and changes it through suspend setters. The visibility and
 * lock flags live in the default shared preferences. The two flows that watch them emit the stored
 * value first, then emit again on each change to their key, so a setter's write reaches collectors
 * through the preference listener. Ribbon, study-center and verse-label state come instead from
 * event-bus listener objects that send into the flow's producer scope and are unregistered when
 * the collector cancels.
 */
package quabevio.melvovio.fragments.mainToolbar.repo

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import quabevio.melvovio.UXControl.events.ToolBarLockEvent
import quabevio.melvovio.UXControl.events.ToolbarStateChange
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.epub.EPubWindowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class MainToolbarRepo : IMainToolbarRepo {
    /**
     * Emits nothing until a matching bus event arrives. The listener registers itself in its
     * constructor, and awaitClose keeps the flow open until the collector cancels, then
     * unregisters it.
     */
    override fun currentVerseChooserLabel(windowId: Int): Flow<String> = callbackFlow {
        val verseChangeListener = VerseChooserListener(windowId, this)
        awaitClose {
            verseChangeListener.unsubscribe()
        }
    }

    override fun getToolbarVisibility(context: Context): Flow<Boolean> = callbackFlow {
        fun onPrefsChanged(
            sharedPreferences: SharedPreferences?,
            s: String?
        ) {
            // The listener fires for every key in the preference file, so other keys are ignored.
            // A change to the lock key alone does not emit again here.
            if (s == TOOLBAR_VISIBLE_KEY) {
                val toolbarVisible =
                    sharedPreferences?.getBoolean(TOOLBAR_VISIBLE_KEY, true) ?: true
                val lockedTool =
                    (sharedPreferences?.getBoolean(TOOLBAR_LOCK_KEY, false) ?: false)
                // A locked toolbar is always reported as visible
                trySend(if (lockedTool) true else toolbarVisible)
            }
        }

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        // The first value comes from the visibility key alone; the lock override applies only to
        // later changes.
        val currentVal = sharedPref?.getBoolean(TOOLBAR_VISIBLE_KEY, true) ?: true

        trySend(currentVal)

        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sh, s ->
            onPrefsChanged(sh, s)
        }

        sharedPref.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { sharedPref.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    override fun isRibbonActive(): Flow<Boolean> = callbackFlow {
        // Starts as false without reading any ribbon state; later values come only from
        // SetRibbonStateMain events.
        trySend(false)
        val ribbonListener = RibbonActiveListener(this)
        awaitClose { ribbonListener.unsubscribe() }
    }

    override fun isStudyCenterOpen(): Flow<Boolean> = callbackFlow {
        // Seeds the flow with the split window's current open state before bus events take over.
        trySend(SplitWindowControl.getInstance().isOpen)
        val studyCenterListener = StudyCenterListener(this)

        awaitClose {
            studyCenterListener.unsubscribe()
        }
    }

    override fun isToolbarLocked(context: Context): Flow<Boolean> = callbackFlow {

        fun onPrefsChanged(
            sharedPreferences: SharedPreferences?,
            s: String?
        ) {
            if (s == TOOLBAR_LOCK_KEY) {
                trySend(sharedPreferences?.getBoolean(TOOLBAR_LOCK_KEY, false) ?: false)
            }
        }

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        val currentVal = sharedPref?.getBoolean(TOOLBAR_LOCK_KEY, false) ?: false

        trySend(currentVal)

        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sh, s ->
            onPrefsChanged(sh, s)
        }

        sharedPref.registerOnSharedPreferenceChangeListener(listener)

        awaitClose {
            sharedPref.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    override suspend fun setToolbarVisibility(
        newValue: Boolean,
        context: Context
    ) {
        // The edit extension applies asynchronously by default, and the IO dispatcher keeps
        // loading the preferences off the caller's thread.
        withContext(Dispatchers.IO) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs?.edit {
                putBoolean(TOOLBAR_VISIBLE_KEY, newValue)
            }
        }
    }

    override suspend fun toggleRibbonState() {
        withContext(Dispatchers.IO) {
            try {
                // Acts on the view at index 1. Any Throwable thrown here is logged and swallowed,
                // so the caller never sees a failure.
                EPubWindowManager.Instance().getTargetView(1).webFragment.toggleRibbon()
            } catch (e: Throwable) {
                CrashlyticsDelegate.logException(e)
            }
        }
    }

    override suspend fun toggleToolbarLocked(context: Context) {
        withContext(Dispatchers.IO) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // newVal is null only when prefs is null, and then nothing is written or posted. If
            // the stored value is false, this writes true and posts ToolBarLockEvent(true).
            val newVal = prefs?.getBoolean(TOOLBAR_LOCK_KEY, false)

            newVal?.let {
                prefs.edit {
                    putBoolean(TOOLBAR_LOCK_KEY, !it)
                }
                UXEventBus.getDefault().post(ToolBarLockEvent(!it))
            }
        }
    }

    override suspend fun toggleToolbarVisibility(
        context: Context
    ) {
        withContext(Dispatchers.IO) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)

            prefs?.let {
                // A locked toolbar is forced visible; otherwise visibility is flipped
                val currentVal = it.getBoolean(TOOLBAR_LOCK_KEY, false) ||
                        !it.getBoolean(TOOLBAR_VISIBLE_KEY, true)

                // With lock false and visible true, the result is false and the toolbar hides.
                // With lock true, the result is true whatever visibility was stored.
                it.edit {
                    putBoolean(TOOLBAR_VISIBLE_KEY, currentVal)
                }
                // Posted even when the value did not change, for example when the toolbar is
                // locked and already visible.
                UXEventBus.getDefault().post(ToolbarStateChange(currentVal))
            }
        }
    }

    companion object {
        /**
         * Keys shared by the flows, setters and deprecated helpers; renaming either string loses
         * values already stored under it.
         */
        val TOOLBAR_LOCK_KEY: String = "toolbar_lock"
        val TOOLBAR_VISIBLE_KEY: String = "TOOLBAR_VISIBLE"

        /**
         * Event payloads for the UX bus; the verse and ribbon listeners consume the text and show
         * flags.
         */
        class UpdateVerseChooserText(
            var text: String
        )

        class CloseToolbar

        class CloseToolbarAndStudyBar

        class SetRibbonStateMain(
            var show: Boolean
        )

        /**
         * Writes the lock flag with apply and returns the editor it used, or null when there are
         * no prefs or no editor. Unlike toggleToolbarLocked, it posts no bus event.
         */
        fun SetDeprecatedToolbarLocked(context: Context, newValue: Boolean): SharedPreferences.Editor? {
            val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
            prefs?.edit()?.let {
                it.putBoolean(TOOLBAR_LOCK_KEY, newValue)
                it.apply()
                return it
            } ?: return null
        }

        /**
         * Reads synchronously with the same default as the flow: unlocked when unset.
         */
        fun GetDeprecatedToolbarLocked(context: Context): Boolean {
            val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getBoolean(TOOLBAR_LOCK_KEY, false) ?: false
        }

        /**
         * Reads synchronously with the same default as the flow: visible when unset.
         */
        fun GetDeprecatedToolbarVisibility(context: Context): Boolean {
            val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs?.getBoolean(TOOLBAR_VISIBLE_KEY, true) ?: true
        }
    }
}
