/*
 * Declares the messaging repository contract: setters for the messages-enabled and badging flags,
 * flows exposing those flags, badge count, trust consent state and one message by id, and a
 * suspending refresh.
 */
package quabevio.melvovio.messaging.repo

import kotlinx.coroutines.flow.Flow
import unnamed.MarkerInterface

/**
 * Flows of messaging information and settings.
 */
interface IMessagesRepo {
    fun setMessagesEnabled(enabled: Boolean)

    fun setBadgingEnabled(enabled: Boolean)

    fun setFirebaseMessagingAutoInitEnabled()

    val messagesEnabled: Flow<Boolean>

    val badgingEnabled: Flow<Boolean>

    val badgeCount: Flow<Int>

    val trustConsentState: Flow<Int>

    fun getMessage(messageId: String): Flow<MarkerInterface?>

    suspend fun refreshMessages()
    fun registerForSubscriptionReminderProgram(programId: Long, daysToReminder: Long)

}
