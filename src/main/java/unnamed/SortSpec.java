/*
 * Describes a sort with a primary and a secondary key, each mapped to a column, plus order flags.
 * getSortColumnFor maps a key's text to its column, and the two index getters name a
 * "<column>_sort_index" column only when that level is enabled, returning null otherwise.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class SortSpec extends ComparableObject {
    public String name = null;
    public String primaryKey = null;
    public String primarySortColumn = null;
    public String secondaryKey = null;
    public String secondarySortColumn = null;
    public boolean secondaryEnabled = false;
    public boolean primaryEnabled = false;
    public boolean descending = false;
    public boolean ignoreCase = false;
    public boolean nullsFirst = false;

    public final String getPrimarySortIndexColumn() {
        if (this.primaryEnabled) {
            // A primarySortColumn of "title" gives "title_sort_index", and a null column is
            // formatted as "null_sort_index".
            return String.format("%1$s_sort_index", this.primarySortColumn);
        }
        return null;
    }

    public final String getSortColumnFor(OtString key) {
        if (key == null) {
            return null;
        }
        String keyText = key.value;
        // Null text returns null before any comparison, so a null primaryKey or secondaryKey never
        // matches.
        if (keyText == null) {
            return null;
        }
        String key2 = this.primaryKey;
        // The reference check is a fast path before StringUtils.equals. When both keys hold the
        // same text, the primary column wins.
        if (keyText == key2 || StringUtils.equals(keyText, key2)) {
            return this.primarySortColumn;
        }
        String key3 = this.secondaryKey;
        if (keyText == key3 || StringUtils.equals(keyText, key3)) {
            return this.secondarySortColumn;
        }
        return null;
    }

    public final String getSecondarySortIndexColumn() {
        if (this.secondaryEnabled) {
            return String.format("%1$s_sort_index", this.secondarySortColumn);
        }
        return null;
    }
}
