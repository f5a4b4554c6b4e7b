/*
 * Holds one table-of-contents entry's labels, link, position, visibility and child section.
 */
package unnamed;

import core.otFoundation.localization.otLocalizedString;

import org.apache.commons.lang3.StringUtils;

public final class TocEntry extends ComparableObject {
    public ContentSection children;
    public otLocalizedString description;
    public otLocalizedString displayName;
    public String href;
    public boolean isHidden;
    public String label;
    public long position;
    public otLocalizedString shortName;

    @Override // unnamed.ComparableObject
    public final boolean IsEqual(ComparableObject comparableObject) {
        TocEntry tocEntry = ComparableObject.asType(comparableObject, TocEntry.class);
        if (tocEntry == null) {
            return false;
        }
        String label = this.label;
        String otherLabel = tocEntry.label;
        return label == otherLabel || StringUtils.equals(label, otherLabel);
    }
}
