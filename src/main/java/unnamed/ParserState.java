/*
 * Holds a parser's element buffer with an item count and a position, both starting at zero.
 */
package unnamed;

public class ParserState extends ComparableObject {
    public final ElementList Buffer = new ElementList();
    public int Count = 0;
    public int Position = 0;
}
