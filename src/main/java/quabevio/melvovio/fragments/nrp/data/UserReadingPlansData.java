/*
 * Pairs a reading plan record with a list of ReaderCallbacks; both are stored as given and
 * returned by the getters without copying.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.List;

import unnamed.ReaderCallbacks;
import unnamed.ReadingPlanRecord;

public class UserReadingPlansData {
    ReadingPlanRecord plan;
    List<ReaderCallbacks> installed;

    public UserReadingPlansData(ReadingPlanRecord plan, List<ReaderCallbacks> installed) {
        this.plan = plan;
        this.installed = installed;
    }

    public List<ReaderCallbacks> getInstalled() {
        return installed;
    }

    public ReadingPlanRecord getPlan() {
        return plan;
    }

}
