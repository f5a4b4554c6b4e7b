/*
 * Callback contract for reporting that the item at a given list position changed.
 */
package quabevio.melvovio.audio;

public interface AudioItemChange {
    void itemChanged(int position);
}
