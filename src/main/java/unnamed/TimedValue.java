/*
 * Mutable holder pairing a double weight with a long timestamp.
 */
package unnamed;

public final class TimedValue extends ComparableObject {
	public double weight;
	public long timestamp;
}
