package core.otFoundation.exception;

/**
 * Thrown when an arguemnt fails a basic assumption
 */
public class otArgumentException extends otException {

	public otArgumentException(String argName, String detailMessage) {
		// The message reads as "Argument 'name' detail", e.g. "Argument 'path' is null".
		super(String.format("Argument '%1$s' %2$s",argName,detailMessage));
	}
	
	
	
}
