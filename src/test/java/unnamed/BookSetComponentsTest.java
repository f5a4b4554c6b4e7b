/*
 * Checks BookSetManager.computeComponentDiff, which compares two EntryIndex snapshots of a set's
 * volumes and returns ItemLink changes. Removals come first, with a null owner and the removed id;
 * entries added or changed follow, with the new entry as owner. The index helper fills an
 * EntryIndex built with 1L, and diff casts the result's untyped items list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import org.junit.Test;

/** The change list that brings a book set's stored volumes in line with the set's current ones. */
public class BookSetComponentsTest {

    private static EntryIndex index(ComponentEntry... entries) {
        EntryIndex index = new EntryIndex(1L);
        for (ComponentEntry entry : entries) {
            index.add(entry);
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    private static List<ItemLink> diff(EntryIndex before, EntryIndex after) {
        return (List<ItemLink>) BookSetManager.computeComponentDiff(before, after).items;
    }

    @Test
    public void removalsComeFirstThenAdditionsAndChangedTimestamps() {
        ComponentEntry updated = new ComponentEntry(11L, 0, 200L, "Vol 1", false);
        ComponentEntry added = new ComponentEntry(13L, 2, 100L, "Vol 3", false);
        List<ItemLink> changes = diff(
                index(new ComponentEntry(11L, 0, 100L, "Vol 1", false), new ComponentEntry(12L, 1, 100L, "Vol 2", false)),
                index(updated, added));

        // Product 12 is gone, 11 changes its third argument from 100 to 200, and 13 is new, giving
        // three changes. The first removes 12, the second updates 11 under its new entry, and the
        // third adds 13, whose change carries id 0.
        assertEquals(3, changes.size());
        assertNull(changes.get(0).owner);
        assertEquals(12L, changes.get(0).id);
        assertSame(updated, changes.get(1).owner);
        assertEquals(11L, changes.get(1).id);
        assertSame(added, changes.get(2).owner);
        assertEquals(0L, changes.get(2).id);
    }

    @Test
    public void aProductTakingAnotherProductsSlotDisplacesIt() {
        ComponentEntry moved = new ComponentEntry(12L, 0, 100L, "Vol 2", false);
        List<ItemLink> changes = diff(
                index(new ComponentEntry(11L, 0, 100L, "Vol 1", false), new ComponentEntry(12L, 1, 100L, "Vol 2", false)),
                index(moved, new ComponentEntry(11L, 1, 100L, "Vol 1", false)));

        // Products 11 and 12 swap their second arguments 0 and 1. The diff removes 11 first, then
        // lists 12 under its moved entry.
        assertNull(changes.get(0).owner);
        assertEquals(11L, changes.get(0).id);
        assertSame(moved, changes.get(1).owner);
        assertEquals(12L, changes.get(1).id);
    }

    @Test
    public void renamedVolumeIsANameChangeAndEqualSetsNeedNothing() {
        List<ItemLink> changes = diff(index(new ComponentEntry(11L, 0, 100L, "Vol 1", false)),
                index(new ComponentEntry(11L, 0, 100L, "Volume One", false)));
        // Only the title differs, so there is a single change with no owner that carries the new
        // title; its timestamp field holds 11, the product id.
        assertEquals(1, changes.size());
        assertNull(changes.get(0).owner);
        assertEquals("Volume One", changes.get(0).title);
        assertEquals(11L, changes.get(0).timestamp);

        // Identical entries, here both with the last argument true, give an empty list.
        assertEquals(0, diff(index(new ComponentEntry(11L, 0, 100L, "Vol 1", true)),
                index(new ComponentEntry(11L, 0, 100L, "Vol 1", true))).size());
    }
}
