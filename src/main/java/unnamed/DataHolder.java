/*
 * Plain holder tying entries to a reading plan record and assignment.
 */
package unnamed;

public final class DataHolder extends ComparableObject implements TaggedSource {
    public ObjectList2 entries;
    public ReadingPlanRecord dataSource;
    public DailyReadingAssignment schema;
}
