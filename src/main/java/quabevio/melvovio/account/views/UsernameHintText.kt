/*
 * Shows the username hint as literal text from usernameHintState. It needs no resource lookup,
 * unlike the password hint.
 */
package quabevio.melvovio.account.views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
fun UsernameHintText(usernameHintState: MutableState<String>) {
    Text(
        text = AccountCreationScreenState.usernameHint(usernameHintState),
        fontSize = 16.sp,
        lineHeight = 16.sp
    )
}
