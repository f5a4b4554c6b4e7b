/*
 * Draws one library entry by picking a template from its runtime type and two layout switches:
 * isGrid false always gives the list template, otherwise FULLSCREEN gives the tablet grid and
 * every other mode the phone grid. The entry-typed callbacks are bound to this entry once as
 * no-argument lambdas before any template is chosen. Three remembered flags carry the screen
 * state: the overflow menu, the details dialog and the restore tip, which stands in for the whole
 * entry while set. ResourceLibraryItemView fills the callbacks a resource never reaches with
 * no-ops, and LibraryProductItemView makes the same three-way layout pick for store products.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.SubscriptionLibraryItem
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.common.LibraryDropdownMenuItem
import quabevio.melvovio.fragments.library.views.common.ListViewShortTutorialMessage
import quabevio.melvovio.fragments.library.views.common.ShowBasicItemInfoDialog
import quabevio.melvovio.fragments.library.views.common.ShowResourceInfoDialog
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet.LibraryListBookSet
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet.LibraryPhoneGridBookSet
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet.LibraryTabletGridBookSet
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryListStoreProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryPhoneGridStoreProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.product.LibraryTabletGridStoreProduct
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryListResource
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryListResourceAudio
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryPhoneGridResource
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryPhoneGridResourceAudio
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryTabletGridResource
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource.LibraryTabletGridResourceAudio
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible.LibraryListStudyBible
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible.LibraryPhoneGridStudyBible
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible.LibraryTabletGridStudyBible
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibraryListSubscription
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibraryPhoneGridSubscription
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibraryTabletGridSubscription
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.video.LibraryListVideo
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.video.LibraryPhoneGridVideo
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.video.LibraryTabletGridVideo

import java.util.OptionalInt

/**
 * One library entry: the template of its kind (book set, resource, audio resource, study bible,
 * video, subscription) in the list or at the grid size of the view mode (FULLSCREEN is the tablet
 * grid). A tap goes to the entry's own action; a long press opens its overflow menu, whose
 * entries reach the details, favorite, open, audio, offload and hide actions. The restore
 * tutorial count and its callback are given by the list layouts; grid callers leave the defaults.
 * Resources shown inside a book set (inBookSetView) name their volume instead of "currently
 * reading".
 */
@Composable
fun LibraryItemView(
    libraryItem: ILibraryItem,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    isEditingFavorites: Boolean,
    restoreResourceTutorialsToShow: Int = 0,
    upsellItemData: Map<Long, UpsellItemData?>,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onReorderFavoritesItem: () -> Unit,
    onDrillIntoBookSet: (Long, OptionalInt) -> Unit,
    onDrillIntoVideoTracks: (Long) -> Unit,
    onDrillIntoSubscriptionManagement: (Long) -> Unit,
    onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: ((ILibraryItem) -> Unit)?,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    onShowRestoreResourceTutorialShown: () -> Unit = {},
    inBookSetView: Boolean = false,
) {
    // Set by the long press handed to every template; cleared by dismissing the menu or by any
    // menu entry, as each runs through menuAction.
    var showMenu by remember { mutableStateOf(false) }
    // Set only by the Details menu entry; the two dialogs below clear it through their own
    // callbacks.
    var showDetails by remember { mutableStateOf(false) }
    // While restore tutorials remain, hiding an entry first shows, in its place, the short tip on
    // restoring hidden resources; the entry is hidden when the tip is done (as the unhide screen
    // shows its tip after an unhide).
    var showRestoreTutorial by remember { mutableStateOf(false) }
    // The early return leaves out the template, the menu and the dialogs while the tip shows, so
    // nothing on the entry can be tapped again until the tip finishes.
    if (showRestoreTutorial) {
        // On finish the flag is cleared, the caller records the tip as shown, then the entry is
        // hidden if a hide callback exists; the flag can only be set through that callback's menu
        // entry anyway.
        ListViewShortTutorialMessage(
            tutorialMessage = stringResource(R.string.library_restore_resource_tutorial),
            onTutorialFinish = {
                showRestoreTutorial = false
                onShowRestoreResourceTutorialShown()
                onOffloadAndHideLibraryItem?.invoke(libraryItem)
            }
        )
        return
    }

    // Each lambda binds this entry once, so templates take plain no-argument actions and never see
    // the entry-typed callbacks.
    val toggleFavorite = { onToggleFavorite(libraryItem) }
    val onLongClick = { showMenu = true }
    // A null description becomes an empty string and a null progress 0.0, so templates never
    // receive null from these two.
    val description = { getResourceDescription(libraryItem) ?: "" }
    val progress = { getResourceCompletionProgress(libraryItem) ?: 0.0 }
    val download = { onDownloadLibraryItem(libraryItem) }
    val cancelDownload = { onCancelDownloadLibraryItem(libraryItem) }
    // click runs the caller's generic handler; book sets, videos and subscriptions get drill-ins
    // instead.
    val click = { onLibraryItemClicked(libraryItem) }
    // Only FULLSCREEN counts as tablet; it matters only when isGrid is true, since every branch
    // below tests for the list layout first.
    val tablet = libraryViewMode == LibraryViewModeEnum.FULLSCREEN

    Box {
        // If the entry is none of these five types no template is drawn, leaving only the closed
        // menu in the Box.
        when (libraryItem) {
            is BookSet -> {
                // Badged while the set has upsells not yet seen on its upgrades tab
                val upsells = upsellItemData[libraryItem.productId]
                // With no upsell data for this product both values are null and the set is not
                // badged.
                val allUpsells = upsells?.allUpsells?.collectAsState()?.value
                val seenUpsells = upsells?.upgradeTabUpsellsSeen?.collectAsState()?.value
                // Badged when some upsell is not yet seen: all {A, B} minus seen {A} leaves {B},
                // so badged; seen {A, B} leaves nothing. Both are collected as state, so the badge
                // follows both flows.
                val isBadged = allUpsells != null && seenUpsells != null && (allUpsells - seenUpsells).isNotEmpty()
                val drillIn = { onDrillIntoBookSet(libraryItem.productId, OptionalInt.empty()) }
                when {
                    // The list template takes the description and puts isBadged after
                    // isEditingFavorites; the two grids swap that order and take cancelDownload
                    // before onLongClick, so check positions when editing a call.
                    !isGrid -> LibraryListBookSet(libraryItem, isEditingFavorites, isBadged, toggleFavorite,
                        onReorderFavoritesItem, drillIn, onLongClick, cancelDownload, description)
                    tablet -> LibraryTabletGridBookSet(libraryItem, isBadged, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, cancelDownload, onLongClick)
                    else -> LibraryPhoneGridBookSet(libraryItem, isBadged, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, cancelDownload, onLongClick)
                }
            }
            is Resource2 -> {
                // Only the audio templates take manageAudio and the progress lambda.
                val manageAudio = { onManageAudioDownload(libraryItem) }
                when {
                    // The audio branches come first; moved below the list check, an audio list
                    // entry would get the plain resource template.
                    libraryItem.isAudio && !isGrid -> LibraryListResourceAudio(libraryItem, isEditingFavorites,
                        toggleFavorite, onReorderFavoritesItem, click, manageAudio, download, cancelDownload,
                        onLongClick, progress)
                    libraryItem.isAudio && tablet -> LibraryTabletGridResourceAudio(libraryItem, isEditingFavorites,
                        toggleFavorite, onReorderFavoritesItem, click, manageAudio, download, cancelDownload,
                        onLongClick, progress)
                    // Any remaining audio entry is a phone grid one, as list and tablet were taken
                    // above.
                    libraryItem.isAudio -> LibraryPhoneGridResourceAudio(libraryItem, isEditingFavorites,
                        toggleFavorite, onReorderFavoritesItem, click, manageAudio, download, cancelDownload,
                        onLongClick, progress)
                    // Reached only by non-audio resources; unlike the audio templates these take
                    // inBookSetView.
                    !isGrid -> LibraryListResource(libraryItem, inBookSetView, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, click, download, cancelDownload, onLongClick, description)
                    tablet -> LibraryTabletGridResource(libraryItem, inBookSetView, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, click, download, cancelDownload, onLongClick)
                    else -> LibraryPhoneGridResource(libraryItem, inBookSetView, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, click, download, cancelDownload, onLongClick)
                }
            }
            is StudyBible -> when {
                // A study bible tap goes to the generic click; its two open modes are offered only
                // in the menu.
                !isGrid -> LibraryListStudyBible(libraryItem, isEditingFavorites, toggleFavorite,
                    onReorderFavoritesItem, click, download, cancelDownload, onLongClick, description)
                tablet -> LibraryTabletGridStudyBible(libraryItem, isEditingFavorites, toggleFavorite,
                    onReorderFavoritesItem, click, download, cancelDownload, onLongClick)
                else -> LibraryPhoneGridStudyBible(libraryItem, isEditingFavorites, toggleFavorite,
                    onReorderFavoritesItem, click, download, cancelDownload, onLongClick)
            }
            is Video -> {
                // A video tap drills into its tracks by product id instead of running the generic
                // click.
                val drillIn = { onDrillIntoVideoTracks(libraryItem.productId) }
                when {
                    !isGrid -> LibraryListVideo(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, download, cancelDownload, onLongClick, description)
                    tablet -> LibraryTabletGridVideo(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, download, cancelDownload, onLongClick)
                    else -> LibraryPhoneGridVideo(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, download, cancelDownload, onLongClick)
                }
            }
            is SubscriptionLibraryItem -> {
                // Subscriptions get no download, cancel or description lambdas; a tap drills into
                // management by product id.
                val drillIn = { onDrillIntoSubscriptionManagement(libraryItem.productId) }
                when {
                    !isGrid -> LibraryListSubscription(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, onLongClick)
                    tablet -> LibraryTabletGridSubscription(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, onLongClick)
                    else -> LibraryPhoneGridSubscription(libraryItem, isEditingFavorites, toggleFavorite,
                        onReorderFavoritesItem, drillIn, onLongClick)
                }
            }
        }

        // Composed on every pass inside the Box; showMenu alone decides whether it is open.
        CommonDropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
            // Wraps an action so the menu closes first and the action runs after; every entry
            // below goes through it.
            val menuAction = { action: () -> Unit -> { showMenu = false; action() } }
            // Details only raises showDetails; the dialog itself is drawn after the Box.
            LibraryDropdownMenuItem(stringResource(R.string.details), menuAction { showDetails = true })
            // The label is read from isFavorite on each composition, so it flips once the toggle
            // is reflected in the entry.
            LibraryDropdownMenuItem(
                stringResource(if (libraryItem.isFavorite) R.string.library_remove_from_favorites else R.string.library_mark_favorite),
                menuAction(toggleFavorite)
            )
            // Open, play and offload entries need a downloaded entry; a downloaded book set, video
            // or subscription matches no branch below and gets Offload only.
            if (libraryItem.downloaded) {
                when {
                    libraryItem is StudyBible -> {
                        // Both study bible entries pass the same entry with a different
                        // OpenStudyBibleViewModeEnum value.
                        LibraryDropdownMenuItem(stringResource(R.string.sb_bible_open_in_main),
                            menuAction { onOpenStudyBible(libraryItem, OpenStudyBibleViewModeEnum.BIBLE_IN_MAIN_NOTES_IN_SPLIT) })
                        LibraryDropdownMenuItem(stringResource(R.string.sb_notes_open_in_parallel),
                            menuAction { onOpenStudyBible(libraryItem, OpenStudyBibleViewModeEnum.NOTES_IN_SPLIT) })
                    }
                    // Tested before the plain Resource2 branch, which would otherwise also catch
                    // audio resources.
                    libraryItem is Resource2 && libraryItem.isAudio ->
                        LibraryDropdownMenuItem(stringResource(R.string.library_play_in_background),
                            menuAction { onPlayAudio(libraryItem) })
                    libraryItem is Resource2 ->
                        // Engine 2 is the split window's reader
                        LibraryDropdownMenuItem(stringResource(R.string.open_in_split_window),
                            menuAction { onOpenLibraryItemInEngine(libraryItem, 2) })
                }
                // Offload follows the type-specific open entry, so it is last in the downloaded
                // group.
                LibraryDropdownMenuItem(stringResource(R.string.offload), menuAction { onOffloadLibraryItem(libraryItem) })
            }
            // Shown for audio resources whether or not they are downloaded.
            if (libraryItem is Resource2 && libraryItem.isAudio) {
                LibraryDropdownMenuItem(stringResource(R.string.audio_manage_download),
                    menuAction { onManageAudioDownload(libraryItem) })
            }
            // A caller passing null for the hide callback gets no Hide entry, and then the restore
            // tip can never show.
            if (onOffloadAndHideLibraryItem != null) {
                LibraryDropdownMenuItem(stringResource(R.string.library_hide),
                    menuAction {
                        // With tips left the hide waits for the tip's finish above; for example a
                        // count of 2 shows the tip first, while 0 hides at once.
                        if (restoreResourceTutorialsToShow > 0) showRestoreTutorial = true
                        else onOffloadAndHideLibraryItem(libraryItem)
                    })
            }
        }
    }

    // Composed after the Box, so the dialog stays up after the menu closes, until its own callback
    // clears showDetails.
    if (showDetails) {
        // Resources get the resource dialog, which can also manage audio downloads; every other
        // kind gets the basic dialog with the image type from LibraryImageEnum.getListType.
        if (libraryItem is Resource2) {
            // This dialog sets the flag through a boolean setter, while the basic dialog clears it
            // only through onDismiss.
            ShowResourceInfoDialog(
                resourceInfoToShow = libraryItem,
                setShowResourceInfo = { showDetails = it },
                onToggleFavorite = toggleFavorite,
                onManageAudioDownload = { onManageAudioDownload(libraryItem) }
            )
        } else {
            ShowBasicItemInfoDialog(
                libraryItem = libraryItem,
                libraryImageEnum = LibraryImageEnum.getListType(libraryItem),
                onDismiss = { showDetails = false },
                onToggleFavorite = toggleFavorite
            )
        }
    }
}

/**
 * A resource entry as LibraryItemView draws it, for the book set screens, which pass the
 * resource's callbacks only.
 */
@Composable
fun ResourceLibraryItemView(
    resource: Resource2,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    restoreResourceTutorialsToShow: Int,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onReorderFavoritesItem: () -> Unit,
    onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onLibraryItemClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadAndHideLibraryItem: ((ILibraryItem) -> Unit)?,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?,
    onShowRestoreResourceTutorialShown: () -> Unit,
) {
    // An empty upsell map is enough, since only the book set branch of LibraryItemView reads
    // upsell data.
    LibraryItemView(
        libraryItem = resource,
        libraryViewMode = libraryViewMode,
        isGrid = isGrid,
        isEditingFavorites = isEditingFavorites,
        restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
        upsellItemData = emptyMap(),
        onToggleFavorite = onToggleFavorite,
        onReorderFavoritesItem = onReorderFavoritesItem,
        // A resource has no book set, video or subscription to drill into and is no study bible
        onDrillIntoBookSet = { _, _ -> },
        onDrillIntoVideoTracks = {},
        onDrillIntoSubscriptionManagement = {},
        onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
        onPlayAudio = onPlayAudio,
        onManageAudioDownload = onManageAudioDownload,
        onOpenStudyBible = { _, _ -> },
        onLibraryItemClicked = onLibraryItemClicked,
        onDownloadLibraryItem = onDownloadLibraryItem,
        onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
        onOffloadLibraryItem = onOffloadLibraryItem,
        onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
        getResourceDescription = getResourceDescription,
        getResourceCompletionProgress = getResourceCompletionProgress,
        onShowRestoreResourceTutorialShown = onShowRestoreResourceTutorialShown,
        inBookSetView = inBookSetView,
    )
}

/**
 * A store product (an upgrade of a book set) in the list or at the view mode's grid size; a tap
 * runs onProductClicked.
 */
@Composable
fun LibraryProductItemView(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    isGrid: Boolean,
    libraryViewMode: LibraryViewModeEnum,
    semiTransparentImage: Boolean,
    showImageShadow: Boolean,
) {
    when {
        // All three templates take the same five arguments in the same order, unlike the entry
        // templates above.
        !isGrid -> LibraryListStoreProduct(product, onProductClicked, isBadged, semiTransparentImage, showImageShadow)
        libraryViewMode == LibraryViewModeEnum.FULLSCREEN ->
            LibraryTabletGridStoreProduct(product, onProductClicked, isBadged, semiTransparentImage, showImageShadow)
        else -> LibraryPhoneGridStoreProduct(product, onProductClicked, isBadged, semiTransparentImage, showImageShadow)
    }
}
