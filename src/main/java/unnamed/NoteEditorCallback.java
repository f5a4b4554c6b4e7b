/*
 * Accepts a value from an android.webkit ValueCallback, casts it to String and passes it with the
 * view model to one of two static handlers, fixed per instance by kind.
 */
package unnamed;

import android.webkit.ValueCallback;

import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel;

public final class NoteEditorCallback implements ValueCallback {
    // selects which view model handler receives the value
    public final int kind;
    public final NoteEditorViewModel viewModel;

    public NoteEditorCallback(NoteEditorViewModel noteEditorViewModel, int kind) {
        this.kind = kind;
        this.viewModel = noteEditorViewModel;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        NoteEditorViewModel noteEditorViewModel = this.viewModel;
        // A non-String value throws ClassCastException here; kind 0 selects the first handler and
        // every other kind the second.
        String text = (String) value;
        switch (this.kind) {
            case 0:
                NoteEditorViewModel.handleFirstValue(noteEditorViewModel, text);
                break;
            default:
                NoteEditorViewModel.handleSecondValue(noteEditorViewModel, text);
                break;
        }
    }
}
