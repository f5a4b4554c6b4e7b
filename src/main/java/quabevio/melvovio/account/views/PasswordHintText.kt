/*
 * Shows the password hint by resolving the resource id held in passwordHintState, so a focus
 * change that swaps the id recomposes this with new text.
 */
package quabevio.melvovio.account.views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

@Composable
fun PasswordHintText(passwordHintState: MutableState<Int>) {
    // Font size and line height are both 16sp, which keeps wrapped hint lines tightly spaced.
    Text(
        text = stringResource(AccountCreationScreenState.passwordHint(passwordHintState)),
        fontSize = 16.sp,
        lineHeight = 16.sp
    )
}
