/*
 * Shows a settings screen with two switches backed by a MessageSettingsStateModel. It collects the
 * model's messagesEnabled and badgeEnabled flows, each starting from null, and draws a switch only
 * after its value has arrived. Toggling a switch calls the model's callback, and the checked state
 * shown comes back through those flows rather than being held here. A single back action pops the
 * navigation stack for both the system back gesture and the top bar arrow.
 */
package quabevio.melvovio.messaging.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.messaging.stateModels.MessageSettingsStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun MessageSettingsScreen(
    settingsStateModel: MessageSettingsStateModel,
    navController: NavHostController
) {
    // Shared by BackHandler and the top bar, so both ways out of the screen behave identically.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }
    BackHandler(onBack = onBackPressed)

    // Null is the value before the first emission, so the switch stays hidden instead of briefly
    // showing a default position; collection pauses while the lifecycle is below STARTED.
    val messagesEnabled = settingsStateModel.messagesEnabled.collectAsStateWithLifecycle(null).value
    val badgeEnabled = settingsStateModel.badgeEnabled.collectAsStateWithLifecycle(null).value
    val libraryBackground = QuabeVioTheme.colors.otLibraryBackground
    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(R.string.message_settings),
                onBackPressed = onBackPressed
            )
        },
        containerColor = libraryBackground,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Spacer(Modifier.height(10.dp))

            SettingTitle(stringResource(R.string.messages_from_olive_tree))
            Spacer(Modifier.height(5.dp))
            messagesEnabled?.let {
                // Always enabled, because the badge switch depends on this setting.
                SwitchSetting(
                    label = stringResource(R.string.receive_messages),
                    checked = it,
                    onToggled = settingsStateModel.onMessagesEnabledToggled,
                    enabled = true
                )
            }
            Spacer(Modifier.height(10.dp))
            SettingTitle(stringResource(R.string.messages_notif_count_badge))
            Spacer(Modifier.height(5.dp))
            // The badge switch is only usable while messages are enabled
            badgeEnabled?.let { enabled ->
                messagesEnabled?.let {
                    // Drawn only once both values are non-null; checked follows the badge setting
                    // while enabled follows messages, so with messages false and badge true the
                    // switch shows on but cannot be flipped.
                    SwitchSetting(
                        label = stringResource(R.string.show_on_main_menu),
                        checked = enabled,
                        onToggled = settingsStateModel.onBadgeEnabledToggled,
                        enabled = it
                    )
                }
            }
        }
    }
}

/**
 * Section heading in the accent colour, smaller than the 16sp row labels beneath it.
 */
@Composable
private fun SettingTitle(title: String) {
    Text(
        text = title,
        color = QuabeVioTheme.colors.otAccentColor,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

/**
 * Places the label and switch at opposite ends of a full-width row and keeps no state, so the
 * switch shows whatever checked the caller passes and taps go straight to onToggled.
 */
@Composable
private fun SwitchSetting(label: String, checked: Boolean, onToggled: (Boolean) -> Unit, enabled: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        OTSwitch(
            checked = checked,
            onCheckedChanged = onToggled,
            enabled = enabled
        )
    }
}
