/*
 * Bundles the display values for one reading plan: the plan record, cover URL and blurred bitmap,
 * progress figures, title, next assignment, days behind and an audio flag.
 */
package quabevio.melvovio.fragments.nrp.data;

import android.graphics.Bitmap;

import unnamed.ReadingPlanRecord;

public class CurrentPlan {
    public final ReadingPlanRecord plan;
    public final String coverUrl;
    public final int percentProgress;
    public final int estimatedProgress;
    public final String title;
    public final String nextAssignment;
    public final int daysBehind;
    public final boolean isAudio;
    /**
     * These three flags are the only mutable fields; they start false and are left for callers to
     * set.
     */
    public boolean isImageLoaded;
    public boolean isLaidOut;
    public boolean askedToSetGoal;
    public final Bitmap blurred;

    /**
     * Note that blurred comes third here, before the progress values, unlike the field order.
     */
    public CurrentPlan(ReadingPlanRecord plan, String coverUrl, Bitmap blurred, int percentProgress, int estimatedProgress, String title, String nextAssignment, int daysBehind, boolean isAudio) {
        this.plan = plan;
        this.coverUrl = coverUrl;
        this.blurred = blurred;
        this.percentProgress = percentProgress;
        this.estimatedProgress = estimatedProgress;
        this.title = title;
        this.nextAssignment = nextAssignment;
        this.daysBehind = daysBehind;
        this.isAudio = isAudio;
    }
}
