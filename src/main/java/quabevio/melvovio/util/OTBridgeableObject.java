package quabevio.melvovio.util;

import unnamed.BaseRecord;

/**
 * Receives core notifications through an {@link OTBridgeObject}.
 */
public interface OTBridgeableObject {

    /**
     * Returns the bridge object that receives notifications on this object's behalf.
     */
    OTBridgeObject getCoreBridge();

    void HandleNotification(final BaseRecord sender, final String notification, final BaseRecord data);

}
