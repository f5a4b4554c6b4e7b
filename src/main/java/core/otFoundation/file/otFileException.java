package core.otFoundation.file;

import core.otFoundation.exception.otException;

/**
 * Thrown when a file operation fails
 */
public class otFileException extends otException {
	/* no additional functionality */
}
