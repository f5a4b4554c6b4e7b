/*
 * Holds two public OtString fields, each starting as a new empty OtString rather than null.
 */
package unnamed;

public class MutableOtStringPair extends ComparableObject
{
	public OtString first;
	public OtString second;

    public MutableOtStringPair()
    {
        super();
        this.first = new OtString("");
        this.second = new OtString("");
    }
}
