package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.saveable.SaveableStateRegistry;
import androidx.compose.ui.platform.DisposableSaveableStateRegistry_androidKt;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

/**
 * Dispatches the saved-state callback to one of several savers chosen by kind, so one small class
 * serves many registrations.
 */
public final class StateSaverAdapter implements SavedStateRegistry.SavedStateProvider {
    // selects which saver below is used
    public final int kind;
    public final Object target;

    /**
     * The target must match the type the kind expects; a mismatch fails only when saveState runs,
     * not here.
     */
    public StateSaverAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // androidx.savedstate.SavedStateRegistry.SavedStateProvider
    public final Bundle saveState() {
        // Any kind outside 0 to 3 falls through to the SavedStateHandle saver, so target must then
        // be a SavedStateHandle or the cast throws.
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                return ComponentActivity.G0((ComponentActivity) obj);
            case 1:
                return DisposableSaveableStateRegistry_androidKt.a((SaveableStateRegistry) obj);
            case 2:
                return FragmentActivity.J0((FragmentActivity) obj);
            case 3:
                return FragmentManager.b((FragmentManager) obj);
            default:
                return SavedStateHandle.a((SavedStateHandle) obj);
        }
    }
}
