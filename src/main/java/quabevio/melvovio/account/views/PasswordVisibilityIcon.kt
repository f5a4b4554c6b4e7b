/*
 * Draws a clickable eye icon that toggles passwordShownState. The drawable is the same in both
 * states, and only the accessibility description changes.
 */
package quabevio.melvovio.account.views

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R

@Composable
fun PasswordVisibilityIcon(passwordShownState: MutableState<Boolean>) {
    val icon = painterResource(R.drawable.ic_remove_red_eye_grey_24dp)
    // Reading the state here subscribes this composable, so each toggle recomposes it: true gives
    // the hide label and false gives the show label.
    val description = stringResource(
        if (AccountCreationScreenState.passwordShown(passwordShownState)) R.string.library_hide else R.string.show
    )

    Icon(
        painter = icon,
        contentDescription = description,
        modifier = Modifier.clickable {
            // Reads the value at click time and writes its negation, so each click flips true to
            // false and back again.
            AccountCreationScreenState.setPasswordShown(passwordShownState, !AccountCreationScreenState.passwordShown(passwordShownState))
        }
    )
}
