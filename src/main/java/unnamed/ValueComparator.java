package unnamed;

import java.util.Comparator;

/**
 Compares objects with a custom comparator when one is set, else by their own ordering.
 **/
public class ValueComparator implements Comparator
{
    /**
     Shared instance without a custom comparator.
     **/
    public static final ValueComparator DEFAULT = new ValueComparator();

    /**
     * When this is set, it must be an ObjectComparator, because compare casts it to that type.
     */
    public ComparableObject comparator;

//--------------------------------------------------------------------------------------------------
/**
 Compares two objects.

 @param alpha  The operand on the left-hand side of the comparison.
 @param beta   The operand on the right-hand side of the comparison.

 @return    0 if the objects are equivalent; a negative value if <i>alpha</i>
 compares less than <i>beta</i>; or a positive value if <i>alpha</i>
 compares greater than <i>beta</i>.
 **/
@Override
public final int compare(Object alpha,Object beta)
{
    ComparableObject lhs=(ComparableObject)alpha;
    ComparableObject rhs=(ComparableObject)beta;

    // The result of CompareToObject is truncated to int.
    return this.comparator!=null?((ObjectComparator)comparator).compareValues(lhs,rhs):(int)lhs.CompareToObject(rhs);
}

//--------------------------------------------------------------------------------------------------

    public ValueComparator()
    {
        this.comparator = null;
    }

    /**
     * Leaves comparator at its default of null, so this behaves exactly like the no-argument
     * constructor.
     */
    public ValueComparator(int unused)
    {
    }
}
