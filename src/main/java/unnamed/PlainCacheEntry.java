/*
 * Empty subclass of ComparableObject adding no state or behaviour.
 */
package unnamed;

public class PlainCacheEntry extends ComparableObject
{
}
