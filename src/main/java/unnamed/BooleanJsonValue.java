package unnamed;

public final class BooleanJsonValue extends ComparableObject implements JsonConvertible
{
	public BooleanJsonValue(boolean boolValue)
	{
		value = boolValue;
	}

	public boolean	value;

	@Override
	public final JsonConvertible2 ToJsonValue()
	{
		// Wraps the boolean as a JSON scalar.
		JsonConvertible2 result = new JsonScalarValue(value);

		return result;
	}
}
