package core.otData.managedData;

import core.otFoundation.exception.otException;

/**
 * Exception thrown for a bad data model.
 */
public class otBadDataModelException extends otException {
    /**
     * Thrown when a data model is invalid; may carry no message.
     */
    public otBadDataModelException() {}

    public otBadDataModelException(String message) {
        super(message);
    }
}
