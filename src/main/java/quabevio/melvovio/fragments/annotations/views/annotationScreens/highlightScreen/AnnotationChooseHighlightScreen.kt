/*
 * Shows a list of annotations looked up by id, each as a tappable row with a tinted highlight icon
 * and a one-line title. The public composable resolves the ids through AnnotationsRepo, drops
 * those that return null, and lays out the rest in a LazyColumn under a top bar whose back action
 * goes to the caller. Each row shares one interaction source between its click handling and its
 * press-driven color animations. Tapping a row passes that row's annotation to
 * onHighlightSelected.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import unnamed.Annotation

@Composable
fun AnnotationChooseHighlightScreen(
    annotationIds: LongArray,
    onHighlightSelected: (Annotation) -> Unit,
    onBackPressed: () -> Unit
) {
    // Rows keep the order of annotationIds. Ids with no matching annotation are dropped, so the
    // list can be shorter than the id array. Because the lookup sits in the composable body, it
    // runs again on each recomposition.
    val annotations = annotationIds.map { AnnotationsRepo.getOtAnnotationForOtAnnotationId(it) }
        .filterNotNull()

    // The same color is passed to every row, so a row that is not pressed blends into the scaffold
    // behind it.
    val screenBgColor = QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(R.string.select),
                onBackPressed = onBackPressed
            )
        },
        containerColor = screenBgColor,
        content = { scaffoldPadding ->
            LazyColumn(
                modifier = Modifier
                    .padding(scaffoldPadding)
                    .fillMaxSize(),
            ) {
                // The index walks the filtered list, not annotationIds, so annotations[index] is
                // always in range.
                items(annotations.size) { index ->
                    val annotation = annotations[index]
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The lambda captures this row's annotation, so the caller receives the
                        // annotation itself rather than an index.
                        HighlightItem(
                            annotation,
                            onHighlightSelected = { onHighlightSelected(annotation) },
                            screenBgColor = screenBgColor
                        )
                        OTHorizontalDivider()
                    }
                }
            }
        }
    )
}

@Composable
private fun HighlightItem(annotation: Annotation, onHighlightSelected: () -> Unit, screenBgColor: Color) {
    // remember keeps the same source across recompositions. A fresh source on each pass would not
    // carry the press state that the animations below read.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // This is true only while a press is held. It turns false on release or cancel, so both colors
    // animate back.
    val isClicked = mutableInteractionSource.collectIsPressedAsState().value
    // The background fades to the accent color while the row is pressed and back to the screen
    // color afterwards.
    val bgIndicator = animateColorAsState(
        label = "bg_indicator",
        targetValue = if (isClicked) QuabeVioTheme.colors.otAccentColor else screenBgColor
    )
    // The text color switches in step with the background, so the title stays readable on the
    // accent color.
    val fgColor = animateColorAsState(
        label = "fgcolor animation",
        targetValue = if (isClicked) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground
    )

    // The row has a fixed height of 54dp. The same interaction source drives both the ripple
    // indication and the press-state colors.
    Row(
        Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clickable(
                interactionSource = mutableInteractionSource,
                indication = LocalIndication.current,
                onClick = {
                    onHighlightSelected()
                }
            )
            .background(bgIndicator.value),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // If the style or its color is null, the tint is Color.Unspecified, which tells Icon to
        // apply no tint.
        val iconColor = annotation.style?.color?.toColor() ?: Color.Unspecified

        Icon(
            painter = painterResource(id = R.drawable.my_highlights),
            contentDescription = null,
            modifier = Modifier.absolutePadding(25.dp, 0.dp, 0.dp, 0.dp),
            tint = iconColor
        )
        Spacer(modifier = Modifier.width(20.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A missing title falls back to the "unknown" string resource. Long titles are cut to
            // one line with an ellipsis.
            Text(
                text = annotation.title?.value ?: stringResource(R.string.unknown),
                color = fgColor.value,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
