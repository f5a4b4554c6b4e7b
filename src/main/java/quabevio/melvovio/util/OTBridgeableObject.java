package quabevio.melvovio.util;

import unnamed.ComparableObject;

/**
 * Receives core notifications through an {@link OTBridgeObject}.
 */
public interface OTBridgeableObject {

    /**
     * Returns the bridge object that receives notifications on this object's behalf.
     */
    OTBridgeObject getCoreBridge();

    void HandleNotification(final ComparableObject sender, final String notification, final ComparableObject data);

}
