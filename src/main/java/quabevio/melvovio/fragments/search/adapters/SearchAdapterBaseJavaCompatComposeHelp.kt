/*
 * Renders a clickable rounded text label in Compose and provides a Java-friendly helper that
 * installs it into an existing ComposeView. The helper seeds a MutableStateFlow with the go string
 * resource and collects it inside setContent. It returns that flow, so callers change the label by
 * assigning its value, and clicks are passed back with the hosting view.
 */
package quabevio.melvovio.fragments.search.adapters

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.flow.MutableStateFlow

// Clickable rounded label showing the given text; triggers the onClick lambda
@Composable
fun SearchAdapterBaseJavaCompatComposeHelp(
    text: String,
    onClick: () -> Unit,
) {
    QuabeVioTheme() {
        Surface(
            modifier = Modifier
                .widthIn(min = 60.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(2.dp),
            color = QuabeVioTheme.colors.otRelatedSearchColor
        ) {
            // Horizontal padding is zero, so the 60dp minimum width on the Surface is what keeps
            // short labels from shrinking to their text width.
            Text(
                text,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
                color = QuabeVioTheme.colors.otWhiteOrBlack,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        }
    }
}


// This is a composeView for composing a single view.
//
// there is a clickListener that is passed to consumers; the returned flow
// controls the displayed text

fun searchAdapterBaseJavaCompatComposeHelp(
    composeView: androidx.compose.ui.platform.ComposeView,
    onClick: (ComposeView) -> Unit,
): MutableStateFlow<String> {
    // Seeded from the view's context before composition, so the first frame already shows the go
    // string.
    val createStringFlow =
        MutableStateFlow(composeView.context.getString(R.string.go))

    composeView.setContent {

        // Each value emitted by the flow recomposes the label, and collection follows the hosting
        // lifecycle rather than running unconditionally.
        val languageState: String =
            createStringFlow.collectAsStateWithLifecycle().value

        // The click lambda hands back the ComposeView, so one shared listener can tell which view
        // was tapped.
        SearchAdapterBaseJavaCompatComposeHelp(
            text = languageState,
            onClick = { onClick(composeView) },
        )


    }

    // Callers keep this flow and set its value to change the text.
    return createStringFlow
}
