package unnamed;

public class RecordComparator extends ComparableObject implements ObjectComparator
{

	public final StatusComparator primaryComparator = new StatusComparator();

	public final ExpiryComparator secondaryComparator = new ExpiryComparator();


	@Override
	public final int compareValues(Object obj1, Object obj2)
	{
		final SubscriptionRecord obj1_ = (SubscriptionRecord) obj1;
		final SubscriptionRecord obj2_ = (SubscriptionRecord) obj2;


		// Check easy cases
		if (obj1_ == obj2_) return 0;
		// A null record sorts after any non-null record, so nulls collect at the end.
		if (obj1_ == null) return 1;
		if (obj2_ == null) return -1;

		// Fall back to the secondary comparison when the statuses compare equal
		final int statusComparison = this.primaryComparator.compareStatus(obj1_, obj2_);
		// Status decides the order; expiry only breaks ties between equal statuses.
		if (statusComparison != 0) return statusComparison;

		return this.secondaryComparator.compareExpires(obj1_, obj2_);
	}
}
