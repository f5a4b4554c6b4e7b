/*
 * Renders the account deletion screen and chooses its card content and back behavior from the view
 * state held by DeleteAccountStateModel. DeleteAccountScreen reads deleteRequestViewStateEnum on
 * each recomposition and uses it to pick WarningOverview, ErrorOccurred or RequestReceived, and to
 * decide whether back pops the sub navigation or calls finish. WarningOverview asks for
 * confirmation through a dialog flag it keeps locally, then calls the model's onDeleteAccount.
 * Nothing here ever sets the view state, so moving between stages depends entirely on the model.
 * The username shown in the header and highlighted in the warning sentence comes from the same
 * model.
 */
package quabevio.melvovio.fragments.accountStatus.views.deleteAccountScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.accountStatus.models.DeleteAccountViewStateEnum
import quabevio.melvovio.fragments.accountStatus.stateModels.DeleteAccountStateModel
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

/**
 * Account delete has different behaviors. The screen changes the composables based on the delete stage. The screen has
 * back button sensitive behavior, depending on the actual stage. The screen can be closed or the sub navigation can
 * be "backed".
 * @param finish is used to close the screen
 * @param deleteStateModel provides current state and username
 * @param accountNavController used for sub navigation
 */
@Composable
fun DeleteAccountScreen(
    finish: () -> Unit,
    deleteStateModel: DeleteAccountStateModel,
    accountNavController: NavHostController
) {
    // The system back handler and the top bar share this lambda so both act the same way. In
    // WARNING_OVERVIEW it pops the sub navigation; in every other state it closes the whole screen
    // through finish.
    val onBackPressed: () -> Unit = {
        if (deleteStateModel.deleteRequestViewStateEnum == DeleteAccountViewStateEnum.WARNING_OVERVIEW)
            accountNavController.popBackStack()
        else
            finish()
    }
    // While this composable is in composition, the system back gesture runs onBackPressed instead
    // of the default back action.
    BackHandler(onBack = onBackPressed)

    // The width is read from the current configuration, so it is recomputed after rotation or a
    // window resize.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // On wide screens the width is capped and the padding sits inside the cap. For a 600dp screen
    // the Scaffold is 550dp wide with 500dp left for content. For a 400dp screen it takes exactly
    // 400dp with no side padding.
    val modifier =
        if (screenWidthDp > 550)
            Modifier
                .widthIn(max = 550.dp)
                .padding(horizontal = 25.dp)
        else
            Modifier.width(screenWidthDp.dp)

    // The full-size box with TopCenter alignment centers the width-limited Scaffold horizontally
    // when the screen is wider than the cap.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The top bar icon uses the same state test as onBackPressed. It shows an arrow when back
        // returns within the sub navigation and a close icon when back finishes the screen.
        Scaffold(
            modifier = modifier,
            topBar = {
                BasicTopBarWithShadow(
                    header = stringResource(R.string.delete_account),
                    onBackPressed = onBackPressed,
                    icon = if (deleteStateModel.deleteRequestViewStateEnum == DeleteAccountViewStateEnum.WARNING_OVERVIEW)
                        Icons.AutoMirrored.Filled.ArrowBack
                    else
                        Icons.Default.Close
                )
            },
            containerColor = QuabeVioTheme.colors.otLibraryBackground,
            content = { padding ->
                Column(
                    Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(padding)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.logged_as),
                        color = QuabeVioTheme.colors.otBlackOrWhite8A,
                        fontSize = 17.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )
                    // These spacers between the header texts and the card do not depend on the
                    // view state.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = deleteStateModel.username,
                        color = QuabeVioTheme.colors.otBlackOrWhite,
                        fontSize = 20.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )
                    Spacer(modifier = Modifier.height(20.dp))

                    Card(
                        colors = CardColors(
                            containerColor = QuabeVioTheme.colors.otTertiaryBackground,
                            contentColor = QuabeVioTheme.colors.otTertiaryBackground,
                            disabledContainerColor = QuabeVioTheme.colors.otTertiaryBackground,
                            disabledContentColor = QuabeVioTheme.colors.otTertiaryBackground
                        ),
                        shape = RoundedCornerShape(4.dp),
                        content = {
                            Column(
                                modifier = Modifier.padding(
                                    horizontal = 16.dp,
                                    vertical = 20.dp,
                                ),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Only the three listed states draw content. Any value not listed
                                // falls to the empty branch and leaves the card showing only its
                                // padding.
                                when (deleteStateModel.deleteRequestViewStateEnum) {
                                    DeleteAccountViewStateEnum.WARNING_OVERVIEW ->
                                        WarningOverview(
                                            username = deleteStateModel.username,
                                            deleteAccount = deleteStateModel.onDeleteAccount
                                        )

                                    DeleteAccountViewStateEnum.ERROR_OCCURRED ->
                                        ErrorOccurred()

                                    DeleteAccountViewStateEnum.REQUEST_RECEIVED ->
                                        RequestReceived()

                                    else -> {}
                                }
                            }
                        }
                    )
                }
            }
        )
    }
}

/**
 * Builds the warning stage as children of the card's Column, which is why it is declared on
 * ColumnScope. It shows the confirmation sentence, the list of what will be lost and a destructive
 * button. That button only opens a confirmation dialog; deleteAccount runs from the dialog's
 * confirm action.
 */
@Composable
private fun ColumnScope.WarningOverview(
    username: String,
    deleteAccount: () -> Unit,
) {
    Text(
        text = stringResource(R.string.confirm_account_deletion),
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 20.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    // The username is substituted into the localized format string with String.format, so the
    // resource must contain a matching placeholder for the name to appear.
    val sentence = stringResource(R.string.delete_account_body_are_you_sure).format(username)
    // indexOf finds the first occurrence only. With a sentence such as "Are you sure, Ann?" and
    // username "Ann" it returns 14, so the highlight spans 14 to 17. If the name is not found it
    // returns -1 and no highlight is added.
    val startUserName = sentence.indexOf(username)
    Text(
        text = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                    fontSize = 17.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            ) {
                append(sentence)
            }
            // Highlight the username inside the sentence
            if (startUserName != -1)
                // This span is added after the base span and covers part of it. For the
                // overlapping range the later style wins, so the username differs from the rest
                // only by its stronger color.
                addStyle(
                    style = SpanStyle(
                        color = QuabeVioTheme.colors.otBlackOrWhite,
                        fontSize = 17.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    ),
                    start = startUserName,
                    end = startUserName + username.length
                )
        }
    )
    Spacer(modifier = Modifier.height(30.dp))
    // This sentence introduces the bullet lines below it, which all use the same secondary color
    // and size.
    Text(
        text = stringResource(R.string.delete_account_body_doing_so_will),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    // Each bullet line is prefixed with a tab, a bullet character and another tab, so the items
    // are indented without using a list component.
    Text(
        text = "\t\u2022 \t" + stringResource(R.string.delete_account_body_all_purchased_bibles),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Text(
        text = "\t\u2022 \t" + stringResource(R.string.delete_account_body_all_purchased_audio),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Text(
        text = "\t\u2022 \t" + stringResource(R.string.delete_account_body_subscription_content),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Text(
        text = "\t\u2022 \t" + stringResource(R.string.delete_account_body_notes_highlights),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )

    // The flag is remembered inside WarningOverview. It resets to false whenever this composable
    // leaves and re-enters the composition, for example after the view state changes.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Pressing the button only raises the dialog flag; nothing is deleted at this step.
    Button(
        onClick = { showDeleteDialog.value = true },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(backgroundColor = QuabeVioTheme.colors.otDestructiveColor)
    ) {
        Text(
            text = stringResource(R.string.delete_account),
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 17.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
    if (showDeleteDialog.value) {
        // The confirm button calls deleteAccount without clearing showDeleteDialog. The dialog
        // therefore stays open until the user dismisses it or WarningOverview leaves the
        // composition. Dismissing and Cancel both just clear the flag.
        CustomAlertDialog(
            onDismiss = { showDeleteDialog.value = false },
            title = stringResource(id = R.string.delete_account_question),
            text = stringResource(R.string.delete_account_are_you_sure),
            onConfirmButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.delete).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otDestructiveColor,
                    fontSize = 17.sp,
                    onButtonClick = deleteAccount
                )
            },
            onDismissButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 17.sp,
                    onButtonClick = { showDeleteDialog.value = false }
                )
            }
        )
    }
}

/**
 * Shown when the model reports ERROR_OCCURRED. It has no retry control; the only way out is back
 * or close, which calls finish in this state.
 */
@Composable
private fun ColumnScope.ErrorOccurred() {
    Text(
        text = stringResource(R.string.an_error_occurred),
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 20.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    // The 4dp spacer matches the gap used between the username label and the username above the
    // card.
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = stringResource(R.string.delete_account_something_went_wrong),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

/**
 * Shown when the model reports REQUEST_RECEIVED. It is purely informational, and back or close
 * ends the screen through finish.
 */
@Composable
private fun ColumnScope.RequestReceived() {
    Text(
        text = stringResource(R.string.request_received),
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 20.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Spacer(modifier = Modifier.height(4.dp))
    // The body text comes only from the string resource, so any details about follow-up contact
    // live in the localized strings rather than in code.
    Text(
        text = stringResource(R.string.delete_account_support_will_email),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}
