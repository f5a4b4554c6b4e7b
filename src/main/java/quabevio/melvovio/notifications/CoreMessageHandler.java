package quabevio.melvovio.notifications;

import core.otFoundation.application.otNotificationCenter;

import java.lang.ref.WeakReference;

import unnamed.ComparableObject;

/**
 * Class that registers for notifications with the Core
 */
public class CoreMessageHandler extends ComparableObject {
    /**
     * Listener interface for notifications with the Core
     */
    public interface IListener {
	void handleNotification(Object src, String msg, Object data);
    }

    /**
     * Set the listener
     *
     * @param msgs list of notification messages you want to register for
     */
    public CoreMessageHandler(IListener listener, String... msgs) {
	_listener = new WeakReference<>(listener);

	otNotificationCenter nc = otNotificationCenter.Instance();

	for (String msg : msgs)
	    nc.RegisterObjectForNotification(this, msg);
    }

    @Override
    public void HandleNotification(ComparableObject sender, String msg, ComparableObject info) {
	IListener l = _listener.get();
	if (l != null)
	    l.handleNotification(sender, msg, info);
    }

    private final WeakReference<IListener> _listener;
}
