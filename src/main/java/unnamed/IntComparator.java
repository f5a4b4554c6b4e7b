/*
 * Orders boxed Integers by subtracting their values, and combines two ints the same way, left
 * minus right.
 */
package unnamed;

public class IntComparator extends ComparableObject implements ObjectComparator, IntBinaryOperation
{
	@Override
	public final int compareValues(final Object a, final Object b)
	{
		final Integer o1 = (Integer) a, o2 = (Integer) b;
		return o1.intValue() - o2.intValue();
	}

	@Override
	public final int combine(final int l, final int r)
	{
		return l - r;
	}
}
