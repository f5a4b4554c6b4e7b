/*
 * Shows the download-management screen for one product's audio tracks. The entry composable asks
 * LibraryViewModel to refresh that product's storage data, then shows a spinner while loading, an
 * error message when the data is null, or a layout chosen by the variant. In the DOWNLOAD_DATA
 * layout, two local flags ("downloading all" and "editing") switch the header buttons, and
 * per-item download, cancel and offload callbacks are passed down to a lazy track list. In the
 * OFFLOAD_DATA layout, the document's stored size is shown beside an offload-all button.
 * TrackContent draws a single row, and formatDownloadProgress turns an item's byte counts into its
 * percentage label.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.util.StorageUtils
import unnamed.OtString
import java.util.Locale

@Composable
fun ManageAudioDownloadsScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
    productId: Long,
    variant: ManageAudioLayoutVariantEnum
) {
    // LaunchedEffect keyed on Unit runs once when the screen enters composition and not on later
    // recompositions, so a different productId passed while the screen stays composed does not
    // trigger a new refresh.
    LaunchedEffect(Unit) { libraryViewModel.refreshManageAudioStorageData(productId) }

    // The system back gesture and the top bar's back action both call this, so both pop the
    // library back stack in the same way.
    fun onBackPressed() {
        libraryNavController.popBackStack()
    }
    BackHandler { onBackPressed() }

    // The loading flag is read through .value, and the data is collected with collectAsState, so a
    // new emission of the data recomposes the screen.
    val loading = libraryViewModel.manageAudioStorageLoading.value
    val data = libraryViewModel.manageAudioStorageData.collectAsState().value

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        topBar = { BasicTopBarWithShadow(stringResource(R.string.manage_downloads), { onBackPressed() }) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // While loading is true the spinner replaces everything, even if data from an earlier
            // load is still present.
            if (loading) {
                LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            } else {
                // Each callback forwards to the view model. offloadAll first asks the view model
                // to offload the whole resource and then refreshes storage data for the same
                // productId, so the screen reloads after the offload request. A null data value
                // falls through to the generic error message.
                if (data != null) ManageAudioDownloads(
                    data = data,
                    variant = variant,
                    downloadAll = { libraryViewModel.manageAudioDownloadAll() },
                    downloadItem = { libraryViewModel.manageAudioDownloadItem(it) },
                    cancelAll = { libraryViewModel.manageAudioCancelAllDownload() },
                    cancelItem = { libraryViewModel.manageAudioCancelDownload(it) },
                    offloadAll = { libraryViewModel.onOffloadResource(data.resource); libraryViewModel.refreshManageAudioStorageData(productId) },
                    offloadItem = { el, variant -> libraryViewModel.manageAudioOffloadItem(el, variant) }
                )
                else LibrarySimpleFillScreenWithMessageTextAndSubtext(
                    message = stringResource(R.string.something_went_wrong),
                    subtext = stringResource(R.string.please_try_again_later)
                )
            }
        }
    }
}

/**
 * Selects the layout for the variant. Each layout's single-argument offload callback is adapted
 * into the two-argument offloadItem with its own variant bound, so the view model can tell which
 * layout asked for the offload.
 */
@Composable
private fun ManageAudioDownloads(
    data: ManageAudioData,
    variant: ManageAudioLayoutVariantEnum,
    downloadAll: () -> Unit = {},
    downloadItem: (AudioBookDownloadItem) -> Unit = {},
    cancelAll: () -> Unit = {},
    cancelItem: (AudioBookDownloadItem) -> Unit = {},
    offloadAll: () -> Unit = {},
    offloadItem: (AudioBookDownloadItem, ManageAudioLayoutVariantEnum) -> Unit = { _, _ -> }
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when (variant) {
            ManageAudioLayoutVariantEnum.DOWNLOAD_DATA -> DownloadVariant(
                data,
                downloadAll,
                downloadItem,
                cancelAll,
                cancelItem,
                {
                    offloadItem(
                        it,
                        ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
                    )
                }
            )

            ManageAudioLayoutVariantEnum.OFFLOAD_DATA -> OffloadVariant(
                data,
                offloadAll
            ) {
                offloadItem(
                    it,
                    ManageAudioLayoutVariantEnum.OFFLOAD_DATA
                )
            }

            else -> {}
        }
    }
}

/**
 * Holds the header (cover image and title), the download-all/cancel-all and edit/done toggles, and
 * the track list. Only the per-item callbacks and the editing flag reach the list.
 */
@Composable
private fun DownloadVariant(
    data: ManageAudioData,
    downloadAll: () -> Unit = {},
    downloadItem: (AudioBookDownloadItem) -> Unit,
    cancelAll: () -> Unit,
    cancelItem: (AudioBookDownloadItem) -> Unit,
    offloadItem: (AudioBookDownloadItem) -> Unit
) {
    // This flag is kept only in this composable's remembered state and is changed only by the two
    // header buttons. It is not derived from the items, and it resets to false if the layout
    // leaves composition.
    var isDownloadingAll by remember { mutableStateOf(false) }
    // Passed to every row of the track list; it changes only through the Edit and Done buttons
    // below.
    var isEditing by remember { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row {
            Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
                LibraryImage(
                    libraryItem = data.resource,
                    type = LibraryImageEnum.MANAGE_AUDIO_STORAGE_IMAGE
                )
            }
            // The title takes up to two lines and is then ellipsized. The right padding keeps it
            // off the screen edge.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .absolutePadding(right = 4.dp),
                text = data.resource.title,
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 20.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The flag is flipped before the callback runs, so the label switches between DOWNLOAD
            // ALL and the destructive-colored CANCEL ALL as soon as it is tapped.
            if (isDownloadingAll) {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.cancel_all).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otDestructiveColor,
                    onButtonClick = {
                        isDownloadingAll = false
                        cancelAll()
                    },
                    fontSize = 16.sp,
                    contentPadding = PaddingValues(16.dp)
                )
            } else {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.download_all).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otAccentColor,
                    onButtonClick = {
                        isDownloadingAll = true
                        downloadAll()
                    },
                    fontSize = 16.sp,
                    contentPadding = PaddingValues(16.dp)
                )
            }
            // Edit and Done swap on each tap. They only toggle isEditing and call no view-model
            // action.
            if (isEditing)
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.text_view_done).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otAccentColor,
                    onButtonClick = {
                        isEditing = false
                    },
                    fontSize = 16.sp,
                    contentPadding = PaddingValues(16.dp)
                )
            else OTTextOnlyButton(
                buttonText = stringResource(R.string.edit).uppercase(Locale.getDefault()),
                textColor = QuabeVioTheme.colors.otAccentColor,
                onButtonClick = {
                    isEditing = true
                },
                fontSize = 16.sp,
                contentPadding = PaddingValues(16.dp)
            )
        }

        OTHorizontalDivider()

        DownloadTrackContentList(data.audioBookItems, isEditing, downloadItem, cancelItem, offloadItem)
    }
}

/**
 * Each row builds a DownloadTrackItemContent from the whole list and then invokes it with the row
 * index inside the lazy item scope, so the row reads its item by position rather than receiving it
 * directly.
 */
@Composable
private fun DownloadTrackContentList(
    list: List<AudioBookDownloadItem>,
    isEditing: Boolean,
    downloadItem: (AudioBookDownloadItem) -> Unit,
    cancelItem: (AudioBookDownloadItem) -> Unit,
    offloadItem: (AudioBookDownloadItem) -> Unit
) {
    LazyColumn(modifier = Modifier, contentPadding = PaddingValues(horizontal = 16.dp)) {
        itemsIndexed(list) { index: Int, audioItem ->
            with(DownloadTrackItemContent(
                items = list,
                isEditing = isEditing,
                offloadItem = offloadItem,
                downloadItem = downloadItem,
                cancelItem = cancelItem,
                audioBookItems = list
            )) { invoke(index) }
        }
    }
}

/**
 * Explains how much space the book's document takes, offers an offload-all button aligned to the
 * end, and lists the tracks with per-item offload.
 */
@Composable
private fun OffloadVariant(
    data: ManageAudioData,
    offloadAll: () -> Unit,
    offloadItem: (AudioBookDownloadItem) -> Unit
) {
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The size is read through StorageUtils with the current Context on every recomposition,
        // because it is not remembered.
        val documentSize = StorageUtils.getDocumentSize(context, data.resource.otDocument)
        val formattedSize = StorageUtils.formatSize(documentSize)
        // The localized explanation template gets the formatted size as its only argument. The
        // result's text is force-unwrapped below, so a null text throws during composition.
        val offloadExplanationText =
            OtString.format(stringResource(R.string.offload_book_explanation), arrayOf<Any>(formattedSize))
        Text(
            modifier = Modifier.padding(8.dp),
            text = offloadExplanationText.text!!,
            color = QuabeVioTheme.colors.otDisplaySettingsForeground,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        OutlinedButton(
            modifier = Modifier
                .align(Alignment.End)
                .padding(12.dp),
            onClick = { offloadAll() },
            shape = RoundedCornerShape(2.dp),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = QuabeVioTheme.colors.otLibraryBackground),
            border = BorderStroke(1.dp, MelvoVioCustomColors.OT_GRAY_17_AA),
            interactionSource = remember { MutableInteractionSource() }
        ) {
            Text(stringResource(R.string.offload_all))
        }

        OTHorizontalDivider()
        OffloadTrackContentList(list = data.audioBookItems, offloadItem = offloadItem)
    }
}

/**
 * Like the download list, but each OffloadTrackItemContent is called directly with the lazy item
 * scope and the row index as explicit arguments.
 */
@Composable
private fun OffloadTrackContentList(list: List<AudioBookDownloadItem>, offloadItem: (AudioBookDownloadItem) -> Unit) {
    LazyColumn(modifier = Modifier, contentPadding = PaddingValues(horizontal = 16.dp)) {
        itemsIndexed(list) { index: Int, audioItem ->
            OffloadTrackItemContent(
                items = list,
                offloadItem = offloadItem,
                audioBookItems = list
            )(this, index)
        }
    }
}

/**
 * Draws one track row with a fixed height of 56dp. The title gets the remaining width through
 * weight(1f) and is cut to one line, so long titles never push the size and progress columns off
 * the row. Those two columns are separated by a 48dp spacer.
 */
@Composable
internal fun TrackContent(
    title: String,
    size: String,
    downloadedProgress: String,
    color: Color,
    icon: Int? = null,
    onIconClick: () -> Unit = {}
) {
    Row(
        modifier = Modifier.height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With no icon, neither the image nor its spacer is drawn, and onIconClick can never fire.
        // The image has no content description.
        if (icon != null) {
            Image(painter = painterResource(icon), null, Modifier.clickable { onIconClick() })
            Spacer(modifier = Modifier.width(6.dp))
        }
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            color = color,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = size,
                color = color,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
            Spacer(modifier = Modifier.width(48.dp))
            Text(
                text = downloadedProgress,
                color = color,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        }
    }
}

/**
 * A canceled item, or one with zero current bytes, shows "0 %" even if it is marked downloaded.
 * Otherwise a downloaded item shows "100 %", and any other item shows current divided by total,
 * times 100, to one decimal place. For example, 500 of 2000 bytes gives 0.25 × 100 = "25.0 %". The
 * format uses the default locale, so the decimal separator can be a comma.
 */
fun formatDownloadProgress(audioItem: AudioBookDownloadItem): String =
    if (audioItem.canceled.value || audioItem.currentSize.value.toFloat() == 0f) "0 %"
    else {
        if (audioItem.downloaded.value) "100 %"
        else "%.1f".format(audioItem.currentSize.value.toFloat().div(audioItem.size).times(100)) + " %"
    }
