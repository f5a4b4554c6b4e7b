/*
 * Pairs an int thread id with a list of ReadingPlanReminder objects; both fields are final, and
 * the getter returns the list reference as stored.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import java.util.List;

import unnamed.ReadingPlanReminder;

public class RemindersDataEvent {

    private final int ThreadID;
    private final List<ReadingPlanReminder> data;

    public RemindersDataEvent(int threadID, List<ReadingPlanReminder> data)
    {
        ThreadID = threadID;
        this.data = data;
    }

    public List<ReadingPlanReminder> getData()
    {
        return data;
    }
    public int getThreadID()
    {
        return ThreadID;
    }
}
