package core.otFoundation.exception;

/**
 * Thrown when an argument is expected to have an instance but is null
 */
public class otArgumentNullException extends otArgumentException {

    /**
     * @param argument the argument that was null
     */
    public otArgumentNullException(String argument) {
        super(argument,"is null");
    }

}
