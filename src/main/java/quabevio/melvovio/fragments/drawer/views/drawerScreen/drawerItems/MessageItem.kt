/*
 * Turns MessageItemData into an expanded drawer row: the unread total drives the badge and the
 * first message in the list supplies the expanded part's image, title and text from its data's
 * "image_url", "title" and "text" strings.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.fragments.drawer.models.MessageItemData
import quabevio.melvovio.fragments.drawer.views.common.BasicDrawerItemExpanded
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.MarkerInterface
import unnamed.ReadableMessage

/**
 * Drawer entry for messages: the unread count as a badge and, when there are messages, the newest
 * one below it. The row opens the message list, the newest message opens that message.
 */
@Composable
fun MessageItem(
    messageItemData: MessageItemData,
    onClick: () -> Unit,
    onMessageClicked: (MarkerInterface) -> Unit,
) {
    // The state starts at 0, so no badge shows until the flow emits a count above zero.
    val unread = messageItemData.totalUnread.collectAsState(initial = 0).value
    // firstOrNull gives null for an empty list, which keeps the row collapsed.
    val newest = messageItemData.messages.collectAsStateWithLifecycle().value.firstOrNull()
    // A first message that is not a ReadableMessage gives null data, so the row expands with no
    // image, title or text.
    val data = (newest as? ReadableMessage)?.data
    BasicDrawerItemExpanded(
        drawerIcon = QuabeVioTheme.icons.otMessagesIcon,
        drawerTitleText = stringResource(R.string.messages),
        drawerActionIcon = {
            if (unread > 0) {
                Badge(containerColor = QuabeVioTheme.colors.otAccentColor) { Text(unread.toString()) }
            }
        },
        onDrawerClicked = onClick,
        expanded = newest != null,
        contentImageUrl = data?.getString("image_url"),
        contentTextTitle = data?.getString("title"),
        contentTextSubtitle = data?.getString("text"),
        onExpandedContentClicked = { if (newest != null) onMessageClicked(newest) }
    )
}
