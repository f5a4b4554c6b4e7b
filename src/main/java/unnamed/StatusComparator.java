/*
 * Compares SubscriptionInfo objects by GetStatus for sorting. Nulls sort after every non-null
 * entry, and equal statuses compare as 0. Otherwise the first of the statuses 1, 3, 4, 6, 2, 5
 * found on either side decides, and that side sorts later. In ascending order, 5 therefore comes
 * before 2, then 6, 4, 3 and finally 1.
 */
package unnamed;

public class StatusComparator extends BaseRecord implements ObjectComparator
{
  public final int compareStatus(SubscriptionInfo a, SubscriptionInfo b)
  {
    if (a == null && b == null)
    {
      return 0;
    }
    if (a == null)
    {
      return 1;
    }
    if (b == null)
    {
      return -1;
    }
    int a_status = a.GetStatus();
    int b_status = b.GetStatus();
    if (a_status == b_status)
    {
      return 0;
    }
    // Example: for statuses 2 and 3, the checks for 1 and for a being 3 pass by, and b being 3
    // returns -1, so 2 sorts first.
    if (a_status == 1)
    {
      return 1;
    }
    if (b_status == 1)
    {
      return -1;
    }
    if (a_status == 3)
    {
      return 1;
    }
    if (b_status == 3)
    {
      return -1;
    }
    if (a_status == 4)
    {
      return 1;
    }
    if (b_status == 4)
    {
      return -1;
    }
    if (a_status == 6)
    {
      return 1;
    }
    if (b_status == 6)
    {
      return -1;
    }
    if (a_status == 2)
    {
      return 1;
    }
    if (b_status == 2)
    {
      return -1;
    }
    if (a_status == 5)
    {
      return 1;
    }
    if (b_status == 5)
    {
      return -1;
    }
    return 1;
  }

  /**
   * Both arguments are cast, so a value that is not a SubscriptionInfo throws ClassCastException.
   */
  @Override
  public final int compareValues(Object a, Object b)
  {
    return compareStatus((SubscriptionInfo)a, (SubscriptionInfo)b);
  }
}
