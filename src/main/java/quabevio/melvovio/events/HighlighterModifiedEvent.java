/*
 * Carries no data; it only signals that a highlighter changed.
 */
package quabevio.melvovio.events;

public class HighlighterModifiedEvent
{

    public HighlighterModifiedEvent() {
    }
}
