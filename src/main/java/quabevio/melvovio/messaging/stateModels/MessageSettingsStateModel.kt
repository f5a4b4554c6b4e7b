/*
 * Bundles two nullable Boolean flows with matching toggle callbacks that take the new value.
 */
package quabevio.melvovio.messaging.stateModels

import kotlinx.coroutines.flow.Flow

data class MessageSettingsStateModel(
    val messagesEnabled: Flow<Boolean?>,
    val badgeEnabled: Flow<Boolean?>,
    val onMessagesEnabledToggled: (Boolean) -> Unit,
    val onBadgeEnabledToggled: (Boolean) -> Unit
)
