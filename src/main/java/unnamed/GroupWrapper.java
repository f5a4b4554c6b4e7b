package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A titled section of items of one type, as the grouped list adapters show them: a header with
 * the title, then the items in the order they were appended.
 */
public class GroupWrapper<T> implements Iterable<T> {
    private final Class<T> clazz;
    private final String title;
    private final ArrayList<T> items = new ArrayList<>();

    public GroupWrapper(Class<T> clazz, String title) {
        this.clazz = clazz;
        this.title = title;
    }

    public final String GetTitle() {
        return title;
    }

    public final int Length() {
        return items.size();
    }

    public final T GetAt(int index) {
        return items.get(index);
    }

    /** Items of another type than the group's are refused, as the class given names the type. */
    public final void Append(T item) {
        items.add(clazz.cast(item));
    }

    public final T RemoveAt(int index) {
        return items.remove(index);
    }

    @Override
    public final Iterator<T> iterator() {
        return items.iterator();
    }
}
