package unnamed;

public class SingletonHolder extends ComparableObject {
    /**
     * Created lazily under lock so concurrent callers share one instance.
     */
    public static SingletonHolder instance;
    public static final Object lock = new Object();
    public final TypedMap trackerCache = new TypedMap(VerseLocationTracker.class);

    public static SingletonHolder getInstance() {
        synchronized(lock) {
            if (instance == null) {
                instance = new SingletonHolder();
            }

            return instance;
        }
    }

    /**
     * The tracker of sync group 1.
     */
    public final VerseLocationTracker getTracker() {
        return getGroup(1L);
    }

    /**
     * Each sync group id has one tracker, made on first use; windows linked to the same group
     * follow the same location.
     */
    public final VerseLocationTracker getGroup(long id) {
        synchronized(lock) {
            VerseLocationTracker tracker = (VerseLocationTracker)this.trackerCache.getValue(id);
            if (tracker == null) {
                tracker = new VerseLocationTracker();
                this.trackerCache.put(id, tracker);
            }
            return tracker;
        }
    }
}
