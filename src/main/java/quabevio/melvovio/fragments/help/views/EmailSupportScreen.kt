/*
 * A Compose screen that collects three free-text answers from the user, passes them to
 * SupportEmailUtil off the main thread to build an email intent, and opens a chooser for that
 * intent. EmailSupportScreen remembers the three field states, a loading flag and a coroutine
 * scope, and shares them between the text fields, the send button and the spinner overlay.
 * Pressing send sets loading and builds the intent on Dispatchers.IO. It then switches to Main to
 * clear loading and either launches the chooser and leaves the screen, or shows an error toast.
 * SupportTextField gives the three inputs one shared style.
 */
package quabevio.melvovio.fragments.help.views

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.SupportEmailUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun EmailSupportScreen(
    canFetchCoreData: Boolean,
    sendDiagnostics: Boolean,
    helpNavController: NavHostController,
) {
    // The system back gesture, the top bar arrow and a successful send all call this, so every
    // exit pops the help back stack the same way.
    val onBackPressed: () -> Unit = {
        helpNavController.popBackStack()
    }
    // Each answer lives in remembered state so typed text survives recomposition; the order of
    // these three fields is the order of the messages array built when sending.
    val doingThisField = remember { mutableStateOf("") }
    val thisHappenedField = remember { mutableStateOf("") }
    val expectedThisField = remember { mutableStateOf("") }
    // The scope is tied to this composable, so a build still running when the screen leaves
    // composition is cancelled along with it.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Drives the spinner overlay drawn over the form while the intent is being built.
    val loading = remember { mutableStateOf(false) }

    BackHandler(
        onBack = onBackPressed,
    )

    // imePadding lifts the whole scaffold, including the bottom send button, above the soft
    // keyboard.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(R.string.about_info_email_support),
                onBackPressed = onBackPressed
            )
        },
        bottomBar = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The label is upper-cased with the device default locale, so a Turkish locale,
                // for example, turns i into a dotted capital İ.
                OTButton(
                    buttonText = stringResource(id = R.string.send).uppercase(Locale.getDefault()),
                    onClick = {
                        loading.value = true
                        coroutineScope.launch(Dispatchers.IO) {
                            // The build runs on Dispatchers.IO so it does not block the UI; the
                            // answers go in as a fixed-order array, and the two caller flags are
                            // passed through unchanged.
                            val emailIntent = SupportEmailUtil.startBuildMessageTask(
                                context = context,
                                messages = arrayOf(
                                    doingThisField.value,
                                    thisHappenedField.value,
                                    expectedThisField.value
                                ),
                                canFetchCoreData = canFetchCoreData,
                                sendDiagnostics = sendDiagnostics
                            )

                            // State writes and activity launches happen back on the main thread;
                            // loading is cleared first, so the spinner goes away whether or not an
                            // app is found.
                            withContext(Dispatchers.Main) {
                                loading.value = false
                                val intent: Intent = Intent.createChooser(emailIntent, "Request Help…")

                                // A null result from resolveActivity means no installed app can
                                // handle the chooser intent, so startActivity is only attempted
                                // when it is non-null.
                                if (intent.resolveActivity(context.packageManager)
                                    != null) {
                                    context.startActivity(intent)
                                    // Popping after the launch means returning from the mail app
                                    // lands on the previous help page, and the typed answers are
                                    // dropped with this composable's state.
                                    onBackPressed()
                                } else {
                                    // When nothing resolves, the user stays on the form with the
                                    // answers intact and sees the unknown_error string for the
                                    // long toast duration.
                                    Toast.makeText(
                                        /* context = */ context,
                                        /* text = */ R.string.unknown_error,
                                        /* duration = */ Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                )
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddingValues ->
        Box(
            modifier = Modifier.padding(
                paddingValues = paddingValues,
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // verticalScroll inside fillMaxSize lets the three tall fields scroll when the
            // keyboard shrinks the available space.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxSize()
                    .verticalScroll(
                        state = rememberScrollState()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each setting_label_help string sits above the field it describes, and the pairs
                // follow the same order as the messages array in the send handler.
                Text(
                    text = stringResource(R.string.setting_label_help_1),
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
                SupportTextField(
                    value = doingThisField.value,
                    onValueChange = {
                        doingThisField.value = it
                    }
                )

                Text(
                    text = stringResource(R.string.setting_label_help_2),
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )

                SupportTextField(
                    value = thisHappenedField.value,
                    onValueChange = {
                        thisHappenedField.value = it
                    }
                )

                Text(
                    text = stringResource(R.string.setting_label_help_3),
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )

                SupportTextField(
                    value = expectedThisField.value,
                    onValueChange = {
                        expectedThisField.value = it
                    }
                )
            }

            // The spinner is declared after the Column inside the Box, so it is drawn on top of
            // the form rather than beside it.
            if (loading.value) {
                LoadingSpinnerInBoxScope(
                    loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                )
            }
        }
    }
}

/**
 * Value and change handler are hoisted, so the caller owns the text; the Material TextField has a
 * 92dp minimum height, so each box shows room for several lines even when empty, and its text,
 * background, cursor and indicator colours come from the theme.
 */
@Composable
private fun SupportTextField(
    value: String,
    onValueChange: (String) -> Unit
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 92.dp),
        readOnly = false,
        textStyle = TextStyle(
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        ),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = QuabeVioTheme.colors.otWhiteOrBlack,
            cursorColor = QuabeVioTheme.colors.otAccentColor,
            focusedIndicatorColor = QuabeVioTheme.colors.otAccentColor
        )
    )
}
