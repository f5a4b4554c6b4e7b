/*
 * Routes a WebView ValueCallback result to one of two static handlers chosen by kind. Kind 0
 * notifies the Quill editor state model; any other kind goes to the preview fragment's
 * page-finished handler.
 */
package unnamed;

import android.webkit.ValueCallback;

import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel;
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.AnnotationNoteEditorScreenKt$QuillEditor$4$2$webViewClient$1;
import quabevio.melvovio.store.fragments.PreviewFragment;
import quabevio.melvovio.store.fragments.PreviewFragment$onViewCreated$2;

public final class ValueCallbackDispatcher implements ValueCallback {
    public final Object target;
    public final int kind;

    public ValueCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Both branches cast the value to String, so a callback that delivers another type throws
        // ClassCastException.
        switch(kind) {
            case 0:
                AnnotationNoteEditorScreenKt$QuillEditor$4$2$webViewClient$1.notifyQuillLoaded((QuillEditorStateModel) target, (String) value);
                break;
            default:
                PreviewFragment$onViewCreated$2.handlePageFinished((PreviewFragment) target, (String) value);
        }
    }
}
