package core.otFoundation.exception;

/**
 * Thrown when the core expects an app specific implementation that is not present.
 *
 */
public class otImplementationMissingException extends otException {
}
