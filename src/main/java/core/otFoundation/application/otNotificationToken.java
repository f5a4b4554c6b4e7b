package core.otFoundation.application;

import java.lang.ref.WeakReference;

import unnamed.ComparableObject;

/**
 * A registration in the notification center: holds its listener weakly, so a listener that is no
 * longer used elsewhere is dropped instead of being kept alive by the registration.
 */
public class otNotificationToken extends ComparableObject
{
    private final WeakReference<ComparableObject> mListener;

    public otNotificationToken(ComparableObject listener)
    {
        mListener = new WeakReference<ComparableObject>(listener);
    }

    public boolean IsAlive()
    {
        return mListener.get() != null;
    }

    /**
     * Hands the notification to the listener; false when the listener is gone.
     */
    public boolean PostNotification(ComparableObject sender, String name, ComparableObject data)
    {
        ComparableObject listener = mListener.get();
        if (listener == null) {
            return false;
        }
        listener.HandleNotification(sender, name, data);
        return true;
    }

    /** Tokens are equal when they hold the same listener. */
    @Override
    public boolean IsEqual(ComparableObject other)
    {
        otNotificationToken token = ComparableObject.asType(other, otNotificationToken.class);
        return token != null && token.mListener.get() == mListener.get();
    }

    @Override
    public long GetHash(long updateValue)
    {
        return System.identityHashCode(mListener.get());
    }
}
