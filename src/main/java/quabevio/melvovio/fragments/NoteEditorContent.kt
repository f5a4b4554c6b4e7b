package quabevio.melvovio.fragments

import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.AnnotationNoteEditorScreen
import quabevio.melvovio.themes.QuabeVioTheme

class NoteEditorContent(
    private val noteEditorViewModel: Lazy<NoteEditorViewModel>,
) {
    /**
     * The view model is taken from the lazy on composition, so it is created on first render.
     */
    @Composable
    operator fun invoke() {
        // Wraps the editor screen in the app theme so it renders with QuabeVioTheme styling.
        QuabeVioTheme {
            AnnotationNoteEditorScreen(
                noteEditorViewModel.value,
            )
        }
    }
}
