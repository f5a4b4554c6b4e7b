/*
 * Signals an ePub parsing failure, with or without a message.
 */
package core.otBook.ePub;

import core.otFoundation.exception.otException;

public class otEPubParsingException extends otException {

	public otEPubParsingException() {}
	
	public otEPubParsingException(String sMessage)
	{
		super(sMessage);		
	};
}
