/*
 * Declares file-private test identifiers for a channel and a notification.
 */
package quabevio.melvovio.util.url

private const val TEST_CHANNEL_ID = "657483"
private const val TEST_NOTIFICATION_ID = 657484
