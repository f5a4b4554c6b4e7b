package quabevio.melvovio.UXControl.events;

public class ToolbarResizeEvent {
    public int width; // width for toolbar.
    /**
     * Width in pixels, not a ratio.
     */
    public ToolbarResizeEvent(int _width) {
        width = _width; // absolute width
    }
}
