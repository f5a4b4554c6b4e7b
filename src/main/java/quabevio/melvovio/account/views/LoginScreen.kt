/*
 * Draws a login form whose email and password fields read and write text held by the account view
 * model, so that view model works with what the user typed when login or password reset runs. The
 * focus-dependent hint, password visibility and whether the reset dialog is open live in
 * remembered local state, which is discarded when the screen leaves composition. The login button
 * passes both navigation callbacks to the view model, and the view model decides which of
 * onLoginSuccess or onFailedLogin to call. The reset dialog changes its content depending on
 * whether the current email text passes the shared email check. A header row holds the back target
 * and an optional skip target.
 */
package quabevio.melvovio.account.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.account.viewmodels.IAccountViewModel
import quabevio.melvovio.common.autofill
import quabevio.melvovio.common.isValidEmail
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Builds the full login screen. The caller supplies navigation through the four callbacks, and the
 * composable itself never navigates. The skip target appears only when a caller passes showSkip as
 * true, yet onSkip must always be given.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountLoginScreen(
    accountViewModel: IAccountViewModel,
    onLoginSuccess: () -> Unit,
    onFailedLogin: () -> Unit,
    onBack: () -> Unit,
    onSkip: () -> Unit,
    showSkip: Boolean = false,
) {

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = QuabeVioTheme.colors.otMainBackground
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Header(
                showSkip = showSkip,
                onBackClicked = onBack,
                onSkipClicked = onSkip
            )
            Spacer(modifier = Modifier.height(10.dp))

            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                text = stringResource(id = R.string.login),
                textAlign = TextAlign.Center,
                fontSize = 22.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                color = QuabeVioTheme.colors.otBlackOrWhiteB3
            )

            // The typed text reaches the view model only through these two states, because neither
            // login nor resetPassword receives it as an argument here.
            val emailState = accountViewModel.usernameState
            val passwordState = accountViewModel.passwordState
            // stringResource can only be called during composition, so the default hint is
            // resolved here and the focus handler below restores it on blur.
            val defaultPlaceholder = stringResource(id = R.string.account_email)
            // remember keeps this hint across recompositions, and it starts as the localized email
            // label captured on the first composition.
            val placeholder = remember { mutableStateOf(defaultPlaceholder) }
            // This starts as false, so the password is masked until the eye icon is tapped.
            val passwordShown = remember { mutableStateOf(false) }

            // The 1dp border on this Row is the only visible outline, because the field inside
            // sets both its focused and unfocused border colours to transparent.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.border(
                    BorderStroke(1.dp, QuabeVioTheme.colors.otLoginTextFieldBorderColor)
                )
            ) {
                // Typing and the autofill callback both write into the same view model state, so
                // the view model sees no difference between autofilled and typed text.
                // ImeAction.Next only chooses the keyboard's action key, and no keyboardActions
                // are given, so Compose's default handling applies.
                OutlinedTextField(
                    value = emailState.value,
                    onValueChange = { newValue -> emailState.value = newValue },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged {
                            // Show an example address as the hint while the field has focus
                            if (it.isFocused) {
                                // This example address replaces the label only while the field is
                                // focused, and losing focus switches it back.
                                placeholder.value = "email@example.com"
                            } else {
                                placeholder.value = defaultPlaceholder
                            }
                        }
                        .autofill(
                            listOf(
                                AutofillType.Username,
                                AutofillType.EmailAddress,
                            )
                        ) { emailState.value = it },
                    textStyle = TextStyle(fontSize = 16.sp),
                    placeholder = {
                        Text(
                            text = placeholder.value,
                            fontSize = 16.sp,
                            lineHeight = 16.sp
                        )
                    },
                    keyboardOptions = KeyboardOptions(
                        autoCorrect = true,
                        imeAction = ImeAction.Next,
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = QuabeVioTheme.colors.otMainForeground,
                        unfocusedTextColor = QuabeVioTheme.colors.otMainForeground,
                        focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                        unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                        cursorColor = QuabeVioTheme.colors.otAccentColor,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                    )
                )
            }

            // This Row uses the same border arrangement as the email row, so the two fields stack
            // as matching outlined boxes.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.border(
                    BorderStroke(1.dp, QuabeVioTheme.colors.otLoginTextFieldBorderColor)
                )
            ) {
                // The visual transformation only changes how the text is drawn, and passwordState
                // always holds the plain text. The Done key has no keyboardActions attached, so
                // login starts only from the button below, never from the keyboard.
                OutlinedTextField(
                    value = passwordState.value,
                    onValueChange = { newValue -> passwordState.value = newValue },
                    modifier = Modifier
                        .fillMaxWidth()
                        .autofill(
                            listOf(
                                AutofillType.Password
                            )
                        ) { passwordState.value = it },
                    textStyle = TextStyle(fontSize = 16.sp, lineHeight = 16.sp),
                    placeholder = {
                        Text(text = stringResource(id = R.string.password))
                    },
                    trailingIcon = {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_remove_red_eye_grey_24dp),
                            modifier = Modifier.clickable {
                                // Flipping this one flag changes both the masking and the icon's
                                // content description on the next recomposition, so the two always
                                // agree.
                                passwordShown.value = !passwordShown.value
                            },
                            contentDescription = if (passwordShown.value) stringResource(id = R.string.library_hide) else stringResource(
                                id = R.string.show
                            )
                        )
                    },
                    visualTransformation = if (passwordShown.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        autoCorrect = true,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = QuabeVioTheme.colors.otMainForeground,
                        unfocusedTextColor = QuabeVioTheme.colors.otMainForeground,
                        focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                        unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                        cursorColor = QuabeVioTheme.colors.otAccentColor,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                    )
                )
            }

            // The reset dialog is composed only while this flag is true, and each dismiss path
            // sets it back to false.
            val passwordAlertShown = remember { mutableStateOf(false) }

            Text(
                modifier = Modifier
                    .clickable {
                        // The clickable modifier comes before the padding, so the padded area
                        // around the text also responds to taps.
                        passwordAlertShown.value = true
                    }
                    .padding(start = 24.dp, top = 10.dp, bottom = 10.dp),
                text = stringResource(R.string.account_forgot_password_question),
                color = QuabeVioTheme.colors.otBlackOrWhite,
                textDecoration = TextDecoration.Underline,
            )

            // LocalContext.current can only be read in composable code, not inside the
            // onSendPasswordEmail lambda, so it is read here and captured by that lambda.
            val mContext = LocalContext.current

            // The dialog receives the email text as it stands at this composition, so editing the
            // email field while the dialog is open recomposes it with the new text.
            if (passwordAlertShown.value) {
                ForgotPasswordDialog(
                    emailState.value,
                    onDismiss = {
                        passwordAlertShown.value = false
                    },
                    onSendPasswordEmail = {
                        accountViewModel.resetPassword(mContext)
                    }
                )
            }

            // This is read for the same reason as mContext and gives the same Context, captured
            // for the login click handler.
            val lContext = LocalContext.current

            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color.Transparent
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Padding is applied before fillMaxWidth, so the button is inset 24dp on each
                    // side within the Row. Together with the Column's own 24dp padding, its edges
                    // sit 48dp from the screen edges. The minimum height keeps it at least 44dp
                    // tall.
                    Button(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth()
                            .defaultMinSize(
                                minHeight = 44.dp
                            ),
                        onClick = {
                            accountViewModel.login(onLoginSuccess, onFailedLogin, lContext)
                        },
                        shape = RoundedCornerShape(2.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = QuabeVioTheme.colors.otAccentColor,
                            contentColor = Color.White
                        )
                    ) {
                        Text(text = stringResource(id = R.string.login))
                    }
                }

            }

        }

    }

}

/**
 * Shows one of two alert dialogs depending on whether the given username passes isValidEmail. Only
 * the valid branch can call onSendPasswordEmail, so a reset request is never made for text that
 * fails the check.
 */
@Composable
private fun ForgotPasswordDialog(
    username: String,
    onDismiss: () -> Unit,
    onSendPasswordEmail: () -> Unit,
) {
    // In this branch, confirm calls onSendPasswordEmail before onDismiss, so the reset request is
    // issued inside the same click that clears the flag and removes the dialog. The dismiss button
    // only closes the dialog.
    if (username.isValidEmail()) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Button(
                    onClick = {
                        onSendPasswordEmail()
                        onDismiss()
                    },
                    shape = RectangleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    )
                ) {
                }
            },
            dismissButton = {
                Button(
                    onClick = onDismiss,
                    shape = RectangleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    )
                ) {
                }
            },
            text = {
            },
            modifier = Modifier.fillMaxWidth(),
            containerColor = QuabeVioTheme.colors.otMainBackground,
            shape = RectangleShape,
        )
    } else {
        // When the text fails the email check, the dialog offers a single button that just
        // dismisses it, and no reset request is made.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Button(
                    onClick = onDismiss,
                    shape = RectangleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    )
                ) {

                }
            },
            text = {
            },
            modifier = Modifier.fillMaxWidth(),
            containerColor = QuabeVioTheme.colors.otMainBackground,
            shape = RectangleShape,
        )
    }
}

/**
 * Lays out a row at least 36dp tall, with 15dp of padding above and 5dp below. The back target
 * sits at the start of the row and the optional skip target sits at the end.
 */
@Composable
private fun Header(
    showSkip: Boolean,
    onBackClicked: () -> Unit,
    onSkipClicked: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(
                minHeight = 36.dp
            )
            .padding(top = 15.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Tapping this surface calls onBackClicked directly, and the header keeps no state of its
        // own.
        Surface(
            modifier = Modifier
                .padding(start = 5.dp)
                .clickable(
                    onClick = onBackClicked
                ),
            color = Color.Transparent
        ) {
        }

        // weight(1f) gives this spacer all the width left over by the other children, which pushes
        // the skip target to the far end of the row.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        // When showSkip is false, nothing is composed after the spacer, so onSkipClicked can never
        // be called.
        if (showSkip) {
            Surface(
                modifier = Modifier
                    .clickable(
                        onClick = onSkipClicked
                    ),
                color = Color.Transparent
            ) {
            }
        }

    }
}
