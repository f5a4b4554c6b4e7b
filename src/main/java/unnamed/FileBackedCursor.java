/*
 * Adds nothing to TemplateRecord; the constructor only forwards the listener.
 */
package unnamed;

public final class FileBackedCursor extends TemplateRecord
{
  public FileBackedCursor(Listener listener) {
    super(listener);
  }
}
