/*
 * A strip that shows only while the split window is closed and the toolbar is visible, expanding
 * and shrinking vertically over 300 ms. Tapping it calls onOpenStudyCenter, and its background,
 * label and icon colors switch to locked variants when the toolbar is locked. Each time it is
 * positioned while attached, its window bounds are written to
 * TutorialRepo.openStudyCenterPosition, so anything reading that state can locate the button.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.tutorials.repo.TutorialRepo

@Composable
fun OpenStudyCenterButton(
    isSplitWindowOpen: Boolean,
    isToolbarVisible: Boolean,
    isToolbarLocked: Boolean,
    onOpenStudyCenter: () -> Unit,
    modifier: Modifier
) {
    // Both conditions must hold for it to show: an open split window hides it even when the
    // toolbar is visible. The caller's modifier goes on this wrapper rather than the Row, so it
    // also applies during the enter and exit animations.
    AnimatedVisibility(
        visible = !isSplitWindowOpen && isToolbarVisible,
        modifier = modifier,
        enter = expandVertically(tween(300)),
        exit = shrinkVertically(tween(300))
    ) {
        QuabeVioTheme {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 40.dp)
                    .background(if (isToolbarLocked) QuabeVioTheme.colors.otVerseChooserBackgroundLocked else QuabeVioTheme.colors.otVerseChooserBackground)
                    .clickable(onClick = onOpenStudyCenter)
                    .onGloballyPositioned {
                        // When the layout is not attached, nothing is written, and the previously
                        // stored bounds stay in place.
                        if (it.isAttached) {
                            TutorialRepo.openStudyCenterPosition.value = it.boundsInWindow()
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label is limited to one line and ellipsized, so a long translation is cut
                // short instead of wrapping. The min height of 40 dp still lets the row grow
                // taller.
                Text(
                    stringResource(R.string.open_study_center),
                    color = if (isToolbarLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The icon has a null content description, so accessibility services announce only
                // the label. Its tint follows the same locked or unlocked choice as the text.
                Icon(
                    Icons.Default.ExpandLess,
                    contentDescription = null,
                    tint = if (isToolbarLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground
                )
            }
        }
    }
}
