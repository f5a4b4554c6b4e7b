/*
 * Pairs a localized string with an enabled flag, true by default, and a modified flag.
 */
package unnamed;

import core.otFoundation.localization.otLocalizedString;

public class LocalizedLabel extends ComparableObject {
    public boolean enabled = true;
    public boolean isModified;
    public otLocalizedString label;
}
