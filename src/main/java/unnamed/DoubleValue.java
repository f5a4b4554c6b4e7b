/*
 * Wraps an immutable double so it can act as a ComparableObject, be hashed with an optional seed,
 * and be converted to a JSON scalar or to text.
 */
package unnamed;

public class DoubleValue extends ComparableObject implements JsonConvertible {
   public DoubleValue() {
      this.value = 0.0;
   }

   /**
    * The hash for seed 0 is computed once and kept in mHashedValue. A computed hash of 0 is never
    * stored, because 0 marks the cache as empty, so it is recomputed on every call.
    */
   @Override
   public final long GetHash(long seed) {
      // Only the hash for seed 0 is cached
      if (seed == 0L) {
         long hashedValue = this.mHashedValue;
         if (hashedValue != 0L) {
            return hashedValue;
         }
      }

      // The seed times 397 is XORed with Double's int hash of the value. With seed 0, the result
      // is that int hash widened to long.
      long hash = seed * 397L ^ new Double(this.value).hashCode();
      if (seed == 0L && this.mHashedValue == 0L) {
         this.mHashedValue = hash;
      }

      return hash;
   }

   @Override
   public final long GetHash() {
      return GetHash(0L);
   }

   public DoubleValue(double value) {
      this.value = value;
   }

   @Override
   public final JsonValueNode ToJsonValue() {
      return new JsonScalarValue(this.value);
   }

   @Override
   public final OtString ToOTString() {
      // StringBuilder.append(double) produces Java's Double.toString form, such as 2.5 or 1.0E10.
      // cachedString is cleared after writing to the buffer directly, so no earlier cached text is
      // returned.
      MutableText text = new MutableText();
      text.buffer.append(this.value);
      text.cachedString = null;
      return new OtString(text);
   }

   public final double value;
}
