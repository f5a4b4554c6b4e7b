/*
 * Orders LibraryProduct items by a mode fixed at construction, and breaks ties by title whenever
 * the mode comparison gives 0. Mode 3 sorts by last_opened descending, mode 2 by component name,
 * and mode 1 by first author name. Any other mode sorts by title only.
 */
package unnamed;

public final class SortComparator extends ComparableObject implements ObjectComparator
{
    public final int sortMode;
    
    public SortComparator(final int sortMode) {
        this.sortMode = sortMode;
    }
    
    @Override
    public final int compareValues(final Object o, final Object o2) {
        final LibraryProduct libraryProduct = (LibraryProduct)o;
        final LibraryProduct libraryProduct2 = (LibraryProduct)o2;
        int n2 = 1;
        switch (this.sortMode) {
            default: {
                n2 = 0;
                break;
            }
            case 3: {
                // most recently opened first
                final long int64AtColumnNamed = libraryProduct.getInt64AtColumnNamed("last_opened");
                // The timestamps are compared as longs, so large gaps keep their sign.
                n2 = Long.compare(libraryProduct2.getInt64AtColumnNamed("last_opened"), int64AtColumnNamed);
                break;
            }
            case 2: {
                n2 = (int)libraryProduct.getComponentName().CompareToObject(libraryProduct2.getComponentName(), null);
                break;
            }
            case 1: {
                final ObjectList list = libraryProduct.getAuthorNames();
                final ObjectList list2 = libraryProduct2.getAuthorNames();
                // an item without sort keys goes before one that has them
                if (list.items.size() == 0 && list2.items.size() > 0) {
                    n2 = -1;
                }
                else if (list2.items.size() != 0 || list.items.size() <= 0) {
                    if (list.items.size() != 0 || list2.items.size() != 0) {
                        // When both lists are non-empty, only the first author of each is
                        // compared.
                        n2 = (int)((OtString)list.getItem(0L)).CompareToObject(list2.getItem(0L), null);
                    }
                    else {
                        n2 = 0;
                    }
                }
                break;
            }
        }
        if (n2 == 0) {
            // Titles are wrapped in OtString and compared the same way as names.
            return (int)new OtString(libraryProduct.GetTitle()).CompareToObject(new OtString(libraryProduct2.GetTitle()), null);
        }
        return n2;
    }
}
