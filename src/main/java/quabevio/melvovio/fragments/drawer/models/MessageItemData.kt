/*
 * The unread total can be any Flow, while the message list is a StateFlow that always holds a
 * current value.
 */
package quabevio.melvovio.fragments.drawer.models

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import unnamed.MarkerInterface

data class MessageItemData(
    val totalUnread: Flow<Int>,
    val messages: StateFlow<List<MarkerInterface>>,
)
