/*
 * Exposes a MessageSettingsStateModel wired to its own MessagesRepo, so the toggle callbacks write
 * straight through the repo's setters.
 */
package quabevio.melvovio.messaging.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.messaging.repo.MessagesRepo
import quabevio.melvovio.messaging.stateModels.MessageSettingsStateModel

class MessageSettingsViewModel() : ViewModel() {
    private val messageRepo: MessagesRepo = MessagesRepo()

    /**
     * Flow<Boolean> is accepted where Flow<Boolean?> is expected because Flow is covariant in its
     * type.
     */
    val messagesStateModel = MessageSettingsStateModel(
        messagesEnabled = messageRepo.messagesEnabled,
        badgeEnabled = messageRepo.badgingEnabled,
        onMessagesEnabledToggled = messageRepo::setMessagesEnabled,
        onBadgeEnabledToggled = messageRepo::setBadgingEnabled
    )
}
