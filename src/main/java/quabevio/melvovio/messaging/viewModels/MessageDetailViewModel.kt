/*
 * Holds a flow of one message, obtained once at construction by calling getMessage with the given
 * id on its own MessagesRepo.
 */
package quabevio.melvovio.messaging.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.messaging.repo.MessagesRepo
import kotlinx.coroutines.flow.Flow
import unnamed.MarkerInterface

class MessageDetailViewModel(messageId: String): ViewModel() {

    private val messageRepo: MessagesRepo = MessagesRepo()
    val message: Flow<MarkerInterface?> = messageRepo.getMessage(messageId)
}
