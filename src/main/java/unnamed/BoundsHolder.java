/*
 * Plain mutable holder for four int edges, all starting at zero.
 */
package unnamed;

public class BoundsHolder extends BaseRecord {
    public int top;
    public int right;
    public int bottom;
    public int left;
}
