package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData;

import java.util.List;

/**
 * This event arrives when data is loaded and fragment can be updated.
 */
public class UserReadingPlansDataEvent {

    /**
     * Cookie of the query that produced this list of user plans.
     */
    private final int ThreadID;
    private final List<UserReadingPlansData> plans;

    /**
     * The list is stored by reference, not copied.
     */
    public UserReadingPlansDataEvent(int threadID, List<UserReadingPlansData> plans) {
        ThreadID = threadID;
        this.plans = plans;
    }

    public List<UserReadingPlansData> getData()
    {
        return plans;
    }
    public int getThreadID()
    {
        return ThreadID;
    }
}
