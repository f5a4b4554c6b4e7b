/*
 * Component factory for the Firebase component system: when the container asks for an instance,
 * create passes the container to the static creator picked by the id. This lets one class serve
 * five components.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

/**
 * Picks a Firebase component by id: 0 heartbeat, 1 user agent, 2 installations, 3 messaging. Any
 * other id gives transport.
 */
public final class FirebaseComponentFactory implements ComponentFactory {
    /**
     * Set once in the constructor and read on each create call; it alone selects the component.
     */
    public final int id;

    public FirebaseComponentFactory(int i) {
        this.id = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // The container is passed unchanged to the creator, which can look up the dependencies it
        // needs from it.
        switch (this.id) {
            case 0:
                return DefaultHeartBeatController.c(componentContainer);
            case 1:
                return DefaultUserAgentPublisher.a(componentContainer);
            case 2:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 3:
                return FirebaseMessagingRegistrar.a(componentContainer);
            default:
                return TransportRegistrar.a(componentContainer);
        }
    }
}
