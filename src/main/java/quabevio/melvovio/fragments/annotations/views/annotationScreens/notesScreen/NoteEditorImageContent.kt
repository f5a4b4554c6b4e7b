/*
 * Draws the current annotation's image with a 25 dp left inset, reading its drawable resource id
 * from the editor state model.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class NoteEditorImageContent(
    private val editStateModel: NoteEditorStateModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The !! throws if annotation is null. Collecting the flow as lifecycle-aware state
        // recomposes the image whenever the drawable id changes, and contentDescription null
        // leaves it unlabeled for accessibility.
        Image(
            painter = painterResource(id = editStateModel.annotation!!.imageDrawable.collectAsStateWithLifecycle().value),
            modifier = Modifier.absolutePadding(left = 25.dp),
            contentDescription = null
        )
    }
}
