/*
 * A ComparableObject that carries one mutable long and nothing else.
 */
package unnamed;

public final class ValueHolder extends ComparableObject {
  public long value;
}
