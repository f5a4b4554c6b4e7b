package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.views.common.VolumeText
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

@Composable
fun BookSetsUpgradePopup(
    bookSetsToUpgrade: List<BookSet>,
    onSkip: () -> Unit,
    onDownload: (Iterable<BookSet>) -> Unit,
) {
    // every book set starts out selected
    val selectedBookSets = remember { bookSetsToUpgrade.toMutableSet() }

    val isOneCommentarySelected = remember {
        mutableStateOf(selectedBookSets.any())
    }

    Dialog(
        onDismissRequest = { onSkip() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { BookSetsUpgradeTopBar(onSkip) },
            bottomBar = {
                DownloadOrSkipSlot(
                    isOneCommentarySelected,
                    onDownload,
                    selectedBookSets,
                    onSkip
                )()
            },
            backgroundColor = QuabeVioTheme.colors.otLibraryBackground,
        ) {
            BookSetsUpgradePopupContent(
                bookSetsToUpgrade,
                selectedBookSets,
                isOneCommentarySelected
            )(it)
        }
    }
}

@Composable
internal fun CommentariesToUpdate(
    headerText: String,
    subText: String,
    image: @Composable () -> Unit,
    isSelected: Boolean,
    onTapped: () -> Unit
) {
    var checkboxImage = if (isSelected) {
        Icons.Filled.CheckCircle
    } else {
        Icons.Outlined.Circle
    }

    var checkboxTintColor = if (isSelected) {
        QuabeVioTheme.colors.otAccentColor
    } else {
        QuabeVioTheme.colors.otBlackOrWhite8A
    }

    val checkboxBackground = QuabeVioTheme.colors.otWhiteOrBlack

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onTapped() },
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        IconButton(onClick = { onTapped() }, modifier = Modifier.align(Alignment.CenterVertically)) {
            Icon(
                imageVector = checkboxImage,
                contentDescription = null,
                modifier = Modifier.drawBehind { drawCircle(checkboxBackground) },
                tint = checkboxTintColor
            )
        }

        Spacer(modifier = Modifier.width(10.dp))

        Row(
            modifier = Modifier
                .weight(3f)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Start
        ) {
            Box(modifier = Modifier.align(Alignment.CenterVertically)) { image() }
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = headerText,
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Text(
                    text = subText,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 13.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

@Preview
@Composable
private fun PreviewCommentariesToUpdate() {
    val isSelected = remember { mutableStateOf(false) }

    CommentariesToUpdate(
        headerText = "~Anchor Yale Bible Commentary - New Testament Set~",
        subText = "~33 Volumes~",
        image = {},
        isSelected = isSelected.value,
        onTapped = { isSelected.value = !(isSelected.value) }
    )
}

@Composable
internal fun DownloadOrSkipGreenButton(isOneCommentarySelected: Boolean, onClick: () -> Unit) {
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = QuabeVioTheme.colors.otAccentColor
    )

    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        colors = colors
    ) {
        Row(horizontalArrangement = Arrangement.Start) {
            val downloadOrSkipText: String = if (isOneCommentarySelected) {
                stringResource(R.string.download).uppercase(Locale.getDefault())
            } else {
                stringResource(R.string.skip).uppercase(Locale.getDefault())
            }

            val downloadOrSkipImage: @Composable () -> Unit = if (isOneCommentarySelected) {
                @Composable {
                    Icon(
                        painter = painterResource(id = QuabeVioTheme.icons.otDownloadArrowWithBar),
                        null,
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .absolutePadding(right = 7.dp),
                        tint = QuabeVioTheme.colors.otMainBackground
                    )
                }
            } else {
                @Composable { }
            }

            downloadOrSkipImage()
            Text(
                text = downloadOrSkipText,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(vertical = 4.dp),
                color = QuabeVioTheme.colors.otMainBackground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
fun WhatToDoRow() {
    val horizontalPadding = 16

    Row(
        modifier = Modifier.padding(horizontal = horizontalPadding.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otDownloadArrowWithBar59),
            null,
            tint = QuabeVioTheme.colors.otBlackOrWhite
        )
        Spacer(modifier = Modifier.width(25.dp))
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = stringResource(R.string.what_to_do),
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = stringResource(R.string.commentary_update_what_to_do_description),
                modifier = Modifier.absolutePadding(right = horizontalPadding.dp),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        }
    }
}

@Composable
internal fun WhatsNewRow() {
    val horizontalPadding = 16

    Row(horizontalArrangement = Arrangement.Start) {
        Box(modifier = Modifier.absolutePadding(left = horizontalPadding.dp)) {
            Image(
                painter = painterResource(id = QuabeVioTheme.icons.otBlankBookSetImage),
                null
            )
            VolumeText(
                String.format(
                    stringResource(R.string.library_number_of_volumes_abbreviated),
                    "33"
                ),
                14.sp,
                modifier = Modifier.align(Alignment.BottomCenter).offset(y = 7.dp)
            )
        }

        Spacer(modifier = Modifier.width(horizontalPadding.dp))
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = stringResource(R.string.whats_new),
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = stringResource(R.string.commentary_update_whats_new_description),
                modifier = Modifier.absolutePadding(right = horizontalPadding.dp),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
            Spacer(modifier = Modifier.height(horizontalPadding.dp))
            Divider(
                modifier = Modifier.fillMaxWidth(),
                color = QuabeVioTheme.colors.otDrawerDivider
            )
        }
    }
}
