package unnamed;

/**
 Orders reading templates by their title abbreviation; missing titles sort first.
 **/
public class TemplateTitleComparator extends ComparableObject implements ObjectComparator
{
//--------------------------------------------------------------------------------------------------
/**
 Compares two reading templates by their title abbreviation.

 @param alpha  The first template to be compared.
 @param beta   The second template to be compared.

 @return    a negative integer, zero, or a positive integer as the first argument
 is less than, equal to, or greater than the second.
 */
@Override
public final int compareValues(Object alpha,Object beta)
{
    ReadingPlanObject lhs=(ReadingPlanObject)alpha;
    ReadingPlanObject rhs=(ReadingPlanObject)beta;

    OtString lhsTitle=(lhs==null) ? null : ((ReadingTemplate)lhs).getTitleAbbr();
    OtString rhsTitle=(rhs==null) ? null : ((ReadingTemplate)rhs).getTitleAbbr();

    // A null template, or one without a title abbreviation, sorts before any that has one. Two
    // without one compare as equal.
    if((lhsTitle==null&&rhsTitle==null))
        return 0;

    else if(lhsTitle!=null&&rhsTitle==null)
        return 1;

    else if(lhsTitle==null&&rhsTitle!=null)
        return -1;

    else
        return StringUtil.compareKeys(lhsTitle.value,rhsTitle.value);
}


}
