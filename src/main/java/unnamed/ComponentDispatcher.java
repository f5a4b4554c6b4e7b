/*
 * Acts as one Firebase component factory whose create call is routed by a type code to one of
 * several static creators. Each creator receives the stored target and the container. Codes 0, 1
 * and 2 go to Component methods, and any other code casts the target to CrashlyticsRegistrar.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

public final class ComponentDispatcher implements ComponentFactory {
    public final int type;
    public final Object target;

    public ComponentDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        switch (this.type) {
            case 0:
                return Component.c(this.target, componentContainer);
            case 1:
                return Component.b(this.target, componentContainer);
            case 2:
                return Component.a(this.target, componentContainer);
            // In this branch the target must be a CrashlyticsRegistrar, or the cast throws
            // ClassCastException.
            default:
                return CrashlyticsRegistrar.a((CrashlyticsRegistrar) this.target, componentContainer);
        }
    }
}
