/*
 * Keeps the window-link state for split-window tabs in two stores: a preferences DataStore holds
 * the tutorial flags, lock state and link-button visibility, and SettingsManager holds whether a
 * tab is linked, under integer keys. Each tab-dependent method maps RESOURCE_GUIDE and LOOKUP to
 * one key and every other tab to a second key, so those two tabs share state. DataStore reads come
 * back either as Flows that re-emit on store changes or, via first(), as a one-shot value. The
 * link setting becomes a Flow by listening for "SettingsChangeEvent" notifications. Setters for
 * non-suspending callers launch their edit on MainScope, so the write lands after the call
 * returns.
 */
package quabevio.melvovio.fragments.split.repo

import androidx.datastore.preferences.core.edit
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import unnamed.ComparableObject
import unnamed.SettingsManager

class WindowLinkRepo {
    /**
     * Each repo instance builds its own wrapper from the application instance.
     */
    private val dataStore = QuabeVioDataStore(QuabeVioApplication.getInstance())

    suspend fun breakLinkTutorialShown() {
        dataStore.dataStore.edit {
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_BREAK_LINK_TUTORIAL] = true
        }
    }

    /**
     * Emits the current value at once and then re-reads it on every "SettingsChangeEvent". The
     * notification data is not checked, so a change to any setting triggers a re-read and may
     * repeat an unchanged value.
     */
    fun getWindowLinkSettings(
        splitTab: SplitWindowTabsEnum
    ) : Flow<Boolean> = callbackFlow {
        // Initial emission
        val linkSetting = if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE || splitTab == SplitWindowTabsEnum.LOOKUP) {
            1364
        } else {
            139
        }

        val defaultValue = false

        // trySend does not suspend; if the channel cannot take the value, it is dropped rather
        // than thrown.
        trySend(SettingsManager.getInstance().readBool(linkSetting, defaultValue))

        val listener = object : OTBridgeableObject {
            private var bridge: OTBridgeObject? = null
            override fun HandleNotification(
                sender: ComparableObject?,
                notificationName: String?,
                notificationData: ComparableObject?
            ) {
                when (notificationName) {
                    "SettingsChangeEvent" -> {
                        trySend(SettingsManager.getInstance().readBool(linkSetting, defaultValue))
                    }
                }
            }

            override fun getCoreBridge(): OTBridgeObject? {
                return bridge
            }

            fun setBridge(br: OTBridgeObject) {
                bridge = br
            }

            fun registerForNotification() {
                bridge?.RegisterForNotification("SettingsChangeEvent")
            }

            fun unregisterForNotification() {
                bridge?.UnregisterForNotification("SettingsChangeEvent")
            }
        }
        // The bridge must be set before registering, because registerForNotification goes through
        // bridge?. and would silently do nothing while it is null.
        listener.setBridge(OTBridgeObject(listener))
        listener.registerForNotification()

        // Suspends until the collector cancels. Unregistering here stops later notifications from
        // sending into the closed channel.
        awaitClose {
            listener.unregisterForNotification()
        }
    }

    /**
     * first() waits for the first DataStore snapshot; a key that was never written reads as false.
     */
    suspend fun hasShownBreakLinkTutorial(): Boolean {
        return dataStore.dataStore.data.map {
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_BREAK_LINK_TUTORIAL] ?: false
        }.first()
    }

    suspend fun hasShownRelinkTutorial(): Boolean {
        return dataStore.dataStore.data.map {
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_RELINK_TUTORIAL]  ?: false
        }.first()
    }

    /**
     * DataStore re-emits on a change to any preference, so this Flow can repeat the same value
     * when other keys change.
     */
    fun isWindowLocked(
        splitTab: SplitWindowTabsEnum
    ) : Flow<Boolean> {
        val preference = if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE || splitTab == SplitWindowTabsEnum.LOOKUP) {
            QuabeVioDataStore.WINDOW_LINK_RESOURCE_GUIDE
        } else {
            QuabeVioDataStore.WINDOW_LINK_PARALLEL
        }

        return dataStore.dataStore.data.map {
            it[preference] ?: false
        }
    }

    // Non-suspending setter so Java callers can use it
    fun javaCompatSetParallelVisible(visible: Boolean) {
        MainScope().launch {
            dataStore.dataStore.edit {
                it[QuabeVioDataStore.WINDOW_LINK_PARALLEL_ENABLED] = visible
            }
        }
    }

    // Non-suspending setter so Java callers can use it
    fun javaCompatSetResourceGuideVisible(visible: Boolean) {
        MainScope().launch {
            dataStore.dataStore.edit {
                it[QuabeVioDataStore.WINDOW_LINK_RESOURCE_GUIDE_ENABLED] = visible
            }
        }
    }

    /**
     * Defaults to true when never written, unlike the tutorial and lock flags, which default to
     * false.
     */
    fun parallelLinkVisible(): Flow<Boolean> {
        return dataStore.dataStore.data.map {
            it[QuabeVioDataStore.WINDOW_LINK_PARALLEL_ENABLED] ?: true
        }
    }

    suspend fun relinkTutorialShown() {
        dataStore.dataStore.edit {
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_RELINK_TUTORIAL] = true
        }
    }
    /**
     * Both flags are cleared in one edit, so observers see them change together rather than one at
     * a time.
     */
    suspend fun resetWindowLinkTutorials() {
        dataStore.dataStore.edit {
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_RELINK_TUTORIAL] = false
            it[QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_BREAK_LINK_TUTORIAL] = false
        }
    }

    fun rgLinkVisible(): Flow<Boolean> {
        return dataStore.dataStore.data.map {
            it[QuabeVioDataStore.WINDOW_LINK_RESOURCE_GUIDE_ENABLED] ?: true
        }
    }

    /**
     * Uses the same tab-to-key mapping as getWindowLinkSettings, so a value saved for LOOKUP is
     * read back for RESOURCE_GUIDE too.
     */
    fun setWindowLinkSetting(
        splitTab: SplitWindowTabsEnum,
        linked: Boolean
    ) {
        val linkSetting = if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE || splitTab == SplitWindowTabsEnum.LOOKUP) {
            1364
        } else {
            139
        }
        SettingsManager.getInstance().saveBool(linkSetting, linked, true)
    }

    /**
     * Mirrors the key choice in isWindowLocked; the write is launched and finishes after this
     * method returns.
     */
    fun setWindowLocked(
        splitTab: SplitWindowTabsEnum,
        value: Boolean
    ) {
        val preference = if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE || splitTab == SplitWindowTabsEnum.LOOKUP) {
            QuabeVioDataStore.WINDOW_LINK_RESOURCE_GUIDE
        } else {
            QuabeVioDataStore.WINDOW_LINK_PARALLEL
        }

        MainScope().launch {
            dataStore.dataStore.edit {
                it[preference] = value
            }
        }
    }
}
