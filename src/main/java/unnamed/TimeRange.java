/*
 * Mutable start, end and current positions, all zero until assigned.
 */
package unnamed;

public class TimeRange extends ComparableObject {
    public long currentPosition;
    public long startPosition;
    public long endPosition;
}
