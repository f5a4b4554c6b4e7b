/*
 * Comparator ordering subscriptions by expiry time in Unix seconds.
 */
package unnamed;

public class ExpiryComparator
extends ComparableObject
implements ObjectComparator
{
	@Override
	public final int compareValues(Object v1, Object v2)
	{
		return compareExpires(
			(SubscriptionInfo) v1,
			(SubscriptionInfo) v2
			);
	}

	// Entries without an expiry sort after those that have one.
	public final int compareExpires(SubscriptionInfo a, SubscriptionInfo b)
	{
		CalendarDate da = (a == null) ? null : a.GetExpires();
		CalendarDate db = (b == null) ? null : b.GetExpires();
		// A null subscription, a missing expiry and an expiry of 0 seconds all count as none; e.g.
		// 100 against none returns -1, so the 100 entry sorts first.
		long ta = (da == null) ? 0L : (long) da.toUnixSeconds();
		long tb = (db == null) ? 0L : (long) db.toUnixSeconds();
		if (ta == 0L && tb == 0L)
			return 0;
		if (ta == 0L)
			return 1;
		if (tb == 0L)
			return -1;
		return (int) (ta - tb);
	}
}
