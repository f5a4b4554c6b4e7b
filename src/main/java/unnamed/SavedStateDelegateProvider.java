/*
 * Builds a property delegate backed by a SavedStateHandle when a property is declared with this
 * provider. The constructor only keeps the handle, a Compose Saver and an initializer.
 * provideDelegate hands these, together with the owning object and the property, to
 * SavedStateHandleSaverKt.b for index 0 or to SavedStateHandleSaverKt.c for any other index, and
 * returns what that call gives.
 */
package unnamed;

import androidx.compose.runtime.saveable.Saver;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt;

import kotlin.jvm.functions.Function0;
import kotlin.properties.PropertyDelegateProvider;
import kotlin.reflect.KProperty;

public final class SavedStateDelegateProvider implements PropertyDelegateProvider {
    public final int index;
    public final Function0 initializer;
    public final SavedStateHandle savedStateHandle;
    public final Saver stateSaver;

    public SavedStateDelegateProvider(SavedStateHandle savedStateHandle, Saver saver, Function0 function0, int i) {
        this.index = i;
        this.savedStateHandle = savedStateHandle;
        this.stateSaver = saver;
        this.initializer = function0;
    }

    @Override
    public final Object provideDelegate(Object thisRef, KProperty property) {
        int i = this.index;
        switch (i) {
            case 0: {
                Function0 initializer = this.initializer;
                return SavedStateHandleSaverKt.b(this.savedStateHandle, this.stateSaver, initializer, thisRef, property);
            }
            default: {
                Function0 initializer = this.initializer;
                return SavedStateHandleSaverKt.c(this.savedStateHandle, this.stateSaver, initializer, thisRef, property);
            }
        }
    }
}
