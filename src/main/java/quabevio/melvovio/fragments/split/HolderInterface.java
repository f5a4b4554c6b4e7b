/*
 * Contract for split holders: set up from a ready event, expose the child stack, report whether
 * content is active, and tear down.
 */
package quabevio.melvovio.fragments.split;

import quabevio.melvovio.fragments.split.util.HolderStackManager;

public interface HolderInterface {

    void setup(SplitFragment.HolderReadyEvent e);

    HolderStackManager getStackManager();

    boolean isActive();

    void tearDown();
}
