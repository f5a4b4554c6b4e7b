/*
 * Merges the messages flow read from the MessagesRepo type with this instance's messages-enabled
 * and trust-consent flows into one MessageListStateModel stream.
 */
package quabevio.melvovio.messaging.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.messaging.data.MessageListStateModel
import quabevio.melvovio.messaging.repo.IMessagesRepo
import quabevio.melvovio.messaging.repo.MessagesRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class MessageListViewModel() : ViewModel() {
    private val messagesRepo: IMessagesRepo = MessagesRepo()

    /**
     * combine emits only after all three sources have emitted at least once, then re-emits with
     * the latest values whenever any one of them changes.
     */
    val messageListStateModel: Flow<MessageListStateModel> =
        combine(
            MessagesRepo.messages,
            messagesRepo.messagesEnabled,
            messagesRepo.trustConsentState
        ) { messages, messagesEnabled, trustConsentState ->
            MessageListStateModel(
                messages,
                messagesEnabled,
                trustConsentState
            )

        }

}
