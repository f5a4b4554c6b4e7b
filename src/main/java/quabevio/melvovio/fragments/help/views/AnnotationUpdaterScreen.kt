/*
 * Shows how far the background annotation update has got, using two nullable values read from the
 * state model on each recomposition. While either value is null, the screen shows only a loading
 * spinner. Once both are known, it shows a message with the count of annotations left, choosing
 * the singular or plural word. When that count is above zero, a second line says whether updating
 * is running or paused. The spinner sits in the same Box as the text and is layered over it
 * whenever the state is unknown or the updater reports it is working.
 */
package quabevio.melvovio.fragments.help.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.fragments.help.stateModels.AnnotationUpdaterStateModel
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

/**
 * Simple screen to show the annotation updates progress in the background.
 */
@Composable
fun AnnotationUpdaterScreen(
    updaterStateModel: AnnotationUpdaterStateModel,
    helpNavController: NavHostController
) {
    // Handle back presses (registered but disabled)
    BackHandler(enabled = false) {
        // Runs only when the handler is enabled; with enabled = false, system back presses skip
        // this lambda and go to any other back callbacks, while the top bar's back action pops the
        // stack itself.
        helpNavController.popBackStack()
    }

    // Define colors
    val backgroundColor = QuabeVioTheme.colors.otLibraryBackground

    // Declare common modifiers
    val commonSpaceModifier = Modifier
        .height(8.dp)

    // Create the scaffold with the top bar
    Scaffold(
        topBar = {
            // Title
            val title = stringResource(R.string.my_stuff_annotation_updater)

            // Top bar
            BasicTopBarWithDivider(
                header = title,
                onBackPressed = {
                    // Return to the previous screen
                    helpNavController.popBackStack()
                }
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        // Declare the local vars
        val annotationUpdaterWorking = updaterStateModel.annotationUpdaterWorking
        // Copying both nullable properties into local vals lets the null checks below smart-cast
        // them to non-null Boolean and Int, which a property on another class would not allow.
        val annotationsLeftToUpdate = updaterStateModel.annotationsLeftToUpdate

        // The Box stacks its children in order, so the spinner added after the Column draws over
        // the text when both are shown.
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Text fields container
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 80.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Make sure we have what we need to continue
                if (annotationUpdaterWorking != null &&
                    annotationsLeftToUpdate != null
                ) {
                    // Determine the message to show
                    val message: String = if (annotationsLeftToUpdate > 0) {
                        // Determine whether to use the singular or plural word for annotation
                        val singularOrPlural: String = if (annotationsLeftToUpdate > 1) {
                            // A count above one takes the plural word, lowercased with the default
                            // locale, so a count of 3 fills the format with "3" followed by the
                            // plural.
                            stringResource(R.string.annotations).lowercase(
                                Locale.getDefault()
                            )
                        } else {
                            // Reached only when the count is exactly 1, since this branch needs a
                            // count above zero but not above one.
                            stringResource(R.string.annotation).lowercase(
                                Locale.getDefault()
                            )
                        }

                        // Annotations left to update
                        String.format(
                            stringResource(R.string.annotations_ann_update_msg),
                            annotationsLeftToUpdate.toString(),
                            singularOrPlural
                        )
                    } else {
                        // Used for a count of zero or below, and the status line further down is
                        // then skipped.
                        stringResource(R.string.you_currently_have_no_annotations_to_update)
                    }

                    // Annotations left to update
                    Text(
                        text = message,
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 18.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textAlign = TextAlign.Center
                    )

                    // Only show the following if there are still annotations to update
                    if (annotationsLeftToUpdate > 0) {
                        // Space
                        Spacer(modifier = commonSpaceModifier)

                        // Further message
                        val otherMessage: String = if (annotationUpdaterWorking) {
                            // When the updater is working, this line shows and the spinner is
                            // layered over the text.
                            stringResource(R.string.annotations_are_being_updated_in_the_background)
                        } else {
                            // When the updater is not working and annotations remain, this line
                            // shows with no spinner, since the spinner condition below is false.
                            stringResource(R.string.annotations_are_not_currently_being_updated)
                        }
                        // Shown in the tertiary color at a smaller size than the count message
                        // above it.
                        Text(
                            text = otherMessage,
                            color = QuabeVioTheme.colors.otTertiaryForeground,
                            fontSize = 16.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Show the spinner while the state is unknown or we are working
            if (annotationUpdaterWorking == null ||
                annotationsLeftToUpdate == null ||
                annotationUpdaterWorking == true
            ) {
                // Called on this so it runs with the Box's scope as receiver. It also shows when
                // the updater is working with a count of 0, so the no-annotations message can
                // appear under a spinner.
                this.LoadingSpinnerInBoxScope(
                    loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                )
            }
        }
    }
}
