/*
 * Two Compose screens for the reader: one wraps the web view composable and captures back presses,
 * and the other draws a tappable header strip above it. The header collects web view data and
 * reading progress from its state model as lifecycle-aware state. It shows a verse-selection
 * label, the current verse text, and either a progress bar or a faded divider. The header's
 * measured height goes up through onHeightUpdated, and the label's window bounds go into
 * TutorialRepo so the verse chooser can anchor to the label. Colors come from SettingsManager and
 * the theme and are recomputed when theme colors change.
 */
package quabevio.melvovio.fragments.reader.view

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.fragments.main.repo.ReadingProgressType
import quabevio.melvovio.fragments.main.stateModels.MainWebViewSelectVerseAndProgressStateModel
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.views.tutorials.repo.TutorialRepo

import unnamed.SettingsManager

@Composable
fun QuabeVioMainWebView(
    readerStateModel: QuabeVioStateModel,
) {
    // While this composable is in composition, BackHandler takes the system back press, so default
    // back handling does not run; only a debug line is logged.
    BackHandler {
        Log.d("back_debug", "main web view back pressed")
    }
    BibleWebViewComposable(readerStateModel)
}


@Composable
fun QuabeVioMainWebViewSelectVerseAndProgress(
    stateModel: MainWebViewSelectVerseAndProgressStateModel,
    onHeightUpdated: (Dp) -> Unit,
    onShowToolbar: () -> Unit
) {
    val webViewData = stateModel.mainWebViewData.collectAsStateWithLifecycle()
    // Without verse location data the composable returns before emitting anything, so no header is
    // drawn and onHeightUpdated is never called.
    val verseLocationWebViewData = webViewData.value.verseLocationWebViewData ?: return
    // The initial value is null until the flow emits, which selects the divider branch below
    // instead of the progress bar.
    val progress = stateModel.progress.collectAsStateWithLifecycle(null).value
    val density = LocalDensity.current
    val context = LocalContext.current
    val themeMainBackground = QuabeVioTheme.colors.otMainBackground
    // 401 is the color id of the toolbar text
    val toolbarTextColor = remember { mutableStateOf(SettingsManager.getInstance().resolveColor(null, 401).toColor()) }
    // Both colors are computed once on first composition and kept in remember; only the effect
    // below refreshes them.
    val toolbarBackgroundColor = remember { mutableStateOf(getBackgroundColor(1, themeMainBackground).toColor()) }
    // Keyed on the theme colors, so a theme switch relaunches the effect and recomputes both
    // colors; without it they would keep the values from the first composition.
    LaunchedEffect(QuabeVioTheme.colors) {
        toolbarTextColor.value = SettingsManager.getInstance().resolveColor(null, 401).toColor()
        toolbarBackgroundColor.value = getBackgroundColor(1, themeMainBackground).toColor()
    }
    // A remembered interaction source with a null indication lets a tap anywhere on the header
    // call onShowToolbar without a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column (
        modifier = Modifier
            .fillMaxWidth()
            .background(toolbarBackgroundColor.value)
            .clickable(
                interactionSource = interactionSource,
                indication = null, // disables ripple
                onClick = onShowToolbar
            )
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) {
                    // The pixel height is converted with the current density, e.g. 120 px at
                    // density 3.0 reports 40.dp; this runs on every layout pass while the node is
                    // attached.
                    onHeightUpdated(with(density) { coordinates.size.height.toDp() })
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        val configuration = LocalConfiguration.current
        val orientation = configuration.orientation
        // The row has its own clickable, so a tap on the label opens the verse chooser rather than
        // the toolbar. It passes the bottom center of the last recorded label bounds and the
        // current orientation.
        Row (
            modifier = Modifier
                .padding(top = 10.dp, bottom = 7.dp)
                .clickable(
                    onClick = {
                        stateModel.onVerseChooserClicked.invoke(
                            context,
                            TutorialRepo.mainVerseChooserLabelPosition.value.bottomCenter,
                            orientation
                        )
                    }
                )
                .onGloballyPositioned { coordinates ->
                    if (coordinates.isAttached) {
                        // Bounds are in window coordinates and are refreshed on every positioning,
                        // so the click handler above always reads the label's latest placement.
                        TutorialRepo.mainVerseChooserLabelPosition.value = coordinates.boundsInWindow()
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The label reads as verse selection when the document has verse data, and as a
            // generic go-to prompt otherwise.
            val resId = if (verseLocationWebViewData.doc.HasVerseData()) R.string.select_verse else R.string.go_to
            val verseSelectionGuideText = stringResource(resId).uppercase()
            Text(
                text = verseSelectionGuideText,
                color = toolbarTextColor.value,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )

            Spacer(Modifier.width(4.dp))

            // One line with ellipsis keeps a long verse reference from increasing the header
            // height that is reported upward.
            Text(
                text = verseLocationWebViewData.getVerseAsText().uppercase(),
                color = toolbarTextColor.value,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        if (progress != null) {
            // The progress value is destructured into a holder whose value drives the bar through
            // a lambda, and a type that selects the bar color: reading plans get one color, and
            // every other type gets the ebook color.
            val (pair, progressType) = progress
            LinearProgressIndicator (
                progress = { pair.value },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                color = if (progressType == ReadingProgressType.READING_PLAN) QuabeVioTheme.colors.otProgressReadingPlan else QuabeVioTheme.colors.otProgressEbook,
                trackColor = QuabeVioTheme.colors.otProgressBg
            )
        } else {
            // Without progress, a 1.dp divider is drawn from three boxes weighted 3:2:3, which
            // splits the row's width into 3/8, 2/8 and 3/8.
            Row (
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The left segment fades from transparent into the divider color, so the line
                // fades in from the edge.
                Box(
                    modifier = Modifier.weight(3f).height(1.dp)
                        .background(
                            Brush.horizontalGradient(colors = listOf(
                                QuabeVioTheme.colors.otTransparent,
                                QuabeVioTheme.colors.otDrawerDivider
                            ))
                        )
                )
                Box(
                    modifier = Modifier.weight(2f).height(1.dp)
                        .background(color = QuabeVioTheme.colors.otDrawerDivider)
                )
                // The right segment mirrors the left, fading from the divider color back to
                // transparent.
                Box(
                    modifier = Modifier.weight(3f).height(1.dp)
                        .background(
                            Brush.horizontalGradient(colors = listOf(
                                QuabeVioTheme.colors.otDrawerDivider,
                                QuabeVioTheme.colors.otTransparent
                            ))
                        )
                )
            }
        }
    }
}
