package quabevio.melvovio.fragments.nrp.data;

import java.util.List;

import unnamed.ReaderCallbacks;
import unnamed.ReadingPlan2;

/**
 * Holds a plan and the installed list as given; either may be null.
 */
public class UserReadingPlansData {
    ReadingPlan2 plan;
    List<ReaderCallbacks> installed;

    public UserReadingPlansData(ReadingPlan2 plan, List<ReaderCallbacks> installed) {
        this.plan = plan;
        this.installed = installed;
    }

    public List<ReaderCallbacks> getInstalled() {
        return installed;
    }

    public ReadingPlan2 getPlan() {
        return plan;
    }

}
