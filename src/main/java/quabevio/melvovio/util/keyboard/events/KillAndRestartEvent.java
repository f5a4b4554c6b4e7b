/*
 * Holds a Bundle of extras set at construction and returned by getExtras.
 */
package quabevio.melvovio.util.keyboard.events;

import android.os.Bundle;

public class KillAndRestartEvent {
    private final Bundle extras;

    public KillAndRestartEvent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
