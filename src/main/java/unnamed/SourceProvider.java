package unnamed;

/**
 * Listener that can report a SourceInfo.
 */
public interface SourceProvider extends Listener {
  public SourceInfo getSource();
}
