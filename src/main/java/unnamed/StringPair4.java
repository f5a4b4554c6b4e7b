package unnamed;

public class StringPair4 extends ComparableObject
{
	public OtString first;
	public OtString second;

    /**
     * Both fields start as empty strings, never null.
     */
    public StringPair4()
    {
        super();
        this.first = new OtString("");
        this.second = new OtString("");
    }
}
