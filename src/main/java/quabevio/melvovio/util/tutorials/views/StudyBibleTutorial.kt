/*
 * Shows a modal welcome dialog when a study Bible is opened, with its cover art, its title, and a
 * message and button chosen by whether the full tutorial is offered. The dialog reports its
 * outcome through one Boolean callback. That value is true only when the button is pressed while
 * the full tutorial is offered. It is false on dismissal, on Skip, or when the button is pressed
 * in the short form. A private helper draws the cover by layering a fixed overlay over an
 * asynchronously loaded image. A plain function lets non-Compose callers put the themed dialog
 * into a ComposeView, and it empties that view before passing the result on.
 */
package quabevio.melvovio.util.tutorials.views

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Stacks the loaded cover and the overlay in one box. Both use FillBounds, so each is stretched to
 * exactly the size the caller's modifier gives the box, whatever its own aspect ratio.
 */
@Composable
private fun StudyBibleImage(imageFilePath: String?, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val context = LocalContext.current
        // The same missing-cover drawable is shown while loading and if loading fails, so the slot
        // never stays blank.
        val imageRequest = ImageRequest.Builder(context)
            .data(imageFilePath)
            .error(R.drawable.generic_missing_book_cover)
            .placeholder(R.drawable.generic_missing_book_cover)
            .build()
        // Drawn first, so it sits beneath the overlay, with its shadow around the box edges.
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .shadow(10.dp),
            contentScale = ContentScale.FillBounds
        )

        // Composed after the cover inside the Box, so the overlay is painted on top of it.
        Image(
            painter = painterResource(id = R.drawable.store_book_overlay),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds)
    }
}

/**
 * Callers must handle every outcome through shouldStartTutorial, because the dialog has no other
 * exit and never closes itself.
 */
@Composable
fun StudyBibleWelcomePopup(
    studyBible: StudyBible,
    shouldShowFullTutorial: Boolean,
    shouldStartTutorial: (Boolean) -> Unit
) {
    // Both strings switch on the same flag. For example, true gives sb_tap_for_tutorial with
    // start_tutorial, and false gives sb_opened_in_main_and_parallel with ok.
    val contentMsg: String = stringResource(if (shouldShowFullTutorial) R.string.sb_tap_for_tutorial else R.string.sb_opened_in_main_and_parallel)
    val buttonMsg: String = stringResource(if (shouldShowFullTutorial) R.string.start_tutorial else R.string.ok)
    // On a tablet this gives a 30dp top spacer and 50dp side margins, and on a phone 20dp and
    // 16dp. The bottom padding is 20dp either way.
    val topPadding = if(UIUtils.isTablet()) 30.dp else 20.dp
    val bottomPadding = if(UIUtils.isTablet()) 20.dp else 20.dp
    val horizontalPadding = if(UIUtils.isTablet()) 50.dp else 16.dp

    // Tapping outside or pressing back reports false, the same as Skip.
    Dialog(
        onDismissRequest = { shouldStartTutorial(false) },
    ) {
        Surface(
            shape = RoundedCornerShape(5.dp),
            color = QuabeVioTheme.colors.otWhiteOrBlack
        ) {
            // The Scaffold is kept between 400dp and 600dp tall, and the middle content scrolls
            // when it needs more room than that.
            Scaffold(
                modifier = Modifier.heightIn(min = 400.dp, max = 600.dp),
                topBar = {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // In full mode a Skip link sits at the top instead of the spacer, so
                        // topPadding only affects the short form.
                        if(shouldShowFullTutorial) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.Top
                            ) {
                                val skip = stringResource(id = R.string.skip)
                                val spanStyle = SpanStyle(
                                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = QuabeVioTheme.typography.roboto,
                                )
                                // The single span runs from 0 to skip.length, so the whole
                                // localized word gets the style whatever its length.
                                val string = AnnotatedString(skip, spanStyles = listOf(AnnotatedString.Range(spanStyle, 0, skip.length)))

                                // Skip reports false, so it closes the dialog without starting the
                                // tutorial.
                                ClickableText(
                                    text = string,
                                    modifier = Modifier.absolutePadding(left = 0.dp, top = 10.dp, right = 13.dp, bottom = 0.dp),
                                    onClick = { shouldStartTutorial(false) })
                            }
                        } else {
                            Spacer(modifier = Modifier.height(topPadding))
                        }
                        // Sits under the Skip row or the spacer, so the title block's offset from
                        // the top depends on the mode.
                        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                modifier = Modifier,
                                text = stringResource(R.string.sb_welcome_to_your),
                                color = QuabeVioTheme.colors.otBlackOrWhite8A,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = QuabeVioTheme.typography.roboto,
                                textAlign = TextAlign.Center,
                            )
                            // The title is forced non-null, so a document whose GetTitle() returns
                            // null throws here during composition.
                            Text(
                                modifier = Modifier,
                                text = studyBible.otDocument.GetTitle()!!,
                                color = QuabeVioTheme.colors.otBlackOrWhite8A,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = QuabeVioTheme.typography.roboto,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                },
                bottomBar = {
                    OTButton(
                        buttonText = buttonMsg,
                        onClick = {
                            shouldStartTutorial(shouldShowFullTutorial)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = horizontalPadding, end = horizontalPadding, bottom = bottomPadding))
                },
                backgroundColor = QuabeVioTheme.colors.otWhiteOrBlack,
                content = { innerPadding ->
                    Column(
                        modifier = Modifier
                            .padding(start = horizontalPadding,
                                top = innerPadding.calculateTopPadding(),
                                end = horizontalPadding,
                                bottom = innerPadding.calculateBottomPadding())
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.SpaceEvenly,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        // A fixed 180 by 270 dp box gives the cover a 2:3 shape, with 15dp above
                        // and below it inside the SpaceEvenly column.
                        StudyBibleImage(
                            imageFilePath = studyBible.imageFilePath,
                            modifier = Modifier
                                .padding(vertical = 15.dp)
                                .height(270.dp)
                                .width(180.dp)
                                .align(Alignment.CenterHorizontally)
                        )
                        // The explanatory text follows the cover in the scroll column. Long
                        // translations scroll rather than push the button out of the bottom bar.
                        Text(
                            modifier = Modifier,
                            text = contentMsg,
                            color = QuabeVioTheme.colors.otBlackOrWhite8A,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = QuabeVioTheme.typography.roboto,
                            textAlign = TextAlign.Center,
                        )
                    }
                },
            )
        }
    }
}

/**
 * Takes the target view plus the popup's own arguments, so the dialog can be shown from code that
 * cannot call composables directly.
 */
fun javaCompatabilitySetContentViewWithStudyBibleWelcomePopup(
    view: ComposeView,
    studyBible: StudyBible,
    shouldShowFullTutorial: Boolean,
    shouldStartTutorial: (Boolean) -> Unit) {
    // setContent replaces anything the view was showing. The dialog appears as soon as the view is
    // composed.
    view.setContent {
        // The theme has to wrap the popup here because QuabeVioTheme colors and typography are
        // read inside it.
        QuabeVioTheme {
            // The wrapped callback first sets empty content, which removes the dialog from the
            // view. Only then does it forward the Boolean, so the dialog is already gone when the
            // caller reacts.
            StudyBibleWelcomePopup(
                studyBible = studyBible, shouldShowFullTutorial = shouldShowFullTutorial,
                shouldStartTutorial = { shouldStart ->
                    view.setContent { }
                    shouldStartTutorial(shouldStart)
                })
        }
    }
}
