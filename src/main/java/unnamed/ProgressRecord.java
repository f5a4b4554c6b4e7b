/*
 * Plain data holder with public fields and no behaviour.
 */
package unnamed;

public final class ProgressRecord extends ComparableObject {
    public ObjectSet startTime;
    public ObjectSet endTime;
    public ObjectList2 range;
    public CalendarDate status;
    public long duration;
}
