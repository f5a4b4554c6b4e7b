/*
 * Lets five kinds of owner register with a SavedStateRegistry through one provider class; kind
 * fixes what target is cast to and which static method builds the Bundle when the registry asks
 * for state.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.saveable.SaveableStateRegistry;
import androidx.compose.ui.platform.DisposableSaveableStateRegistry_androidKt;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

public final class StateSaverAdapter implements SavedStateRegistry.SavedStateProvider {
    // selects which saver below is used
    public final int kind;
    public final Object target;

    public StateSaverAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.savedstate.SavedStateRegistry.SavedStateProvider
    public final Bundle saveState() {
        Object target = this.target;
        // Kinds 0 to 3 expect a ComponentActivity, SaveableStateRegistry, FragmentActivity and
        // FragmentManager; any other kind expects a SavedStateHandle. A mismatched target fails
        // with ClassCastException only when state is saved.
        switch (this.kind) {
            case 0:
                return ComponentActivity.G0((ComponentActivity) target);
            case 1:
                return DisposableSaveableStateRegistry_androidKt.a((SaveableStateRegistry) target);
            case 2:
                return FragmentActivity.J0((FragmentActivity) target);
            case 3:
                return FragmentManager.b((FragmentManager) target);
            default:
                return SavedStateHandle.a((SavedStateHandle) target);
        }
    }
}
