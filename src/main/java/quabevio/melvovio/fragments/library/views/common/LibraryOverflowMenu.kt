package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.audio.dash.util.AudioProductUtil
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.CustomDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.StorageUtils

import java.util.Date
import java.util.Locale

import unnamed.CompositeHandler
import unnamed.MetadataRecord
import unnamed.OtString
import unnamed.ProductModel

/**
 * Both buttons close the dialog through setShowDialog(false), and only the confirm button also
 * runs onConfirm; button labels are uppercased with the device's default locale.
 */
@Composable
fun DestructiveDialog(
    setShowDialog: (Boolean) -> Unit,
    title: String,
    bodyText: String,
    cancelText: String,
    confirmText: String,
    onConfirm: () -> Unit
) {
    CustomAlertDialog(
        onDismiss = { setShowDialog(false) },
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otBlackOrWhiteDE,
                fontSize = 20.sp,
                fontFamily = QuabeVioTheme.typography.roboto,
                fontWeight = FontWeight.W500
            )
        },
        text = {
            Text(
                text = bodyText,
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otBlackOrWhite99,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.roboto,
                fontWeight = FontWeight.W400
            )
        },
        onConfirmButton = {
            OTTextOnlyButton(
                confirmText.uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                {
                    // Hiding comes before onConfirm, so the caller's flag is already false when
                    // onConfirm runs; if onConfirm sets the flag to true again, that later write
                    // is the one that stands.
                    setShowDialog(false)
                    onConfirm()
                }
            )
        },
        onDismissButton = {
            OTTextOnlyButton(
                cancelText.uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                {
                    // Cancel only hides the dialog and fires no callback, the same result as the
                    // outside-tap dismiss passed as onDismiss.
                    setShowDialog(false)
                }
            )
        }
    )
}
    
/**
 * Only items whose shouldShow is true are rendered, in list order; hidden items are left out
 * entirely rather than shown disabled, so they take no space in the menu.
 */
@Composable
fun LibraryOverflowMenu(
    isExpanded: Boolean,
    itemList: List<LibraryOverflowItem>,
    onDismiss: () -> Unit
) {
    // The state object itself is kept, not just the delegated value, so it can be handed to each
    // item's content composable; the delegate reads and writes that same state, so any write to
    // the width recomposes the menu with a new width modifier.
    val dropdownMenuWidthState = remember { mutableFloatStateOf(200f) }; var dropdownMenuWidth by dropdownMenuWidthState

    // onDispose runs whenever isExpanded changes and when the menu leaves composition, so each
    // open or close resets the width to 200 and a reopened menu does not keep a width set during
    // an earlier opening.
    DisposableEffect (isExpanded) {
        onDispose { dropdownMenuWidth = 200f }
    }

    CommonDropdownMenu(
        expanded = isExpanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.width(dropdownMenuWidth.dp)
    ) {
        itemList.forEach { menuItem ->
            if (menuItem.shouldShow) {
                DropdownMenuItem(
                    text = { LibraryOverflowMenuItemContent(menuItem, dropdownMenuWidthState)() },
                    onClick = LibraryOverflowMenuItemClick(onDismiss, menuItem)
                )
            }
        }
    }
}

/**
 * Same layout as ProductInfoRow, but the value is followed by an accent-colored clickable label
 * that calls onManageAudioDownload; it emits straight into the caller's layout with no container
 * of its own.
 */
@Composable
private fun ManageAudioProductInfoRow(
    title: String,
    data: String,
    onManageAudioDownload: () -> Unit
) {
    // The padded Spacer puts a 16dp gap above each row's title, which separates consecutive rows.
    Spacer (modifier = Modifier.padding(top = 16.dp))
    Text(
        text = title,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = data,
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        Spacer(
            modifier = Modifier.width(6.dp)
        )

        Text(
            text = stringResource(R.string.audio_manage_download),
            color = QuabeVioTheme.colors.otAccentColor,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier.clickable { onManageAudioDownload() }
        )
    }
}

/**
 * Emits a title and its value as two plain texts with no wrapping container, so they stack only
 * inside the caller's Column.
 */
@Composable
private fun ProductInfoRow(title: String, data: String) {
    Spacer (modifier = Modifier.padding(top = 16.dp))
    Text(
        text = title,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    Text(
        text = data,
        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

/**
 * The favorite icon is read from libraryItem.isFavorite at composition time and the dialog keeps
 * no local copy, so after onToggleFavorite the icon changes only if the caller recomposes this
 * dialog with an updated item.
 */
@Composable
fun ShowBasicItemInfoDialog(
    libraryItem: ILibraryItem,
    libraryImageEnum: LibraryImageEnum,
    onDismiss: () -> Unit,
    onToggleFavorite: () -> Unit
) {
    CustomAlertDialog(
        onDismiss = onDismiss,
        title = {
            // Title left blank
            Text(
                "",
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
            )
        },
        text = {
            Column(
                modifier = Modifier.Companion
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The empty Text adds a blank line above the cover image.
                Text("")
                LibraryImage(libraryItem, libraryImageEnum, semiTransparent = false)
                ProductInfoRow(stringResource(R.string.title), libraryItem.title)

                // authorNames is asserted non-null with !!, so a null list throws here; only
                // OtString entries are kept. The loop joins values with "; " except after the last
                // one, e.g. ["A","B","C"] gives "A; B; C", a single author gives "A", and an empty
                // list gives "" so the author row is skipped.
                val authorList = libraryItem.otDocument.authorNames!!.filterIsInstance<OtString>()
                var authorName = ""
                for ((index, author) in authorList.withIndex()) {
                    authorName += author.value
                    if (index < authorList.count() - 1) {
                        authorName += "; "
                    }
                }

                if (authorName.isNotEmpty()) {
                    ProductInfoRow(stringResource(R.string.library_author), authorName)
                }

                // The publisher row is always shown, even when the component name is empty.
                val publisher = libraryItem.otDocument.componentName.value
                ProductInfoRow(stringResource(R.string.library_publisher), publisher)

                // When the description is null or empty, the localized no_copyright text is shown
                // instead.
                if (libraryItem.otDocument.isAvailable) {
                    var copyright = libraryItem.otDocument.description?.value
                    if (copyright == null || copyright.isEmpty()) {
                        copyright = stringResource(R.string.no_copyright)
                    }

                    ProductInfoRow(stringResource(R.string.library_copyright), copyright)
                }

                if (libraryItem.otDocument.isAvailable) {
                    // buildTimestamp is treated as seconds and multiplied by 1000 because Date
                    // takes milliseconds, e.g. 1_600_000_000 becomes 1_600_000_000_000 ms;
                    // Date.toString prints it in the default time zone.
                    val date = Date(libraryItem.otDocument.buildTimestamp * 1000)
                    ProductInfoRow(stringResource(R.string.library_build_date), date.toString())

                    // getDocumentSize needs a Context, which is read from LocalContext here,
                    // inside the composable.
                    val size = StorageUtils.getDocumentSize(LocalContext.current, libraryItem.otDocument)
                    ProductInfoRow(
                        stringResource(R.string.library_file_size),
                        StorageUtils.formatSize(size)
                    )
                }

                ProductInfoRow(stringResource(R.string.product_id), libraryItem.productId.toString())

                // Allow user to mark this book a favorite
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .padding(top = 15.dp)
                        .clickable { onToggleFavorite() }
                ) {
                    // The outer SpaceBetween row pushes this label row to the start and the icon
                    // row to the end, and the whole width is the click target.
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text(
                            text = stringResource(R.string.library_mark_favorite),
                            color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                            fontSize = 14.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro
                        )
                    }
                    Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        Icon(
                            painter = painterResource(
                                if (libraryItem.isFavorite) {
                                    QuabeVioTheme.icons.otFavoritesFilled
                                } else {
                                    QuabeVioTheme.icons.otFavoritesOutlined
                                }
                            ),
                            contentDescription = null,
                            modifier = Modifier.Companion
                                .size(24.dp),
                            tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                        )
                    }
                }
            }
        },
        onConfirmButton = {
            OTTextOnlyButton(
                stringResource(R.string.ok).uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                onDismiss,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                fontWeight = FontWeight.W600
            )
        }
    )
}

/**
 * Richer variant for a Resource2, shown in a CustomDialog with a back-arrow header instead of an
 * OK button; the back arrow and outside dismissal both close it through
 * setShowResourceInfo(false).
 */
@Composable
fun ShowResourceInfoDialog(
    resourceInfoToShow: Resource2,
    setShowResourceInfo: (Boolean) -> Unit,
    onToggleFavorite: () -> Unit,
    onManageAudioDownload: () -> Unit
) {
    CustomDialog(
        onDismiss = { setShowResourceInfo(false) },
        bgColor = QuabeVioTheme.colors.otTertiaryBackground,
        content = {
            Column(
                modifier = Modifier.Companion
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.Companion.padding(top = 10.dp)
                ) {
                    Icon(
                        painter = painterResource(QuabeVioTheme.icons.otBackArrow),
                        contentDescription = stringResource(R.string.back),
                        modifier = Modifier.Companion
                            .clickable {
                                setShowResourceInfo(false)
                            },
                        tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                    )
                    Spacer(modifier = Modifier.Companion.padding(horizontal = 15.dp))
                    Text(
                        text = stringResource(R.string.details),
                        color = QuabeVioTheme.colors.otBlackOrWhite,
                        fontSize = 20.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )
                }

                // The audiobook lookup runs only for audio resources; for others, or when the
                // lookup returns null, every audio-specific row below is skipped.
                var audioBook: CompositeHandler? = null
                if (resourceInfoToShow.isAudio) {
                    audioBook = AudioUtil.GetAudioBook(resourceInfoToShow.productId)
                }
                // productModel is the same object as audioBook cast to ProductModel; if the
                // handler is not a ProductModel, this cast throws ClassCastException.
                val productModel = if (audioBook != null) audioBook as ProductModel else null

                Text("")
                // The image style follows whether an audiobook was actually found, not just
                // isAudio, so an audio resource with a failed lookup gets the plain grid image.
                LibraryImage(resourceInfoToShow,
                    if (audioBook != null) LibraryImageEnum.PHONE_GRID_AUDIO
                    else LibraryImageEnum.PHONE_GRID_ITEM)

                ProductInfoRow(stringResource(R.string.title), resourceInfoToShow.title)
                val authorList = resourceInfoToShow.otDocument.authorNames!!.filterIsInstance<OtString>()
                var authorName = ""
                for ((index, author) in authorList.withIndex()) {
                    authorName += author.value
                    if (index < authorList.count() - 1) {
                        authorName += "; "
                    }
                }
                if (authorName.isNotEmpty()) {
                    ProductInfoRow(stringResource(R.string.library_author), authorName)
                }

                ProductInfoRow(
                    stringResource(R.string.library_publisher),
                    resourceInfoToShow.otDocument.componentName.value
                )

                if (resourceInfoToShow.otDocument.isAvailable) {
                    var copyright = resourceInfoToShow.otDocument.description?.value
                    if (copyright == null || copyright.isEmpty()) {
                        copyright = stringResource(R.string.no_copyright)
                    }
                    ProductInfoRow(stringResource(R.string.library_copyright), copyright)
                }

                if (audioBook != null) {
                    // The duration is read as a Long in milliseconds and reduced to whole seconds,
                    // then split into h:mm:ss; e.g. 3_725_000 ms gives 3725 s, which is 1 h, 2 min
                    // and 5 s, printed as "1:02:05". Hours are not padded and can run past two
                    // digits.
                    val duration = (audioBook as ProductModel).duration.get() as Long / 1000
                    val durationHours = duration / 3600
                    val durationMinutes = (duration % 3600) / 60
                    val remainingSeconds = duration % 60
                    ProductInfoRow(
                        stringResource(R.string.duration),
                        String.format(
                            "%d:%02d:%02d",
                            durationHours,
                            durationMinutes,
                            remainingSeconds
                        )
                    )

                    // A missing "Abridged" record, a null flag or false all show the unabridged
                    // label; only an explicit true shows abridged.
                    val metaDataRecord = productModel?.let { MetadataRecord.findByKey(it, "Abridged") }
                    val isAbridged = metaDataRecord?.GetBool("Value")
                    val abridged = if (isAbridged == true) stringResource(R.string.abridged)
                        else stringResource(R.string.unabridged)

                    ProductInfoRow(
                        stringResource(R.string.edition_type),
                        abridged
                    )

                    if (resourceInfoToShow.otDocument.isAvailable) {
                        // In the audio branch the build date comes from the "BuildDate" metadata
                        // rather than the document's buildTimestamp, with the same
                        // seconds-to-milliseconds scaling; productModel!! holds here because a
                        // non-null audioBook always yields a non-null productModel.
                        val buildDateVal = MetadataRecord.getValue(productModel!!, "BuildDate")
                        val date = Date(buildDateVal * 1000)
                        ProductInfoRow(stringResource(R.string.library_build_date), date.toString())

                        val size = StorageUtils.getDocumentSize(
                            LocalContext.current,
                            resourceInfoToShow.otDocument
                        )

                        // For versified audio the size text is the formatted document size, then "
                        // / ", then the downloaded size reported for the product id, and the row
                        // adds the manage-download link; other audio shows the document size
                        // alone.
                        if (resourceInfoToShow.isVersified) {
                            val text =
                                "${StorageUtils.formatSize(size)} / " +
                                    AudioProductUtil.getInstance().getDownloadedSize(productModel.productId.get() as Long)

                            ManageAudioProductInfoRow(
                                stringResource(R.string.library_file_size),
                                text, onManageAudioDownload)
                        } else {
                            ProductInfoRow(stringResource(R.string.library_file_size),
                                StorageUtils.formatSize(size))
                        }

                    }
                } else if (resourceInfoToShow.otDocument.isAvailable) {
                    // Non-audio resources get the same build-date and size rows as the basic
                    // dialog, both only when the document is available.
                    val date = Date(resourceInfoToShow.otDocument.buildTimestamp * 1000)
                    ProductInfoRow(stringResource(R.string.library_build_date), date.toString())

                    val size = StorageUtils.getDocumentSize(
                        LocalContext.current,
                        resourceInfoToShow.otDocument)

                    ProductInfoRow(stringResource(R.string.library_file_size), StorageUtils.formatSize(size))
                }

                ProductInfoRow(
                    stringResource(R.string.product_id),
                    resourceInfoToShow.productId.toString()
                )

                // The remember has no key, so the favorite flag is read from the document once
                // when the dialog enters composition and survives recomposition; after that, only
                // the click handler below updates it.
                var isFavorite by remember {
                    val otDocument = resourceInfoToShow.otDocument
                    mutableStateOf(otDocument.isFavorite())
                }

                // Allow user to mark this book a favorite
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.Companion
                        .padding(top = 15.dp)
                        .fillMaxWidth()
                        .clickable {
                            // onToggleFavorite must run before the re-read, so the icon shows the
                            // state it wrote to the document; reading first would show the old
                            // value until the next tap.
                            onToggleFavorite()
                            val otDocument = resourceInfoToShow.otDocument
                            isFavorite = otDocument.isFavorite()
                        }) {
                    Text(
                        text = stringResource(R.string.library_mark_favorite),
                        color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                        fontSize = 14.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro)

                    Icon(
                        painter = painterResource(
                            if (isFavorite) {
                                QuabeVioTheme.icons.otFavoritesFilled
                            } else {
                                QuabeVioTheme.icons.otFavoritesOutlined
                            }
                        ),
                        contentDescription = null,
                        modifier = Modifier.Companion.size(24.dp),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                    )
                }
                // The 10dp spacer leaves a gap below the favorite row at the bottom of the
                // scrolling column.
                Spacer(modifier = Modifier.Companion.height(10.dp))
            }
        }
    )
}
