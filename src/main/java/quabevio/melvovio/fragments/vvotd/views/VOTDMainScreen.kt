/*
 * Shows a swipeable verse-of-the-day screen built on a HorizontalPager over the state model's list
 * of results, with a top bar, a bottom action bar and one scrolling page per result. The header
 * date and the Read and Share actions all use currentResult, which is taken from the pager's
 * settled page, so they change only once a swipe has finished. The chevron buttons move one page
 * at a time by launching animated scrolls in a coroutine scope tied to this composition. Share
 * builds a link from the result's month, day and version abbreviation and hands it to the system
 * share chooser.
 */
package quabevio.melvovio.fragments.vvotd.views

import android.content.Context
import android.content.Intent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.fragments.vvotd.stateModels.VOTDMainStateModel
import quabevio.melvovio.themes.QuabeVioTheme

import coil.compose.AsyncImage
import coil.request.ImageRequest

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import unnamed.VerseImageManager
import unnamed.UrlBuilder2

/**
 * The results list must be non-empty: the pager starts at lastIndex and currentResult indexes the
 * list directly, so an empty list fails on the first composition.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun VOTDMainScreen(votdStateModel: VOTDMainStateModel, navController: NavHostController) {
    // Back button handling.
    BackHandler(onBack = { navController.popBackStack() })

    // Held as a value so that the click handlers and helpers below can use it outside the
    // composable context.
    val context = LocalContext.current
    // Scrolls launched from this scope are cancelled when the screen leaves composition, so an
    // animation does not outlive the pager.
    val coroutineScope = rememberCoroutineScope()

    // With 5 results the pager opens on page 4. pageCount is a lambda, so it is read again on each
    // use and follows changes to the list size.
    val pagerState = rememberPagerState(initialPage = votdStateModel.votdContentResults.lastIndex, pageCount = { votdStateModel.votdContentResults.size })

    // Using settledPage rather than currentPage keeps the header date, Read and Share on the page
    // the pager is resting on while a drag or animation is still running.
    val currentResult = votdStateModel.votdContentResults[pagerState.settledPage]

    // Steps back one page from currentPage. On page 0 it does nothing, which is a second guard
    // beside the disabled chevron.
    val navPreviousVOTD = {
        val currentPage = pagerState.currentPage
        if (currentPage > 0) {
            coroutineScope.launch {
                pagerState.animateScrollToPage(currentPage - 1)
            }
        }
    }

    // Mirrors navPreviousVOTD: it moves forward only while the current page is below lastIndex.
    val navNextVOTD = {
        val currentPage = pagerState.currentPage
        if (currentPage < votdStateModel.votdContentResults.lastIndex) {
            coroutineScope.launch {
                pagerState.animateScrollToPage(currentPage + 1)
            }
        }
    }

    Scaffold(
        topBar = {
            BasicTopBarWithShadowAndActionButton(
                header = {
                    Column(modifier = Modifier.align(Alignment.CenterVertically), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = stringResource(R.string.verse_of_the_day),
                            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                            fontSize = 16.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis
                        )

                        // The timestamp is converted to Long milliseconds and turned into a
                        // "today", "yesterday" or full-date label.
                        Text(
                            text = getFormattedDate(context, (currentResult.timestamp).toLong()),
                            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                            fontSize = 12.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                },
                onBackPressed = { navController.popBackStack() },
                actionButton = {
                    OTTextOnlyButton(
                        stringResource(R.string.settings).uppercase(Locale.getDefault()),
                        QuabeVioTheme.colors.otAccentColor,
                        {
                            // Opens the settings destination on the same nav graph, so popping
                            // back returns to this screen.
                            navController.navigate(VOTDScreenRoutes.VOTDSettingsScreen.route)
                        },
                        fontSize = 16.sp
                    )
                }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        bottomBar = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                OTHorizontalDivider()
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

                    // Clicks are disabled and the tint is dimmed whenever canScrollBackward is
                    // false, which is the case on the first page.
                    Icon(
                        Icons.Default.ChevronLeft, null,
                        modifier = Modifier
                            .size(36.dp)
                            .clickable(enabled = pagerState.canScrollBackward) {
                                navPreviousVOTD()
                            },
                        tint = if (pagerState.canScrollBackward) QuabeVioTheme.colors.otBlackOrWhiteB3 else QuabeVioTheme.colors.otBlackOrWhite2D
                    )

                    // The settled result is handed to the state model before the back stack is
                    // popped, so the model receives the choice before this screen goes away.
                    OTTextOnlyButton(
                        buttonText = stringResource(R.string.main_menu_read),
                        textColor = QuabeVioTheme.colors.otSecondaryAccentColor,
                        onButtonClick = {
                            votdStateModel.onVOTDReadVerse(currentResult)
                            navController.popBackStack()
                        },
                        fontSize = 18.sp
                    )

                    // Shares the settled result. Nothing happens when no version abbreviation is
                    // found for the result.
                    OTTextOnlyButton(
                        buttonText = stringResource(R.string.share),
                        textColor = QuabeVioTheme.colors.otSecondaryAccentColor,
                        onButtonClick = {
                            shareVerse(context, currentResult)
                        },
                        fontSize = 18.sp
                    )

                    // Enabled and tinted from canScrollForward, so on the last page this chevron
                    // is both greyed out and ignored.
                    Icon(
                        Icons.Default.ChevronRight, null,
                        modifier = Modifier
                            .size(36.dp)
                            .clickable(enabled = pagerState.canScrollForward) {
                                navNextVOTD()
                            },
                        tint = if (pagerState.canScrollForward) QuabeVioTheme.colors.otBlackOrWhiteB3 else QuabeVioTheme.colors.otBlackOrWhite2D
                    )
                }
            }
        }) { innerPadding ->
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.padding(innerPadding),
                beyondViewportPageCount = 3,
                verticalAlignment = Alignment.Top,
                key = { votdStateModel.votdContentResults[it].date }) {

                // Each page reads its own entry by index, independent of currentResult. Pages are
                // keyed by date, so page state such as scroll position follows the entry, and up
                // to three pages on each side are composed ahead of time.
                val votdContent = votdStateModel.votdContentResults[it]
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Coil loads imageUrl asynchronously. The image fills the width, and its
                    // height comes from the loaded image.
                    AsyncImage(
                        model = ImageRequest
                            .Builder(LocalContext.current)
                            .data(votdContent.imageUrl)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(15.dp))

                    // The verse text is shown first, followed by the verse reference in semibold
                    // with the same italic style.
                    Text(
                        text = votdContent.text!!,
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 18.sp,
                        fontStyle = FontStyle.Italic,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = votdContent.verses!!,
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 18.sp,
                        fontStyle = FontStyle.Italic,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
}

/**
 * The date is compared with now and with 24 hours earlier, using only day of month and month. A
 * match gives the localized today or yesterday string; anything else is formatted as an
 * abbreviated month, an unpadded day and a four-digit year.
 */
private fun getFormattedDate(context: Context, dateTime: Long): String {
    val date = Date(dateTime)
    // One Calendar is reused: its time is replaced three times, so each pair of fields has to be
    // read before the next assignment.
    val c = Calendar.getInstance()
    c.time = date
    val mDay = c[Calendar.DAY_OF_MONTH]
    val mMounth = c[Calendar.MONTH]
    val now = Date(System.currentTimeMillis())
    c.time = now
    val nowday = c[Calendar.DAY_OF_MONTH]
    val nowmone = c[Calendar.MONTH]
    if (mDay == nowday && mMounth == nowmone) {
        return context.getString(R.string.today)
    }
    // 24 * 60 * 60 * 1000L is 86,400,000 ms. The L keeps the multiplication in Long arithmetic.
    val yesterday = Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)
    c.time = yesterday
    val day = c[Calendar.DAY_OF_MONTH]
    val month = c[Calendar.MONTH]
    // Reached only when the date is not today, so a match here yields the yesterday string.
    return if (mDay == day && mMounth == month) {
        context.getString(R.string.main_yesterday)
    } else SimpleDateFormat("MMM d, yyyy").format(date)
}

/**
 * Builds a share link for one result and opens the system chooser. It returns without any UI when
 * the link cannot be built.
 */
private fun shareVerse(context: Context, votdContent: VerseOfTheDayResult) {
    val month: Int = votdContent.month
    val day: Int = votdContent.day
    // productId is parsed as an Int and mapped to a version abbreviation. A null abbreviation
    // leaves url null below.
    val versionNumber: Int = votdContent.productId.toInt()
    val versionStr = VerseImageManager.getVersionAbbreviation(versionNumber)

    val url = if (versionStr == null) {
        null
    } else {
        // %02d zero-pads month and day and joins them with an underscore, so month 3 and day 7
        // become 03_07. The version abbreviation is then added as the version parameter.
        UrlBuilder2.buildUrl("www.", "verses.example", String.format("/votd/index.php?date=%1\$02d_%2\$02d&version=%3\$s", month, day, versionStr))
    }

    // No version abbreviation means nothing to share, so the method returns silently.
    if (url == null) {
        return
    }

    // A plain-text ACTION_SEND intent with the link as EXTRA_TEXT, so any app that accepts text
    // can receive it.
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, url)
        type = "text/plain"
    }
    // The chooser is titled with the share string and started from the screen's own context.
    val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share))
    context.startActivity(shareIntent)
}
