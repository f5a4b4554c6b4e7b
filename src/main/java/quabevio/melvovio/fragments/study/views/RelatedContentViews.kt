/*
 * Three Compose pieces for a study screen: a top bar with a back icon and an optional bordered
 * title, a two-line list row for adding a note, and a full-size Android view holder. The top bar
 * records where its title sits in the window and passes that rectangle to the caller when the
 * title is tapped.
 */
package quabevio.melvovio.fragments.study.views

import android.widget.FrameLayout
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.items.RCAddNoteItem

@Composable
fun BibleWebViewTopBarParallel(
    title: String?,
    onBackPressed: () -> Unit,
    onTitleClick: (Rect) -> Unit,
) {
    // Remembered across recompositions and holds Rect.Zero until the title has been laid out once.
    val titleOffset = remember { mutableStateOf(Rect.Zero) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Padding comes before clickable, so the 16dp start and 10dp end space around the icon are
        // not part of its tap area.
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otBackArrow),
            contentDescription = stringResource(id = R.string.back),
            modifier = Modifier
                .padding(start = 16.dp, end = 10.dp)
                .clickable(onClick = onBackPressed),
            tint = QuabeVioTheme.colors.otTertiaryForeground
        )

        // With a null title only the back icon is drawn, and nothing fills the rest of the row.
        if (title != null) {
            // Weight 1f gives this box all width left after the icon, so the title is centred in
            // that space rather than across the whole bar.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Bounds are measured before the border and padding are applied, so the reported
                // rectangle includes both. The padding sits inside the border, and the tap area
                // covers the bordered box.
                Text(
                    text = title,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .onGloballyPositioned { coordinates ->
                            if (coordinates.isAttached) {
                                // Guarded by isAttached, so a detached layout never overwrites the
                                // last known bounds.
                                titleOffset.value = coordinates.boundsInWindow()
                            }
                        }
                        .border(
                            width = 1.dp,
                            color = QuabeVioTheme.colors.otAccentColor,
                            shape = RoundedCornerShape(2.dp)
                        )
                        .clickable { onTitleClick(titleOffset.value) }
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = QuabeVioTheme.colors.otAccentColor,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
@Composable
internal fun AddNoteItem(
    item: RCAddNoteItem,
    onClick: () -> Unit
) {
    // The icon has no content description, so the title text alone describes the row.
    RGItemTwoLinesWithIcon(
        thumbIcon = {
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otAddNote),
                contentDescription = null
            )
        },
        title = item.GetTitle(),
        onClick = onClick
    )
}

// Hosts the ad view inside Compose through view interop.
@Composable
internal fun BibleProjectAdHolder() {
    // The factory builds the FrameLayout once, and the empty update leaves it untouched on
    // recomposition.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context -> FrameLayout(context) },
        update = { }
    )
}
