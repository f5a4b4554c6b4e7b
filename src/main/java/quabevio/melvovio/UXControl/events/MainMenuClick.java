/*
 * Pairs a clicked view with an item id, both in public mutable fields.
 */
package quabevio.melvovio.UXControl.events;

import android.view.View;

public class MainMenuClick {

    public MainMenuClick(View view, int itemId) {
        this.view = view;
        this.itemId = itemId;
    }
    public View   view;
    public int    itemId;
}
