/*
 * Orders subscription records by status first and by expiry only when the statuses tie, with null
 * records sorted last.
 */
package unnamed;

public class RecordComparator extends ComparableObject implements ObjectComparator
{

	public final StatusComparator primaryComparator = new StatusComparator();

	public final ExpiryComparator secondaryComparator = new ExpiryComparator();


	@Override
	public final int compareValues(Object first, Object second)
	{
		// Both arguments must be SubscriptionRecord or null; any other type throws
		// ClassCastException.
		final SubscriptionRecord record1 = (SubscriptionRecord) first;
		final SubscriptionRecord record2 = (SubscriptionRecord) second;


		// Check easy cases
		if (record1 == record2) return 0;
		// A null first record sorts after any non-null record, and the next line does the reverse,
		// so nulls always end up last.
		if (record1 == null) return 1;
		if (record2 == null) return -1;

		// Fall back to the secondary comparison when the statuses compare equal
		final int statusComparison = this.primaryComparator.compareStatus(record1, record2);
		if (statusComparison != 0) return statusComparison;

		return this.secondaryComparator.compareExpires(record1, record2);
	}
}
