/*
 * Wraps one ReadingPlanAssignment given at construction and hands it back unchanged to whoever
 * receives the event.
 */
package quabevio.melvovio.events;

import unnamed.ReadingPlanAssignment;

public class DailyReadingAssignmentStatusChanged {

    ReadingPlanAssignment assignment;

    public DailyReadingAssignmentStatusChanged(ReadingPlanAssignment assignment) {
        this.assignment = assignment;
    }

    public ReadingPlanAssignment getAssignment() {
        return assignment;
    }
}
