/*
 * Represents one node of a character trie, holding a character, a terminal flag, a count and a
 * list of children. findChild uses a binary search, so it relies on the children being sorted
 * ascending by stored character. findChild matches through compareChar, which lowers ASCII
 * capitals in the query character only. CompareToObject compares two nodes by their stored
 * characters without folding case.
 */
package unnamed;

public final class CharTrieNode extends ComparableObject
{
    @Override
    public final long CompareToObject(SearchableItem two)
    {
        return CompareToObject(two, null);
    }

    @Override
    public final long CompareToObject(SearchableItem two, String property)
    {
        char testChar = asType(two, CharTrieNode.class).character;
        if (character > testChar) return +1;
        if (character < testChar) return -1;
        return 0;
    }

    public CharTrieNode(char character, boolean terminal, int count)
    {
        this.character = character;
        this.terminal = terminal;
        this.count = count;
        // Each node starts with its own empty child list.
        this.children = new ElementList();
    }

    /**
     * Compares the folded query character with the stored character of testChar2, which must be a
     * CharTrieNode or the cast throws. Example: 'Q' becomes 'q', so it returns 0 against a node
     * holding 'q' and +1 against one holding 'Q'.
     */
    public static int compareChar(char testChar1, ComparableObject testChar2)
    {
        int c = testChar1;
        // fold ASCII upper case letters to lower case
        if (c >= 65 && c <= 90)
            c += 32;
        if (c > ((CharTrieNode) testChar2).character) return +1;
        if (c < ((CharTrieNode) testChar2).character) return -1;
        return 0;
    }

    /**
     * Returns the child matching ch after folding, or null for an empty list or no match. The
     * first and last children are checked first, so a ch outside their range returns null at once.
     */
    public final CharTrieNode findChild(char ch)
    {
        ObjectList _children = children;
        if (_children.items.size() == 0)
            return null;
        int bottom, top;
        int r = compareChar(ch, _children.getItem(0));
        if (r == -1)
            return null;
        else if (r == 0)
        {
            return (CharTrieNode) _children.getItem(0);
        }
        r = compareChar(ch, _children.getItem(_children.items.size() - 1));
        if (r == +1)
            return null;
        else if (r == 0)
        {
            return (CharTrieNode) _children.getItem(_children.items.size() - 1);
        }

        // binary search over the sorted children
        top = _children.items.size() - 1;
        bottom = 0;
        // Both ends are known not to match, so the loop narrows the open interval between bottom
        // and top. Example: with children 'a', 'c', 'e' and ch 'C', current is 1 and matches.
        while (top - bottom > 1)
        {
            int current = (top + bottom) >> 1;
            r = compareChar(ch, _children.getItem(current));
            if (r == 0)
                return (CharTrieNode) _children.getItem(current);
            else if (r > 0)
                bottom = current;
            else
                top = current;
        }
        return null;
    }

    public final char character;
    public boolean terminal;
    public int count;
    public final ElementList children;

    @Override
    public final boolean CanCompare(SearchableItem o, String property)
    {
        return o instanceof CharTrieNode && property == null;
    }
}
