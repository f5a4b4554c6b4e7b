/*
 * Listener that can also be told to stop a parse in progress.
 */
package unnamed;

public interface CancelableParser
    extends Listener {

  void CancelParsing();
}
