/*
 * Shows a welcome dialog for a study bible, with its cover and a message whose wording depends on
 * a three-state flag. StudyBibleImage draws the cover loaded through Coil and lays a fixed overlay
 * on top of it. StudyBibleWelcomePopup places that image in the scrolling body of a Scaffold
 * inside a BasicAlertDialog, with a title in the top bar and a button in the bottom bar. Leaving
 * the dialog by dismissing, tapping skip or tapping the button goes through the
 * shouldStartTutorial callback. Spacing comes from a Triple picked by UIUtils.isTablet().
 */
package quabevio.melvovio.views.tutorials.studyBible

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Box stacks its children in the order they appear, so the overlay drawn second sits above the
 * cover, and both fill the size the caller's modifier gives the box.
 */
@Composable
internal fun StudyBibleImage(imageFilePath: String?, modifier: Modifier) {

    Box(modifier = modifier, contentAlignment = Alignment.Center) {

        // The missing-cover drawable shows while the image loads and again if the request fails.
        // ContentScale.FillBounds stretches the cover to the box without keeping its aspect ratio,
        // so it lines up with the overlay, which is scaled the same way.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageFilePath)
                .error(R.drawable.generic_missing_book_cover)
                .placeholder(R.drawable.generic_missing_book_cover)
                .build(),

            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .shadow(10.dp),
            contentScale = ContentScale.FillBounds,
        )

        // Drawn after the cover, so it always appears in front of it.
        Image(
            painter = painterResource(R.drawable.store_book_overlay),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )

    }
}

/**
 * The flag picks the mode: true offers the tutorial with a skip link, false only informs and
 * confirms, null shows blank message and button text.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun StudyBibleWelcomePopup(studyBible: StudyBible, shouldShowFullTutorial: Boolean?, shouldStartTutorial: (Boolean) -> Unit) {

    // With a null flag the message is empty, but the cover and title still show.
    val contentMsg = when(shouldShowFullTutorial) {
        true -> stringResource(R.string.sb_tap_for_tutorial)
        false -> stringResource(id = R.string.sb_opened_in_main_and_parallel)
        null -> ""
    }

    // The else branch only covers null, giving a blank button. Tapping it then does nothing,
    // because the click handler passes the flag on only when it is not null.
    val buttonMsg = when(shouldShowFullTutorial) {
        true->stringResource(R.string.start_tutorial)
        false->stringResource(R.string.ok)
        else->""
    }

    // first = top padding, second = bottom padding, third = horizontal padding
    val modifierIsTablet = when (UIUtils.isTablet()) {
        // Named arguments let the order differ from the Triple constructor, so the tablet values
        // are top 30dp, bottom 20dp and horizontal 50dp. On phones they are top 20dp, bottom 20dp
        // and horizontal 16dp.
        true -> Triple(third = 50.dp, first = 30.dp, second = 20.dp)
        false -> Triple(third = 16.dp, first = 20.dp, second = 20.dp)
    }

    // Tapping outside or pressing back reports false, the same as the skip link, so closing the
    // dialog never starts the tutorial.
    BasicAlertDialog(onDismissRequest = { shouldStartTutorial(false) }) {

        Surface(shape = RoundedCornerShape(5.dp), color = QuabeVioTheme.colors.otWhiteOrBlack) {
            // heightIn keeps the dialog between 400dp and 600dp tall. The paddingValues that the
            // Scaffold passes to the body reserve room for the top and bottom bars, and the body
            // scrolls when the cover and message need more height than is left.
            Scaffold(
                topBar = {
                         Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                             // The skip link shows only in tutorial mode. For false or null, a
                             // spacer of the top padding takes its place, and this is the only use
                             // of that padding value.
                             if(shouldShowFullTutorial == true) {
                                 Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {

                                     val skip = stringResource(R.string.skip)
                                     // The single span runs from 0 to skip.length, so the whole
                                     // localized word gets the same style whatever its length.
                                     val skipTut = AnnotatedString(
                                         skip,
                                         listOf(AnnotatedString.Range(SpanStyle(color = QuabeVioTheme.colors.otBlackOrWhite8A, fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = QuabeVioTheme.typography.roboto), 0, skip.length))
                                     )
                                     Text(
                                         text = skipTut,
                                         modifier = Modifier
                                             .absolutePadding(
                                                 top = 10.dp,
                                                 right = 13.dp
                                             )
                                             .clickable {
                                                 // Skipping reports false, as a dismiss does.
                                                 shouldStartTutorial(false)
                                             },
                                     )
                                 }
                             } else {
                                 // For example, on a tablet this adds 30dp above the welcome line
                                 // when no skip link is shown.
                                 Spacer(Modifier.height(modifierIsTablet.first))
                             }



                            // This inner column centres the two title lines, while the outer
                            // column keeps the skip row aligned to the end.
                            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {



                                Text(
                                    text = stringResource(id = R.string.sb_welcome_to_your),
                                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                                    fontSize = 22.sp,
                                    fontFamily = QuabeVioTheme.typography.roboto,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center,

                                    )

                                // The second line shows the title of the study bible's document in
                                // a heavier weight than the welcome line above it.
                                Text(
                                    text = studyBible.otDocument.GetTitle(),
                                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                                    fontSize = 22.sp,
                                    fontFamily = QuabeVioTheme.typography.roboto,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,

                                    )

                            }
                         }
                         },
                bottomBar = {
                            OTButton(buttonText = buttonMsg, onClick = {
                                shouldShowFullTutorial?.let { shouldStartTutorial(it) }
                            }, Modifier.fillMaxWidth().padding(
                                start = modifierIsTablet.third,
                                end = modifierIsTablet.third,
                                bottom = modifierIsTablet.second)
                            )
                            },
                modifier = Modifier.heightIn(400.dp, 600.dp),
                containerColor = QuabeVioTheme.colors.otWhiteOrBlack
            ) { paddingValues->

                Column(modifier = Modifier
                    .padding(start = modifierIsTablet.third, top = paddingValues.calculateTopPadding(), end = modifierIsTablet.third, bottom = paddingValues.calculateBottomPadding())
                    .fillMaxWidth()
                    .fillMaxHeight().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.CenterHorizontally) {

                    // The cover is fixed at 180 by 270dp, with 15dp above and below, and is
                    // centred in the body.
                    StudyBibleImage(studyBible.imageFilePath, Modifier.padding(vertical = 15.dp).height(270.dp).width(180.dp).align(Alignment.CenterHorizontally))


                    // Shares the body's SpaceEvenly arrangement with the cover, so the free height
                    // is split evenly around the two.
                    Text(
                        text = contentMsg,
                        color = QuabeVioTheme.colors.otBlackOrWhite8A,
                        fontSize = 18.sp,
                        fontFamily = QuabeVioTheme.typography.roboto,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,

                        )

                }

            }
        }
    }
}
