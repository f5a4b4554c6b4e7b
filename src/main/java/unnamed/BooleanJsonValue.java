/*
 * Wraps one boolean so that it can be converted into a scalar JSON value node.
 */
package unnamed;

public final class BooleanJsonValue extends ComparableObject implements JsonConvertible
{
	public BooleanJsonValue(boolean boolValue)
	{
		value = boolValue;
	}

	public boolean	value;

	@Override
	public final JsonValueNode ToJsonValue()
	{
		JsonValueNode result = new JsonScalarValue(value);

		return result;
	}
}
