/*
 * Keeps a Kotlin function and, on dispose, hands it back to a Snapshot.Companion method chosen by
 * kind. Kind 0 passes it as a two-argument function; any other kind passes it as a one-argument
 * function.
 */
package unnamed;

import androidx.compose.runtime.snapshots.ObserverHandle;
import androidx.compose.runtime.snapshots.Snapshot;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SnapshotObserverHandle implements ObserverHandle {
    public final int kind;
    public final Function observer;

    public SnapshotObserverHandle(Function function, int i) {
        this.kind = i;
        this.observer = function;
    }

    @Override // androidx.compose.runtime.snapshots.ObserverHandle
    public final void dispose() {
        int i = this.kind;
        Function function = this.observer;
        // The cast has to agree with the kind given at construction. For example, a kind-0 handle
        // built around a one-argument function throws ClassCastException when disposed.
        switch (i) {
            case 0:
                Snapshot.Companion.b((Function2) function);
                return;
            default:
                Snapshot.Companion.a((Function1) function);
                return;
        }
    }
}
