/*
 * Creates MessageDetailViewModel instances carrying a fixed message id, for use by
 * ViewModelProvider.
 */
package quabevio.melvovio.messaging.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for constructing MessageDetailViewModel objects with a parameter.
 */
class MessageDetailViewModelFactory(val messageId: String) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when modelClass is MessageDetailViewModel or a supertype such as ViewModel,
        // so casting the new instance to T holds.
        if (modelClass.isAssignableFrom(MessageDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MessageDetailViewModel(messageId) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
