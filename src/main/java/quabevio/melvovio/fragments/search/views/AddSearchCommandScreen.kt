/*
 * Shows a screen where the user edits a search query and picks from a list of search commands. The
 * query text and command list come from AddSearchCommandStateModel, and edits go back to it
 * through its callbacks. A top bar holds the back arrow, a check action and the query field. The
 * scrolling list below shows an explanation and then one row per command. Confirming with the
 * check icon or the keyboard's search key first pops this screen and then calls the state model's
 * confirm callback.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.stateModels.AddSearchCommandStateModel
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The state model supplies searchText, commands and the callbacks for text changes, adding a
 * command and confirming; the NavController is used to leave the screen and to open a command's
 * info screen.
 */
@Composable
fun AddSearchCommandScreen(
    commandStateModel: AddSearchCommandStateModel,
    navController: NavController
) {
    // The system back, the top bar's back arrow and confirm all use this one lambda, so every exit
    // pops the back stack the same way.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }

    // The pop is requested before the model's confirm runs, so whatever onConfirmSearch does
    // happens after navigation away has already been asked for.
    val onConfirmSearch = {
        onBackPressed()
        commandStateModel.onConfirmSearch()
    }

    // Intercepts the system back gesture so it runs the same pop rather than the default back
    // dispatch.
    BackHandler(onBack = onBackPressed)

    // LocalBackgroundColor can be null, so the theme's library background is the fallback.
    val background: Color = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            Column(
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BasicTopBarWithShadowAndActionButton(
                    header = stringResource(R.string.search_search_with_commands),
                    onBackPressed = onBackPressed,
                    actionButton = {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = stringResource(R.string.ok),
                            Modifier
                                .absolutePadding(right = 16.dp)
                                .size(24.dp)
                                .clickable(onClick = onConfirmSearch),
                            tint = QuabeVioTheme.colors.otAccentColor,
                        )
                    }
                )
                // The search bar sits in the Scaffold's topBar column, so it stays fixed above the
                // list while the commands scroll.
                SearchCommandBar(
                    searchText = commandStateModel.searchText,
                    onSearchTextChanged = commandStateModel.onSearchTextChanged,
                    onConfirmSearch = onConfirmSearch
                )
            }
        },
        containerColor = background
    ) { contentPadding ->
        LazyColumn(
            Modifier.padding(contentPadding)
        ) {
            // This explanation is a separate item, so idx in the itemsIndexed block below counts
            // only commands and starts at 0 for the first command.
            item {
                Text(text = stringResource(R.string.search_search_with_commands_explanation),
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontSize = 16.sp,
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    modifier = Modifier.padding(16.dp)
                )
            }
            // No key is given, so rows are identified by position in commandStateModel.commands.
            itemsIndexed(items = commandStateModel.commands) { idx, command ->
                Column(
                    Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CommandRowItem(command,
                        {
                            // An analytics event is logged before the command is handed to the
                            // state model.
                            AnalyticsDelegate.logEvent("search_commands", "tap_item")
                            commandStateModel.onAddCommand(command)
                        },
                        {
                            AnalyticsDelegate.logEvent("search_commands", "tap_command_info")
                            // The route is built from the tapped command through withArgs, so the
                            // info screen receives that command as its argument.
                            navController.navigate(
                                route = SearchBookContentScreenRoutes.SearchBookContentAddSearchCommandInfoScreen.withArgs(
                                    command)
                            )
                        })
                    // Dividers go only between rows: with 3 commands, dividers follow idx 0 and 1
                    // and none follows idx 2.
                    if (idx != commandStateModel.commands.lastIndex) {
                        OTHorizontalDivider(
                            modifier = Modifier.absolutePadding(left = 16.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * The whole row is clickable and adds the command. The info icon has its own clickable, which
 * takes taps inside its bounds, so tapping the icon opens the info screen instead of adding the
 * command.
 */
@Composable
private fun CommandRowItem(
    command: Command,
    onAddCommandToSearch: () -> Unit,
    onCommandInfo: () -> Unit
) {
    Row(
        Modifier.clickable(onClick = onAddCommandToSearch)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the text take all the width the icon leaves, which pushes the icon to
        // the row's end.
        Text(
            text = command.command,
            modifier = Modifier.weight(1f),
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        // The icon painter comes from the theme's icon set.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otInfoCircle),
            contentDescription = stringResource(R.string.info),
            modifier = Modifier
                .clickable(onClick = onCommandInfo),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}

/**
 * As a ColumnScope extension, this can only be called from inside a Column's content, as it is in
 * the top bar.
 */
@Composable
private fun ColumnScope.SearchCommandBar(
    searchText: String,
    onSearchTextChanged: (String) -> Unit,
    onConfirmSearch: () -> Unit
) {
    // The focus manager is used to drop focus when the keyboard's search action fires.
    val focusManager = LocalFocusManager.current
    // The keyboard controller can be null, so every use below is a safe call.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // The field is controlled: it shows searchText, and typed text appears only once the state
    // model updates searchText after onSearchTextChanged.
    TextField(
        value = searchText,
        onValueChange = onSearchTextChanged,
        colors = TextFieldDefaults.colors(
            focusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            unfocusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            errorTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            errorContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent
        ),
        shape = RoundedCornerShape(2.dp),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Search
        ),
        keyboardActions = KeyboardActions(
            onSearch = {
                focusManager.clearFocus()
                onConfirmSearch.invoke()
            }
        ),
        singleLine = true,
        maxLines = 1,
        placeholder = {
            Text(
                text = stringResource(R.string.search_input_text_hint),
                color = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.search),
                Modifier.padding(16.dp),
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        },
        trailingIcon = {
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The clear icon shows only for non-blank text, so a query of only spaces shows no
                // clear button.
                if (searchText.isNotBlank()) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        Modifier
                            .padding(16.dp)
                            .clickable {
                                // Clearing goes through the same change callback with an empty
                                // string, so the state model stays the only owner of the text.
                                onSearchTextChanged.invoke("")
                                // Shows the keyboard again after clearing so the user can type a
                                // new query at once.
                                softwareKeyboardController?.show()
                            },
                        tint = QuabeVioTheme.colors.otBlackOrWhite8A
                    )
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 3.dp, end = 16.dp, bottom = 5.dp)
            .clickable {
                // A tap on the field's padded area also opens the software keyboard.
                softwareKeyboardController?.show()
            }
            .border(
                width = 1.dp,
                color = QuabeVioTheme.colors.otDrawerDivider,
                shape = RoundedCornerShape(2.dp)
            )
    )
}
