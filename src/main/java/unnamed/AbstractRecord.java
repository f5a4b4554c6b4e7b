package unnamed;

/**
 * Abstract base class that is built with no source.
 */
public abstract class AbstractRecord extends SourceBackedSettings {
	/**
	 * Create an instance of this class.
	 */
	protected AbstractRecord() {
		 // The source is always null for every subclass.
		 super(null);
	}
}
