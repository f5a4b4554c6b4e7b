/*
 * Defines the route strings for the messaging screens. `withArgs` appends the message id, giving
 * "message_detail_screen/42", which matches the detail pattern in MessagesNavigation.
 */
package quabevio.melvovio.messaging.views.navigation

sealed class MessagesScreenRoutes(val route: String) {
    object MessageListScreen : MessagesScreenRoutes("message_list_screen")
    object MessageDetailScreen : MessagesScreenRoutes("message_detail_screen"){
        const val messageId = "messageId"
        fun withArgs(messageId: String): String {
            return "$route/$messageId"
        }
    }
    object MessageSettingsScreen : MessagesScreenRoutes("message_setting_screen")

}
