/*
 * Plain mutable holder for three strings.
 */
package unnamed;

public final class StringTriple extends ComparableObject {

    public String first;
    public String second;
    public String third;
}
