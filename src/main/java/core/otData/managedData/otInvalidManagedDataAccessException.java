package core.otData.managedData;

import core.otFoundation.exception.otException;

/**
 * Exception thrown on invalid access to managed data.
 */
public class otInvalidManagedDataAccessException extends otException {}
