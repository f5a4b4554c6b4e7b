/*
 * Per-session fields, with a class-wide counter and lock shared by every instance.
 */
package unnamed;

public final class SessionState extends ComparableObject
{
    public static long sessionCounter;

    public static final Object lock = new Object();


    public long sessionId;

    public long startTime;

    public OtString sessionKey;

    public boolean dirty;
}
