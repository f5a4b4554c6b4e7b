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
    private WeakReference<ComparableObject> mSender;

    public otNotificationToken(ComparableObject listener)
    {
        mListener = new WeakReference<ComparableObject>(listener);
    }

    /** Limits this registration to the notifications that sender posts. */
    public otNotificationToken FromSender(ComparableObject sender)
    {
        mSender = new WeakReference<ComparableObject>(sender);
        return this;
    }

    public boolean IsAlive()
    {
        return mListener.get() != null;
    }

    /**
     * Hands the notification to the listener (when limited to a sender, only that sender's);
     * false when the listener is gone.
     */
    public boolean PostNotification(ComparableObject sender, String name, ComparableObject data)
    {
        ComparableObject listener = mListener.get();
        if (listener == null) {
            return false;
        }
        if (mSender != null && mSender.get() != sender) {
            return true;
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
