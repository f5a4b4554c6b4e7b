package core.otFoundation.exception;

import unnamed.OtString;

/**
 * The custom application exception class that is exposed to the outside world.
 */
public class otException extends RuntimeException {

    /**
    * The exception's error message
    */
    protected String mErrorMessage;
    
    /**
     * Instantiates a new instance of the OTException class.
     */
    public otException() {
        // The message defaults to an empty string, not null.
        this(""); 
    }

    /**
     * Instantiates a new instance of the OTException class.
     * @param msg The exception's message
     */
    public otException(String msg) {     
        this.mErrorMessage = msg; 
    }

    public otException(OtString message) {
        // A null OtString gives a null message rather than an exception.
        this(message==null?null:message.value);
    }

    /**
     * Returns the message associated with this exception.
     * @return The exception message.
     */
    public String GetErrorMessage() { 
        // This returns the stored field; the RuntimeException message is not set by these
        // constructors.
        return this.mErrorMessage; 
    }
}
