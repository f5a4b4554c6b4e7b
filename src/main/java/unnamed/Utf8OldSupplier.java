/*
 * Adapts a static Utf8Old call to the Supplier interface, calling it anew on every get.
 */
package unnamed;

import androidx.emoji2.text.flatbuffer.Utf8Old;

import java.util.function.Supplier;

public final class Utf8OldSupplier implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        return Utf8Old.a();
    }
}
