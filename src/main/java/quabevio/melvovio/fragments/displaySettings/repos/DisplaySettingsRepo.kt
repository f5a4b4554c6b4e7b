/*
 * Exposes the reader's display settings as live streams and writes changes back through the shared
 * SettingsManager singleton. Both flows are cold callbackFlows. Each collector gets the stored
 * value at once, an observer for "SettingsChangeEvent" that re-emits on matching notifications,
 * and an unregister when collection is cancelled. The setters write settings and log an analytics
 * event. The font-size setters step the fonts stored under settings 110, 118 and 177, while the
 * face setter touches only 110, the setting activeFont reads.
 */
package quabevio.melvovio.fragments.displaySettings.repos

import android.content.Context
import android.graphics.Typeface

import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.font.otFontManager

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import unnamed.ComparableObject
import unnamed.LongValue
import unnamed.ObjectList
import unnamed.SettingsManager
import unnamed.TextFont

class DisplaySettingsRepo(val context: Context) : IDisplaySettingsRepo {
    /**
     * Each collection runs this block anew, so every collector gets its own observer. The current
     * font is sent before the observer is registered, then again on any settings change, whichever
     * setting it concerns.
     */
    override val activeFont: Flow<IDisplaySettingsRepo.FontModel> =
        callbackFlow {
            val fontManager: AndroidFontManager = otFontManager.Instance() as AndroidFontManager
            sendCurrentFont(fontManager, this)
            val notificationObserver =
                object : ComparableObject() {
                    override fun HandleNotification(
                        sender: ComparableObject?,
                        notificationName: String?,
                        notificationData: ComparableObject?,
                    ) {
                        super.HandleNotification(sender, notificationName, notificationData)
                        sendCurrentFont(fontManager, this@callbackFlow)
                    }
                }
            otNotificationCenter.Instance().RegisterObjectForNotification(
                notificationObserver,
                "SettingsChangeEvent",
            )

            // awaitClose suspends the producer until the collector cancels; without it the block
            // would end and the flow complete after the first value. The unregister stops the
            // notification center from holding the observer afterwards.
            awaitClose {
                otNotificationCenter.Instance().UnregisterObjectForNotification(
                    notificationObserver,
                    "SettingsChangeEvent",
                )
            }
        }

    override val isVerticalScrolling: Flow<Boolean> =
        callbackFlow {
            sendCurrentSetting(this)
            // Unlike activeFont, this observer re-emits only when id 145 is in the changed-id
            // list, so unrelated changes send nothing.
            val notificationObserver =
                object : ComparableObject() {
                    override fun HandleNotification(
                        sender: ComparableObject?,
                        notificationName: String?,
                        notificationData: ComparableObject?,
                    ) {
                        super.HandleNotification(sender, notificationName, notificationData)
                        // The notification data lists the ids of the settings that changed.
                        if ((notificationData as ObjectList).contains(LongValue(145L))) {
                            sendCurrentSetting(this@callbackFlow)
                        }
                    }
                }
            otNotificationCenter.Instance().RegisterObjectForNotification(
                notificationObserver,
                "SettingsChangeEvent",
            )
            awaitClose {
                otNotificationCenter.Instance().UnregisterObjectForNotification(
                    notificationObserver,
                    "SettingsChangeEvent",
                )
            }
        }

    /**
     * Each font falls back to its manager default when unsaved and is shifted by the same amount.
     * Each is clamped and saved on its own, so one at a limit does not stop the others from
     * changing.
     */
    private fun applyFontDelta(byAmount: Int) {
        val currentEnglishTextFont =
            SettingsManager.getInstance().readFont(
                110,
                otFontManager.Instance().GetDefaultFont(),
            )
        val currentGreekTextFont =
            SettingsManager.getInstance().readFont(
                118,
                otFontManager.Instance().GetDefaultGreekFont(),
            )
        val currentHebrewTextFont =
            SettingsManager.getInstance().readFont(
                177,
                otFontManager.Instance().GetDefaultHebrewFont(),
            )

        applyDeltaToFont(110, currentEnglishTextFont, byAmount)
        applyDeltaToFont(118, currentGreekTextFont, byAmount)
        applyDeltaToFont(177, currentHebrewTextFont, byAmount)
    }

    private fun applyDeltaToFont(
        fontSetting: Int,
        font: TextFont,
        byAmount: Int,
    ) {
        val originalFontSize = font.size
        var newFontSize = originalFontSize + byAmount

        // Clamps to the range 8 to 52: a size of 51 raised by 2 becomes 52, and 9 lowered by 2
        // becomes 8.
        if (newFontSize >= 52) {
            newFontSize = 52
        }
        if (newFontSize <= 8) {
            newFontSize = 8
        }

        // Nothing is saved or logged when clamping leaves the size unchanged, for example 52
        // raised by 2 stays 52. The event name follows the direction of the actual change.
        if (originalFontSize != newFontSize) {
            font.size = newFontSize

            SettingsManager.getInstance().saveFont(fontSetting, font)
            AnalyticsDelegate.logEvent(
                "settings",
                if (newFontSize < originalFontSize) {
                    "decrease_font_size"
                } else {
                    "increase_font_size"
                },
            )
        }
    }

    private fun sendCurrentFont(
        fontManager: AndroidFontManager,
        scope: ProducerScope<IDisplaySettingsRepo.FontModel>,
    ) {
        // Only the face of setting 110 drives the emitted model, and its typeface is looked up by
        // that face name.
        val faceName =
            SettingsManager
                .getInstance()
                .readFont(
                    110,
                    fontManager.GetDefaultFont(),
                ).face
        val typeface: Typeface = fontManager.getTypeFace(faceName)
        scope.trySend(IDisplaySettingsRepo.FontModel(faceName, typeface))
    }

    private fun sendCurrentSetting(scope: ProducerScope<Boolean>) {
        // The stored setting means paged mode, so vertical scrolling is its negation.
        scope.trySend(
            !SettingsManager.getInstance().readBool(
                145,
                false,
            ),
        )
    }

    override fun decreaseFontSize() {
        applyFontDelta(-2)
    }

    /**
     * A null availableFaces yields an empty list. Each face's string form is both the display name
     * and the key for getTypeFace, the same name setActiveFont stores as the face.
     */
    override suspend fun getFontList(): List<IDisplaySettingsRepo.FontModel> {
        val outList = mutableListOf<IDisplaySettingsRepo.FontModel>()
        val fontManager: AndroidFontManager = otFontManager.Instance() as AndroidFontManager
        fontManager.availableFaces?.forEach {
            outList.add(
                IDisplaySettingsRepo.FontModel(
                    it.toString(),
                    fontManager.getTypeFace(it.toString()),
                ),
            )
        }

        return outList
    }

    override fun increaseFontSize() {
        applyFontDelta(2)
    }

    override fun setActiveFont(typeface: IDisplaySettingsRepo.FontModel) {
        // Only the face of setting 110 changes; its size stays, and the fonts under 118 and 177
        // keep their faces. The logged face is read back after setFace.
        val currentFont =
            SettingsManager.getInstance().readFont(
                110,
                null,
            ).apply {
                setFace(typeface.displayName)
            }

        SettingsManager.getInstance().saveFont(110, currentFont)
        AnalyticsDelegate.logEvent(
            "settings",
            "change_font_face",
            AnalyticsParam("new_font_face", currentFont.face),
        )
    }

    /**
     * As an expression body, the try-catch itself is the result, so the caller gets no sign of
     * whether the theme switch happened.
     */
    override fun setActiveTheme(theme: ReadingModeThemeEnum) =
        try {
            ReadingModeUtils.getInstance().setReadingMode(theme)
        } catch (e: Exception) {
            // Failures to switch the reading mode are ignored.
        }

    override fun setVerticalScrolling(isScrolling: Boolean) {
        // Stores the negation of isScrolling under 145, which sendCurrentSetting negates back when
        // reading.
        SettingsManager.getInstance().saveBool(
            145,
            !isScrolling,
            true,
        )
        AnalyticsDelegate.logEvent(
            "settings",
            "switch_scroll_mode",
            AnalyticsParam("new_mode", if (isScrolling) "vertical" else "horizontal"),
        )
    }
}
