/*
 * Builds the help menu as a Compose screen: a column of pressable rows that either open a dialog
 * or navigate the help NavHostController to another help route. Each row's click only sets a
 * remembered Boolean flag, and the next recomposition shows the matching dialog. The dialog's
 * buttons then do the real work and clear the flag again. The email-support row keeps its own flag
 * and dialog, offering issue choices that each navigate and then close. Other buttons open the
 * online articles in an outside viewer, or clear tutorial-seen state in several stores and start
 * the main activity again.
 */
package quabevio.melvovio.fragments.help.views

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.CustomDialog
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.split.repo.WindowLinkRepo
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.tutorials.studyBible.repo.StudyBibleTutorialRepo

import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun EmailSupportItem(helpNavController: NavHostController) {
    // Held with remember, so the dialog survives recompositions while this item stays composed; if
    // the item leaves composition, for example after navigating away, the flag starts out false
    // again.
    val showEmailOptions = remember { mutableStateOf(false) }
    val helpIcon = QuabeVioTheme.icons.otHelpRequestIcon
    HelpItem(
        title = stringResource(id = R.string.about_info_email_support),
        icon = helpIcon,
        onClick = {
            showEmailOptions.value = true
        }
    )
    // Shared by every issue button, by Cancel and by onDismiss, so each way out of the dialog
    // resets the same flag.
    val closeDialog : () -> Unit = {
        showEmailOptions.value = false
    }
    // The dialog exists only while the flag is true; setting it to false removes the dialog on the
    // next recomposition rather than hiding it.
    if (showEmailOptions.value) {
        CustomDialog(
            onDismiss = closeDialog,
            bgColor = QuabeVioTheme.colors.otTertiaryBackground
        ) {
            // A bold 18sp header over a 16sp prompt. Both are centred inside the dialog's column
            // through align, which CustomDialog's content scope makes available here.
            Text(
                text = stringResource(id = R.string.support),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 7.dp, bottom = 4.dp),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
                )
            Text(
                text = stringResource(id = R.string.about_please_select_an_issue),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 7.dp),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
            OTHorizontalDivider()
            // Each issue button calls navigate and then closeDialog in the same click, so the flag
            // is cleared whichever route was picked. The dialog is not left open behind the new
            // destination.
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.missing_purchase),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    helpNavController.navigate(HelpScreenRoutes.MissingPurchaseScreen.route)
                    closeDialog()
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            OTHorizontalDivider()
            // The toolbar and audio choices follow the same pattern, each going to a fixed route
            // with no arguments.
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.about_toolbar_cover_text),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    helpNavController.navigate(HelpScreenRoutes.ToolbarCoversText.route)
                    closeDialog()
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            OTHorizontalDivider()
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.using_audio),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    helpNavController.navigate(HelpScreenRoutes.UsingAudio.route)
                    closeDialog()
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            OTHorizontalDivider()
            // Unlike the other choices, this one builds its route with withArgs(true, false). The
            // two Booleans are passed to the email support route as they stand.
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.about_other_issue),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    helpNavController.navigate(HelpScreenRoutes.EmailSupportScreen.withArgs(true, false))
                    closeDialog()
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            OTHorizontalDivider()
            // Cancel only clears the flag and navigates nowhere, matching what a tap outside the
            // dialog does through onDismiss.
            OTTextOnlyButton(
                buttonText = stringResource(id = R.string.cancel),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    closeDialog()
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Draws one full-width help row, 54dp high, with a 24dp icon, a 10dp gap and a 16sp title. The
 * colours of the row, text and icon are driven by its own press state. The caller supplies the
 * click action, and in this document that action only ever sets a flag or calls navigate.
 */
@Composable
private fun HelpItem(
    title: String,
    icon: Int,
    onClick: () -> Unit
) {
    // The same interaction source is handed to clickable below, so the press state read here comes
    // from the touches that also fire onClick.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The background animates toward the accent colour while the row is pressed and back to the
    // library background on release. Each animateColorAsState re-targets whenever isPressed flips,
    // so a quick tap may fade only part of the way.
    val bgcolor: Color by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otAccentColor
        } else {
            QuabeVioTheme.colors.otLibraryBackground
        },
        label = "bgcolor animation"
    )
    // The text colour switches to the foreground meant for accent backgrounds while pressed, so
    // the title stays readable on the accent fill.
    val mainfg: Color by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otMainForeground
        },
        label = "fgcolor animation"
    )
    // The icon rests on a different theme colour than the text, but when pressed it uses the same
    // accent foreground, so both match on the accent background.
    val iconfg: Color by animateColorAsState(
        if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otBlackOrWhiteB3
        },
        label = "fgcolor icon animation"
    )
    // clickable comes before background and padding in the chain, so the touch area and ripple
    // cover the whole row, including the 16dp side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick
            )
            .background(bgcolor)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is described by the row's title, and the tint is the animated icon colour.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = title,
            modifier = Modifier.size(24.dp),
            tint = iconfg
        )

        Spacer(modifier = Modifier.width(10.dp))

        Text(
            text = title,
            color = mainfg,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}

/**
 * Shows the help menu: a top bar and a column of rows for online help, email support, about,
 * diagnostics and tutorial reset, separated by dividers. Dialog state for online help and tutorial
 * reset is remembered inside the column content.
 */
@Composable
fun HelpMenuScreen(helpNavController: NavHostController) {
    // The system back gesture pops the help graph's back stack, doing the same thing as the top
    // bar's back arrow.
    BackHandler {
        helpNavController.popBackStack()
    }
    // The same library background colour serves as the Scaffold container colour and as each row's
    // resting colour in HelpItem, so the rows blend into the screen until pressed.
    val backgroundColor = QuabeVioTheme.colors.otLibraryBackground
    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(id = R.string.help),
                onBackPressed = { helpNavController.popBackStack() }
            )
        },
        containerColor = backgroundColor,
        content = { paddingValues ->
            val context = LocalContext.current
            Column(
                modifier = Modifier.padding(paddingValues),
                content = {
                    val showOnlineHelp = remember {
                        // The flag for the leave-the-app confirmation; OK, Cancel and dismiss all
                        // set it back to false.
                        mutableStateOf(false)
                    }
                    val helpIcon = QuabeVioTheme.icons.otHelpOnlineIcon
                    HelpItem(
                        title = stringResource(id = R.string.online_help),
                        icon = helpIcon,
                        onClick = {
                            showOnlineHelp.value = true
                        }
                    )
                    OTHorizontalDivider()
                    if (showOnlineHelp.value) {
                        // Asks before sending the user outside the app. Only the OK button builds
                        // and starts the intent.
                        CustomAlertDialog(
                            onDismiss = {
                                showOnlineHelp.value = false
                            },
                            title = stringResource(id = R.string.online_help),
                            text = stringResource(id = R.string.help_leave),
                            onConfirmButton = {
                                OTTextOnlyButton(
                                    buttonText = stringResource(id = R.string.ok).uppercase(Locale.getDefault()),
                                    textColor = QuabeVioTheme.colors.otMainForeground,
                                    onButtonClick = {
                                        try {
                                            // An ACTION_VIEW intent with the article URL as data
                                            // lets the system pick a handler, such as a browser.
                                            val resourceId = URL_ARTICLES
                                            val i = Intent(Intent.ACTION_VIEW)
                                            i.data = Uri.parse(resourceId)
                                            i.resolveActivity(context.packageManager)
                                            // If no activity can handle the intent, startActivity
                                            // throws ActivityNotFoundException, which the catch
                                            // below handles.
                                            context.startActivity(i)
                                        } catch (e: ActivityNotFoundException) {
                                            // Logs the URL, the message and the stack trace at
                                            // INFO level under the help_articles category, then
                                            // shows the generic error string as a long toast. The
                                            // flag is cleared after the try/catch, so the dialog
                                            // closes on success and on failure.
                                            CoreLogger.LogMessage("ActivityNotFoundException with outwardUrlLink: $URL_ARTICLES\n${e.message}\n${e.stackTrace}", category = "help_articles", verbosity = Log.INFO)
                                            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                                        }
                                        showOnlineHelp.value = false
                                    }
                                )
                            },
                            onDismissButton = {
                                OTTextOnlyButton(
                                    buttonText = stringResource(id = R.string.cancel).uppercase(Locale.getDefault()),
                                    textColor = QuabeVioTheme.colors.otCancelColor,
                                    onButtonClick = { showOnlineHelp.value = false }
                                )
                            }
                            )
                    }
                    EmailSupportItem(helpNavController)
                    OTHorizontalDivider()
                    HelpItem(
                        title = stringResource(id = R.string.my_stuff_about_bible),
                        icon = QuabeVioTheme.icons.otHelpAboutIcon,
                        onClick = {
                            helpNavController.navigate(HelpScreenRoutes.AboutUsScreen.route)
                        }
                    )
                    OTHorizontalDivider()
                    HelpItem(
                        title = stringResource(id = R.string.setting_bible_diagnostics),
                        icon = QuabeVioTheme.icons.otHelpDiagnosticsIcons,
                        onClick = {
                            helpNavController.navigate(HelpScreenRoutes.DiagnosticsMenuScreen.route)
                        }
                    )
                    OTHorizontalDivider()
                    val resetTutorial = remember { mutableStateOf(false) }
                    val resetTutorialIcon = QuabeVioTheme.icons.otHelpResetTutorialIcon
                    HelpItem(
                        title = stringResource(R.string.help_reset_tutorials),
                        icon = resetTutorialIcon,
                        onClick = {
                            resetTutorial.value = true
                        })
                    if (resetTutorial.value) {
                        // This scope belongs to the composition of this if-branch. Coroutines
                        // launched in it are cancelled when the branch leaves composition, for
                        // example when resetTutorial turns false.
                        val scope = rememberCoroutineScope()
                        // Confirming runs the steps in this order: the first-run tutorial is
                        // marked not completed, the library first-run tutorial preference is set
                        // to true, the coroutine is launched, and the main activity is started
                        // with the boolean extra "generic-kill" set to true. The dialog text says
                        // the tutorial begins after a restart.
                        CustomAlertDialog(
                            onDismiss = { resetTutorial.value = false },
                            title = stringResource(id = R.string.help_reset_tutorials),
                            text = stringResource(id = R.string.help_tutorial_will_begin_after_restart),
                            onConfirmButton = {
                                OTTextOnlyButton(
                                    buttonText = stringResource(id = R.string.help_tutorial_reset_restart_now).uppercase(Locale.getDefault()),
                                    textColor = QuabeVioTheme.colors.otMainForeground,
                                    onButtonClick = {
                                        FirstRunUtil.setTutorialCompletedStatus(false)
                                        LibraryPreferences.LIBRARY_SHOW_FIRST_RUN_TUTORIAL.setBoolean(
                                            context,
                                            true
                                        )
                                        scope.launch {
                                            // These two repository resets run one after the other
                                            // inside the launched coroutine, while the two
                                            // preference writes above have already happened on the
                                            // click itself. So the activity start that follows is
                                            // not ordered after these resets.
                                            WindowLinkRepo().resetWindowLinkTutorials()
                                            StudyBibleTutorialRepo().resetStudyBibleTutorialsShown()
                                        }

                                        val intent = Intent(context, QuabeVioMainActivity::class.java)
                                        intent.putExtra("generic-kill", true)
                                        context.startActivity(intent)
                                    }
                                )
                            },
                            onDismissButton = {
                                OTTextOnlyButton(
                                    buttonText = stringResource(id = R.string.cancel).uppercase(Locale.getDefault()),
                                    textColor = QuabeVioTheme.colors.otCancelColor,
                                    onButtonClick = {
                                        resetTutorial.value = false
                                    }
                                )
                            }
                        )
                    }
                }
            )
        }
    )
}

/**
 * The single source of the online-help address, used both as the intent's data and in the log
 * message when no viewer is found.
 */
private const val URL_ARTICLES = "https://help.example/hc/en-us/sections/360000034263-Android-READER-APP-7-1"
