/*
 * Shows a tutorial label anchored just below the visible part of a search view and keeps it in
 * place as layout changes, using a global layout listener that lives only as long as the
 * composition. The Java-callable setter puts this in a ComposeView; when the label reports done,
 * it sets the SHOW_TUTORIAL_TOAST preference to false and empties the ComposeView.
 */
package quabevio.melvovio.views.tutorials.firstRun

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.lookup.LookUpPreferences
import quabevio.melvovio.views.tutorials.common.StandAloneTutorialLabel

@Composable
fun LookupToastTutorial(searchView: View, onDone: () -> Unit) {
    // Uses the view's visible rectangle in its own coordinates; for a visible rect of 0,0 to
    // 200,48 the anchor is Offset(100, 48).
    val getOffset: () -> Offset = {
        val rect = Rect()
        searchView.getLocalVisibleRect(rect)
        androidx.compose.ui.geometry.Rect(Offset(rect.left.toFloat(), rect.top.toFloat()), size = Size(rect.width().toFloat(), rect.height().toFloat())).bottomCenter
    }
    var offset by remember {
        mutableStateOf(getOffset())
    }
    val updateOffset = remember(getOffset) {
        {
            offset = getOffset()
        }
    }
    // Re-anchor the label below the search view whenever its layout changes
    val viewTreeObserver = ViewTreeObserver.OnGlobalLayoutListener(updateOffset)

    // The listener is detached on dispose or when searchView changes, so it never updates the
    // offset of a discarded composition.
    DisposableEffect(searchView) {
        searchView.viewTreeObserver.addOnGlobalLayoutListener(viewTreeObserver)
        onDispose {
            searchView.viewTreeObserver.removeOnGlobalLayoutListener(viewTreeObserver)
        }
    }

    StandAloneTutorialLabel(stringResource(id = R.string.tutorial_split_lookup_search), offset, onDone)
}

fun javaCompatibilitySetLookupToastTutorial(composeView: ComposeView, searchView: View) {
    composeView.setContent {
        val context = LocalContext.current
        LookupToastTutorial(searchView) {
            LookUpPreferences().SHOW_TUTORIAL_TOAST.setBoolean(context, false)
            // Empty content removes the label, which disposes the effect above and detaches the
            // listener.
            composeView.setContent {}
        }
    }
}
