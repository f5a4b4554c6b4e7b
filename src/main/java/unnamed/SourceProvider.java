package unnamed;

/**
 * Listener that can report the DocumentReader it reads from.
 */
public interface SourceProvider extends Listener {
  public DocumentReader getSource();
}
