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
     * The tracker is cached under the fixed key 1, so every caller gets the same tracker.
     */
    public final VerseLocationTracker getTracker() {
        synchronized(lock) {
            VerseLocationTracker tracker = (VerseLocationTracker)this.trackerCache.getValue(1L);
            if (tracker == null) {
                tracker = new VerseLocationTracker();
                this.trackerCache.put(1L, tracker);
            }
            return tracker;
        }
    }
}
