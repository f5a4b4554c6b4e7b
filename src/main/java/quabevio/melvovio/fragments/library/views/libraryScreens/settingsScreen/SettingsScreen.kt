/*
 * Builds the library settings screen in Jetpack Compose. SettingsScreen holds the state: on first
 * composition it asks LibraryViewModel to refresh the settings data and logs an analytics event.
 * It then reads the view model's preference values and its storage and hidden-item StateFlows, and
 * passes them with toggle and navigation lambdas into the stateless LibrarySettingsContent. That
 * content lays out book, audio, display and manage-resources sections in a scrolling column, built
 * from switch rows, clickable rows and section titles. User actions return only through the
 * lambdas, so preference changes go through the view model and moves between screens go through
 * the NavHostController.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.settingsScreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

/**
 * Displays the SettingsScreen
 *
 * @param libraryViewModel the [LibraryViewModel] used to handle library data
 * @param libraryNavController the [NavHostController] used to navigate between library screens
 */
@Composable
fun SettingsScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController
) {

    // The key is a constant, so this effect runs once when the screen enters composition, not on
    // every recomposition. It runs again only if the screen leaves composition and comes back, for
    // example after returning from a pushed screen.
    LaunchedEffect(true) {
        libraryViewModel.refreshSettingsScreenData()
        AnalyticsDelegate.logEvent("library", "open_settings")
    }

    // The back arrow pops the library back stack, so this screen is left without any extra cleanup
    // step.
    Scaffold(
        topBar = {
            //Top bar with Back Arrow
            BasicTopBarWithShadow(
                header = stringResource(R.string.library_settings),
                onBackPressed = { libraryNavController.popBackStack() }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
    )
    {
        // Applying the Scaffold's inner padding here keeps the settings content from drawing under
        // the top bar.
        Box(
            modifier = Modifier.padding(it),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each preference is read through .value at composition time. libraryStorage and
            // hiddenLibraryItems use collectAsState() with no initial value, which requires
            // StateFlows, so new emissions from them recompose this call.
            LibrarySettingsContent(

                autoDownloadDocs = libraryViewModel.autoDownloadDocs.value,
                toggleAutoDownloadDocs = { libraryViewModel.toggleAutoDownloadDocsPreference() },

                autoDownloadDocsOverCellData = libraryViewModel.autoDownloadDocsOverCellData.value,
                toggleAutoDownloadDocsOverCellData = { libraryViewModel.toggleAutoDownloadOverCellDataPreference() },

                furthestLocationPopupEnabled = libraryViewModel.furthestLocationPopupEnabled.value,
                toggleFurthestLocationPopupEnabled = { libraryViewModel.toggleFurthestLocationPopupEnabledPreference() },

                useCellForAudioDownloads = libraryViewModel.useCellForAudioDownloads.value,
                toggleUseCellForAudioDownloads = { libraryViewModel.toggleUseCellForAudioDownloadsPreference() },

                showExpiredSubscriptionDocs = libraryViewModel.showExpiredSubscriptionDocs.value,
                toggleShowExpiredSubscriptionDocs = { libraryViewModel.toggleShowExpiredSubscriptionDocsPreference() },

                storeSearchEnabled = libraryViewModel.storeSearchEnabled.value,
                toggleStoreSearch = { libraryViewModel.toggleStoreSearchPreference() },

                navigateToManageStorage = {
                    libraryViewModel.openManageStorage()
                    libraryNavController.navigate(LibraryScreenRoutes.StorageOverviewScreen.route)
                },

                libraryStorage = libraryViewModel.libraryStorage.collectAsState().value,

                navigateToUnhideResources = {
                    libraryNavController.navigate(LibraryScreenRoutes.UnhideScreen.route)
                },

                hiddenResourcesCount = libraryViewModel.hiddenLibraryItems.collectAsState().value
            )
        }
    }
}

/**
 * Stateless body of the settings screen. It gets every value and callback as a parameter, so it
 * holds no preference state itself and only draws what it is given.
 */
@Composable
private fun LibrarySettingsContent(
    autoDownloadDocs: Boolean,
    toggleAutoDownloadDocs: () -> Unit,
    autoDownloadDocsOverCellData: Boolean,
    toggleAutoDownloadDocsOverCellData: () -> Unit,
    furthestLocationPopupEnabled: Boolean,
    toggleFurthestLocationPopupEnabled: () -> Unit,
    useCellForAudioDownloads: Boolean,
    toggleUseCellForAudioDownloads: () -> Unit,
    showExpiredSubscriptionDocs: Boolean,
    toggleShowExpiredSubscriptionDocs: () -> Unit,
    storeSearchEnabled: Boolean,
    toggleStoreSearch: () -> Unit,
    navigateToManageStorage: () -> Unit,
    libraryStorage: LibraryStorage?,
    navigateToUnhideResources: () -> Unit,
    hiddenResourcesCount: List<ILibraryItem>,
) {
    // verticalScroll lets the whole list scroll when the rows are taller than the screen, for
    // example with large font scaling.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier.height(20.dp))

        // Rows and section titles share the same 64dp start and 32dp end insets so labels line up.
        // Most titles add a 15dp bottom gap before their first row.
        val rowPaddingValues = PaddingValues(start = 64.dp, end = 32.dp)
        val librarySettingSectionTitlePadding = PaddingValues(start = 64.dp, end = 32.dp, bottom = 15.dp)

        // Vertical gap between setting rows
        val rowVerticalSpacer: @Composable () -> Unit = {
            Spacer(modifier = Modifier.height(15.dp))
        }

        // Book Settings
        LibrarySettingSectionTitle(stringResource(R.string.library_book_settings), librarySettingSectionTitlePadding)
        // The switch callback receives the new checked value but ignores it and calls a toggle
        // instead. The switch shows the new state only after the view model updates the value
        // passed back in as enabled.
        LibrarySetting(
            setting = stringResource(R.string.library_auto_download_books),
            enabled = autoDownloadDocs,
            settingDescription = stringResource(R.string.setting_automatically_download_books_description),
            onCheckedChanged = { toggleAutoDownloadDocs() },
            rowPaddingValues = rowPaddingValues
        )
        rowVerticalSpacer()

        // The cellular auto-download row and its trailing spacer appear only while auto-download
        // is on. Turning auto-download off hides the row but does not call the cellular toggle.
        AnimatedVisibility(visible = autoDownloadDocs) {
            LibrarySetting(
                setting = stringResource(R.string.library_cellular_auto_downloads),
                enabled = autoDownloadDocsOverCellData,
                settingDescription = stringResource(R.string.setting_cellular_for_auto_downloads_description),
                onCheckedChanged = { toggleAutoDownloadDocsOverCellData() },
                rowPaddingValues = rowPaddingValues
            )
            rowVerticalSpacer()
        }

        // This is the last row in the book section, so a divider follows it instead of
        // rowVerticalSpacer.
        LibrarySetting(
            setting = stringResource(R.string.setting_furthest_read_prompt),
            enabled = furthestLocationPopupEnabled,
            settingDescription = stringResource(R.string.setting_show_furthest_location_popup_description),
            onCheckedChanged = { toggleFurthestLocationPopupEnabled() },
            rowPaddingValues = rowPaddingValues
        )
        // The 15dp vertical padding on each divider gives even spacing between sections.
        OTHorizontalDivider(modifier = Modifier.padding(vertical = 15.dp))

        // Audio Settings
        LibrarySettingSectionTitle(stringResource(R.string.library_audio_settings), librarySettingSectionTitlePadding)
        // The audio section has this single switch row.
        LibrarySetting(
            setting = stringResource(R.string.library_settings_cellular_data_usage),
            enabled = useCellForAudioDownloads,
            settingDescription = stringResource(R.string.setting_audio_use_cellular_data_description),
            onCheckedChanged = { toggleUseCellForAudioDownloads() },
            rowPaddingValues = rowPaddingValues
        )
        OTHorizontalDivider(modifier = Modifier.padding(vertical = 15.dp))

        // Display Settings
        LibrarySettingSectionTitle(stringResource(R.string.settings_display).uppercase(Locale.getDefault()), rowPaddingValues)

        // The Display title above uses rowPaddingValues, so it has no 15dp bottom gap, and it is
        // uppercased with the device's default locale. Display rows pass no description, so the
        // null default shows only the label.
        LibrarySetting(
            setting = stringResource(R.string.subscription_show_exp_content),
            enabled = showExpiredSubscriptionDocs,
            onCheckedChanged = { toggleShowExpiredSubscriptionDocs() },
            rowPaddingValues = rowPaddingValues
        )
        rowVerticalSpacer()

        LibrarySetting(
            setting = stringResource(R.string.library_show_store_items_in_search),
            enabled = storeSearchEnabled,
            onCheckedChanged = { toggleStoreSearch() },
            rowPaddingValues = rowPaddingValues
        )
        OTHorizontalDivider(modifier = Modifier.padding(vertical = 15.dp))

        // Manage Resources
        LibrarySettingSectionTitle(stringResource(R.string.manage_resources), librarySettingSectionTitlePadding)
        // When libraryStorage is still null, the subtitle falls back to an empty string. The row
        // is still drawn and still clickable.
        ManageResourcesSetting(
            title = stringResource(R.string.manage_storage),
            subTitle = libraryStorage?.let {


                // Inside let, libraryStorage is smart-cast to non-null. The format string gets two
                // arguments: the formatted total storage first and the app name second.
                stringResource(R.string.storage_used_by_app).format(
                    libraryStorage.libraryTotalStorageFormatted,
                    stringResource(R.string.app_name)
                )
            } ?: "",
            onClick = { navigateToManageStorage() },
            rowPaddingValues = rowPaddingValues)
        rowVerticalSpacer()

        // Only the size of the hidden item list is shown. With 3 hidden items, the format string
        // receives 3.
        ManageResourcesSetting(
            title = stringResource(R.string.hidden_resources),
            subTitle = stringResource(R.string.number_of_hidden_resources).format(hiddenResourcesCount.size),
            onClick = { navigateToUnhideResources() },
            rowPaddingValues = rowPaddingValues)
        // A 4dp bottom gap so the last row does not touch the end of the scroll area.
        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * Reusable Library Setting Row
 *
 * @param setting String containing the setting being toggled
 * @param enabled Boolean determining if the setting is enabled
 * @param settingDescription String containing description of setting
 * @param onCheckedChanged function that runs when the user toggles the switch
 */
@Composable
private fun LibrarySetting(
    setting: String,
    enabled: Boolean,
    settingDescription: String? = null,
    onCheckedChanged: (Boolean) -> Unit,
    rowPaddingValues: PaddingValues
) {

    // SpaceBetween together with the weighted text column pins the switch to the end of the row. A
    // long label wraps instead of pushing the switch off screen.
    Row(
        modifier = Modifier
            .padding(rowPaddingValues),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text column all the width left after the 30dp spacer and the
        // switch.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            //Text label view
            Text(
                text = setting,
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 17.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            //Text description view
            if (settingDescription != null) {
                // The description is drawn only when a string is passed, in a smaller, dimmer
                // style than the label.
                Text(
                    text = settingDescription,
                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            }
        }
        // Spacer between text and Switch
        Spacer(
            modifier = Modifier.width(30.dp)
        )
        //Toggle switch used when enabling or disabling the option
        Switch(
            checked = enabled,
            onCheckedChange = { onCheckedChanged(it) },
            colors = SwitchDefaults.colors(
                checkedThumbColor = QuabeVioTheme.colors.otAccentColor,
                checkedTrackColor = QuabeVioTheme.colors.otAccentColor,
                checkedTrackAlpha = 0.38f,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFF212121),
                uncheckedTrackAlpha = 0.51f,
            )
        )
    }

}

/**
 * A tappable row with a title, a subtitle and a trailing chevron, used for entries that open
 * another screen rather than toggle a value.
 */
@Composable
private fun ManageResourcesSetting(
    title: String,
    subTitle: String,
    onClick: () -> Unit,
    rowPaddingValues: PaddingValues
) {
    // The interaction source is remembered so the same instance survives recompositions of this
    // row.
    val mutableInteractionSource = remember { MutableInteractionSource() }

    // indication = null turns off the visual press feedback, so a tap shows no ripple and only
    // runs onClick.
    Row(modifier = Modifier
        .padding(rowPaddingValues)
        .clickable(
            interactionSource = mutableInteractionSource,
            indication = null
        ) {
            onClick()
        },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {

        // The weighted column takes the free width, so the chevron stays at the end of the row
        // while long text wraps.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

                Text(
                    text = title,
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 17.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro)

                Text(
                    text = subTitle,
                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro)
        }

        Spacer(modifier = Modifier.width(30.dp))

        // A null contentDescription lets accessibility services skip the chevron, which is only
        // decorative.
        Icon(painter = painterResource(id = QuabeVioTheme.icons.otChevronRight), contentDescription = null, tint = QuabeVioTheme.colors.otBlackOrWhite8A)
    }
}

/**
 * A helper function to display the Library setting sub-titles
 *
 * @param title String title value that describes the Library Settings
 * @param paddingValues PaddingValues for the composable Text view
 */
@Composable
private fun LibrarySettingSectionTitle(title: String, paddingValues: PaddingValues) {
    // Section titles use a 14sp dimmed style, smaller than the 17sp setting labels, so they read
    // as headers.
    Text(
        text = title,
        modifier = Modifier.padding(paddingValues),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}
