/*
 * Renders a scrollable help screen that lists the view model's help-me-choose Bibles, each as a
 * tappable entry with cover art, title, description and a sample verse. HelpMeChooseScreen keeps
 * three remembered values: whether any entry was tapped, the time of first composition, and
 * whether the list was scrolled. It passes them to onBackPressed from both the system back handler
 * and the top bar's back action. BibleExplanation lays out one entry and forwards taps to the
 * screen, which logs an analytics event and then calls productSelected on the view model.
 * BibleHelpMeChooseImage draws the cover, plus an overlay for non-audio items, and adds selection
 * marks from the Bible's isSelected value.
 */
package quabevio.melvovio.firstRun.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.models.BuiltInFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

import core.otFoundation.analytics.AnalyticsParam

/**
 * Lays out one entry. The whole outer column is the click target, so a tap on the cover, the
 * title, the description or the verse all call onClick. The description and verse strings come in
 * as parameters rather than being read from bible here.
 */
@Composable
fun BibleExplanation(
    bible: BuiltInFirstRunBible,
    onClick: () -> Unit,
    bibleDescription: String,
    verseRef: String,
    verseText: String
) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // The cover sits to the left of the title and description. The image's width follows
            // from its fixed 120dp height with Fit scaling.
            BibleHelpMeChooseImage(bible = bible)
            Spacer(Modifier.width(5.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = bible.title,
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                )
                Text(
                    text = bibleDescription,
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                )
            }
        }
        // The verse reference and verse text sit below the cover row and span the full width of
        // the entry.
        Spacer(Modifier.height(5.dp))
        Text(
            text = verseRef,
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 16.sp,
            fontStyle = FontStyle.Italic,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        Text(
            text = verseText,
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 16.sp,
            fontStyle = FontStyle.Italic,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
    }
}

/**
 * Stacks the cover, an optional overlay and a selection marker in one Box. Children drawn later
 * appear on top of earlier ones.
 */
@Composable
private fun BibleHelpMeChooseImage(bible: BuiltInFirstRunBible) {
    // The border and the corner marker are both chosen from isSelected.value at composition time.
    val isSelected = bible.isSelected
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 2dp accent border is applied only while the Bible is selected. Otherwise the Box
        // gets a plain Modifier.
        Box(
            modifier = if (isSelected.value) Modifier.border(
                BorderStroke(
                    2.dp,
                    QuabeVioTheme.colors.otAccentColor
                )
            ) else Modifier,
            contentAlignment = Alignment.Center
        ) {
            val context = LocalContext.current
            // The memory cache key is the productId string, so covers with the same id share one
            // entry in Coil's memory cache. The placeholder drawable shows until the image loads.
            val imageRequest = ImageRequest.Builder(context)
                .data(bible.getThumbnailData)
                .memoryCacheKey(bible.productId.toString())
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build()
            AsyncImage(
                model = imageRequest,
                contentDescription = bible.title,
                modifier = Modifier.height(120.dp),
                placeholder = painterResource(id = R.drawable.generic_missing_book_cover),
                contentScale = ContentScale.Fit,
            )
            // Non-audio Bibles get the store overlay drawn over the cover. It uses the same 120dp
            // height and Fit scaling so the two images line up.
            if (!bible.isAudio) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(R.drawable.store_book_overlay)
                        .memoryCacheKey(quabevio.melvovio.R.drawable.store_book_overlay.toString())
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.height(120.dp),
                    placeholder = painterResource(id = R.drawable.generic_missing_book_cover),
                    contentScale = ContentScale.Fit,
                )
            }
            // Draws a 28dp accent-coloured square with no content, pinned to the top-end corner,
            // as a second selection mark.
            if (isSelected.value == true) {
                Surface(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.TopEnd),
                    color = QuabeVioTheme.colors.otAccentColor
                ) {
                }
            }
        }
    }
}

/**
 * The caller receives three values through onBackPressed: whether any entry was tapped, the
 * first-composition time in milliseconds, and whether the list was scrolled.
 */
@Composable
fun HelpMeChooseScreen(
    bibleChooserViewModel: IBibleChooserViewModel,
    onBackPressed: (Boolean, Long, Boolean) -> Unit,
) {
    // This flag becomes true on any tap, even when a second tap on the same Bible restores the
    // original selection.
    var hasChangedSelection by remember {
        mutableStateOf(false)
    }

    // The timestamp is taken once when remember first runs. No shown code reassigns it, so the
    // caller gets the time the screen first appeared.
    var analyticsFirstTime by remember {
        mutableStateOf(System.currentTimeMillis())
    }

    var analyticsDidScroll by remember {
        mutableStateOf(false)
    }

    // BackHandler is enabled, so the system back gesture and the top bar's back action both
    // report the selection and analytics state to the caller.
    BackHandler(true) {
        onBackPressed(hasChangedSelection, analyticsFirstTime, analyticsDidScroll)
    }

    Scaffold(
        topBar = {
            BasicTopBarWithDivider("Help Me Choose", {
                onBackPressed(hasChangedSelection, analyticsFirstTime, analyticsDidScroll)
            })
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
    ) { scaffoldPadding ->
        val scrollState = rememberScrollState()
        // This is checked during composition. Once a scroll is observed, the flag latches true and
        // is never reset.
        if (scrollState.isScrollInProgress) {
            analyticsDidScroll = true
        }
        // Modifier order matters here. Scaffold padding comes first to clear the top bar, then the
        // 16dp side inset, then verticalScroll, so the scrolling area sits inside both paddings.
        Column(
            modifier = Modifier
                .padding(scaffoldPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(5.dp))

            Text(
                text = "The Bible was originally written in Hebrew and Greek. Modern translations vary in their translation approach, ranging from word-for-word to phrase-by-phrase to thought-by-thought.",
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )

            Spacer(Modifier.height(20.dp))

            val helpMeChooseBibles = bibleChooserViewModel.helpMeChooseBibles
            // With Unit as its key, this effect runs once when the content enters composition, not
            // on recomposition. As a result, the open event reports the selection count at the
            // moment the screen opened.
            LaunchedEffect(Unit) {
                val selectedBibles = helpMeChooseBibles.filter { it.isSelected.value }
                val selectedBibleCount = AnalyticsParam("selected_bible_count", selectedBibles.size)

                val bibleChooserState = bibleChooserViewModel.bibleChooserStateFlow.value
                // This is true only when moreItems is non-null and non-empty. For example, null
                // gives false through the elvis default, an empty list gives false, and three
                // items give true.
                val showedMoreBibles =
                    bibleChooserState.moreItems?.isNullOrEmpty()?.let { !it } ?: false
                val showedMoreBiblesParam =
                    AnalyticsParam("showed_more_bibles", showedMoreBibles)

                // The spread operator passes both parameters as vararg entries alongside the event
                // names.
                AnalyticsDelegate.logEvent(
                    "first_run",
                    "open_help_me_choose",
                    true,
                    *arrayOf(selectedBibleCount, showedMoreBiblesParam)
                )
            }
            // Entries are shown in the view model's list order. In each tap handler, the event
            // name is chosen from the selection state before productSelected runs, so a tap on an
            // already selected Bible logs a deselect event. The view model then applies the actual
            // change.
            helpMeChooseBibles.forEachIndexed { index, bible ->
                BibleExplanation(
                    bible = bible,
                    onClick = {
                        hasChangedSelection = true
                        if (bible.isSelected.value) {
                            AnalyticsDelegate.logEvent(
                                "first_run",
                                "help_me_choose_deselect_bible",
                                true,
                                AnalyticsParam("product_id", bible.productId)
                            )
                        } else {
                            AnalyticsDelegate.logEvent(
                                "first_run",
                                "help_me_choose_select_bible",
                                true,
                                AnalyticsParam("product_id", bible.productId)
                            )
                        }
                        bibleChooserViewModel.productSelected(bible)
                    },
                    bibleDescription = bible.getBibleDescriptionForBuiltInProductId(),
                    verseRef = bible.getBibleVerseRefForBuiltInProductId(),
                    verseText = bible.getBibleVerseForBuiltInProductId(),
                )
                // Dividers go only between entries, never after the last one, so a one-item list
                // shows no divider.
                if (index != helpMeChooseBibles.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                        color = QuabeVioTheme.colors.otDrawerDivider
                    )
                }
            }

        }
    }
}
