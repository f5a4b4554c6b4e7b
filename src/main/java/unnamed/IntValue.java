/*
 * Wraps an int as a comparable, hashable, JSON-convertible value. The hash for a zero prime is
 * cached in mHashedValue, and both constructors and setNumber clear that cache.
 */
package unnamed;

public class IntValue extends ComparableObject implements JsonConvertible {
	public int number;

	public IntValue() {
		number = 0;
		mHashedValue = 0;
	}

	@Override
	public final long GetHash() {
		return GetHash(0L);
	}

	@Override
	public final long GetHash(long hashPrime) {
		// Only the zero-prime call uses the cache, and a computed hash of 0 is never cached, so it
		// is recomputed each time.
		if (hashPrime == 0 && mHashedValue != 0) {
			return mHashedValue;
		}
		// Multiplication binds before XOR, and Long.hashCode of a non-negative int equals that
		// int, so prime 0 with number 5 gives 0*397 ^ 5 = 5.
		long hashValue = hashPrime * 397 ^ new Long(number).hashCode();
		if (hashPrime == 0 && mHashedValue == 0) {
			mHashedValue = hashValue;
		}
		return hashValue;
	}

	public IntValue(int intNumber) {
		number = intNumber;
		mHashedValue = 0;
	}

	public final void setNumber(int intNumber) {
		number = intNumber;
		mHashedValue = 0;
	}

	@Override
	public final long CompareToObject(SearchableItem thatValue) {
		IntValue thatIntValue = asType(thatValue, IntValue.class);

		// Returns the plain difference, for example 7 against 3 gives 4, and returns 0 (equal)
		// when the other item is not an IntValue.
		return thatIntValue != null ? (long) (number - thatIntValue.number) : 0;
	}

	@Override
	public final JsonValueNode ToJsonValue() {
		return new JsonScalarValue(ToOTString().value);
	}

	@Override
	public final OtString ToOTString() {
		MutableText Result = new MutableText();
		Result.appendInt(number);
		return new OtString(Result);
	}
}
