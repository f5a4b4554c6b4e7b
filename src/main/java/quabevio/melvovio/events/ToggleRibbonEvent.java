/*
 * Carries a text engine id; getWindowId returns that same engine id unchanged.
 */
package quabevio.melvovio.events;

public class ToggleRibbonEvent {

    private final int textEngineId;

    public ToggleRibbonEvent(final int engine_id) {
        textEngineId = engine_id;
    }

    public int getWindowId() {
        return textEngineId;
    }
}
