/*
 * Carries a tab to select in the split view plus a source label; the one-argument constructor
 * fills the label with a fixed user-action string.
 */
package quabevio.melvovio.fragments.split.events;

import quabevio.melvovio.common.navigation.interfaces.ITabEnum;

public class SelectSplitTabEvent {
    private final ITabEnum tab;
    private final String source;

    public SelectSplitTabEvent(ITabEnum tab) {
        this.tab = tab;
        source = "other_user_action";
    }

    public SelectSplitTabEvent(ITabEnum tab, String source) {
        this.tab = tab;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public ITabEnum getTab() {
        return tab;
    }
}
