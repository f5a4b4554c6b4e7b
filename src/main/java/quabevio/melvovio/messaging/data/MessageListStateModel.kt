/*
 * Holds the message list screen's state: its items, whether messaging is enabled, and a consent
 * value.
 */
package quabevio.melvovio.messaging.data

import unnamed.MarkerInterface

data class MessageListStateModel(
  val messages: List<MarkerInterface>?,
  val messagesEnabled: Boolean,
  val consent: Int
)
