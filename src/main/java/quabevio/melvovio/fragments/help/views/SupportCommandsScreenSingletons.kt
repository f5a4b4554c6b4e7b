/*
 * Builds the support commands screen, where text typed into a field is passed to
 * OTCommandUtils.executeCommand. The command is sent either from the keyboard's Go action or from
 * the submit button. Both paths share one handler that runs the command, hides the soft keyboard
 * and clears the field. The placeholder shown in the empty field is lambda_1 of this object,
 * created once and reused on every composition.
 */
package quabevio.melvovio.fragments.help.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.OTCommandUtils

/**
 * Composable lambdas of the support commands screen that capture nothing, each created once.
 */
internal object SupportCommandsScreenSingletons {
    /**
     * Placeholder content for the command field, shown while the field is empty.
     */
    val lambda_1: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.support_command_code_here),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
    }

    val lambda_2: @Composable (PaddingValues) -> Unit = { paddingValues: PaddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.label_command_1),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // remember keeps the typed text across recompositions, but the text starts empty again
            // whenever this content leaves composition.
            val supportCommand = remember {
                mutableStateOf("")
            }
            val context = LocalContext.current
            val softwareKeyboard = LocalSoftwareKeyboardController.current
            // Reads supportCommand at call time, so it sends whatever is in the field when Go or
            // the button is pressed, including an empty string. The keyboard controller may be
            // null, in which case hiding is skipped.
            val onExecuteCommand = {
                OTCommandUtils.executeCommand(context, supportCommand.value)
                softwareKeyboard?.hide()
                supportCommand.value = ""
            }
            val value = supportCommand.value
            // Only the listed colors are overridden; every other field color comes from the
            // material TextField defaults.
            val colors = TextFieldDefaults.textFieldColors(
                backgroundColor = QuabeVioTheme.colors.otWhiteOrBlack,
                textColor = QuabeVioTheme.colors.otBlackOrWhite,
                cursorColor = QuabeVioTheme.colors.otAccentColor,
                focusedIndicatorColor = QuabeVioTheme.colors.otAccentColor,
            )
            // The field is controlled: it shows the state value, and each edit writes back to that
            // state, which recomposes the field with the new text.
            TextField(
                value = value,
                modifier = Modifier.fillMaxWidth(),
                onValueChange = { text: String ->
                    supportCommand.value = text
                },
                textStyle = TextStyle(
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                ),
                placeholder = quabevio.melvovio.fragments.help.views.SupportCommandsScreenSingletons.lambda_1,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Go,
                ),
                keyboardActions = KeyboardActions(
                    onGo = { onExecuteCommand() },
                ),
                colors = colors,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Passes the same handler as the keyboard's Go action, so both ways of submitting
            // behave the same.
            OTButton(
                stringResource(R.string.support_command_submit_code),
                onExecuteCommand,
                Modifier.fillMaxWidth(),
            )
        }
    }
}
