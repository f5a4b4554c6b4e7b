/*
 * Registers itself with otNotificationCenter under notification names the caller chooses. Each
 * notification it receives is forwarded to the OTBridgeableObject given at construction. With a
 * null delegate, delivered notifications are dropped.
 */
package quabevio.melvovio.util;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;

/**
 * Forwards core notifications to its delegate.
 */
public class OTBridgeObject extends ComparableObject {

    private final OTBridgeableObject mDelegate;

    public OTBridgeObject(final OTBridgeableObject mDelegate) {
       this.mDelegate = mDelegate;
    }

    @Override
    public void HandleNotification(final ComparableObject sender, final String notification, final ComparableObject data) {
        if(mDelegate != null) {
            mDelegate.HandleNotification(sender, notification, data);
        }
    }

    public void RegisterForNotification(String notification) {
        // The bridge itself, not the delegate, is registered, so the same name must be
        // unregistered through this same bridge.
        otNotificationCenter.Instance().RegisterObjectForNotification(this, notification);
    }

    public void UnregisterForNotification(String notification) {
        otNotificationCenter.Instance().UnregisterObjectForNotification(this, notification);
    }
}
