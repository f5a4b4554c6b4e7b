/*
 * Renders one subscription choice as a Compose button whose style depends on whether its id
 * matches the selected subscription's id. The selected entry is a filled Button, and the others
 * are outlined buttons that hand their subscription to onSelected. The caller holds the selection
 * and must pass the new selectedSubscription back for the highlight to move. Both variants share
 * one label, shape, padding and flat elevation.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.themes.QuabeVioTheme

// Draws one selectable subscription button, using the selected subscription
// and the colours given by the caller. Nothing is drawn when either id is missing.
@Composable
internal fun SubscriptionItem(
    subscription: Subscription,
    onSelected: (Subscription) -> Unit,
    selectedSubscription: Subscription,
    buttonTextColor: Color,
    selectedTextColor: Color,
    buttonBgColor: Color,
    buttonSelectedBgColor: Color,
    buttonBorderColor: Color,
) {
    // If both ids were null they would compare equal, so this guard stops such items being shown
    // as selected; the item then emits nothing and takes no space in its parent.
    if (subscription.subscriptionId != null && selectedSubscription.subscriptionId != null) {
        // Ids are compared rather than the objects, so a different Subscription instance with the
        // same id still counts as selected.
        val isSelected = subscription.subscriptionId == selectedSubscription.subscriptionId

        // The label falls back from abbrTitle to the upper-cased flavor (for example "basic"
        // becomes "BASIC"), then to the unknown string, and both variants reuse it.
        val buttonContent: @Composable () -> Unit = {
            Text(
                text = subscription.abbrTitle ?: subscription.flavor?.uppercase()
                ?: stringResource(R.string.unknown),
                modifier = Modifier.padding(horizontal = 5.dp),
                color = if (isSelected) selectedTextColor else buttonTextColor,
                fontSize = 15.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
            )
        }

        val shape = RoundedCornerShape(4.dp)
        if (isSelected) {
            // Its click is a no-op, so onSelected fires only when a different subscription is
            // chosen.
            Button(
                onClick = {},
                modifier = Modifier.padding(horizontal = 2.dp),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = buttonSelectedBgColor
                ),
                elevation = ButtonDefaults.elevatedButtonElevation(0.dp, 0.dp, disabledElevation = 0.dp),
                contentPadding = PaddingValues(0.dp),
                content = { buttonContent() },
            )
        } else {
            // Only unselected items get the one-dp border in buttonBorderColor.
            OutlinedButton(
                onClick = { onSelected(subscription) },
                modifier = Modifier.padding(horizontal = 2.dp),
                shape = shape,
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = buttonBgColor
                ),
                elevation = ButtonDefaults.elevatedButtonElevation(0.dp, 0.dp, disabledElevation = 0.dp),
                border = BorderStroke(1.dp, buttonBorderColor),
                contentPadding = PaddingValues(0.dp),
                content = { buttonContent() },
            )
        }
    }
}
