/*
 * An empty ComparableObject subclass adding no fields or behaviour.
 */
package unnamed;

public class PlainValue extends ComparableObject
{
}
