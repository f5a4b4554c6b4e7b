/*
 * Proxy invocation handler that passes each call's proxy, method and arguments to
 * EmbeddingCompat.Companion.a and returns its result.
 */
package unnamed;

import androidx.window.embedding.EmbeddingCompat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class EmbeddingInvocationHandler implements InvocationHandler {
    @Override
    public final Object invoke(Object proxy, Method method, Object[] objArr) {
        return ((EmbeddingCompat.Companion) null).a(proxy, method, objArr);
    }
}
