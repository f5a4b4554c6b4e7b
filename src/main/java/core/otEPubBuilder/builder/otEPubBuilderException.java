/*
 * Signals ePub builder failures, with an optional message given as a String or OtString;
 * BuilderDefinitionFetcher throws it when the store returns no product.
 */
package core.otEPubBuilder.builder;

import core.otFoundation.exception.otException;

import unnamed.OtString;

/**
 * Exception thrown by the ePub builder.
 */
public class otEPubBuilderException extends otException
{
	public otEPubBuilderException() {
		super();
	}

	public otEPubBuilderException(String message) {
		super(message);
	}

	public otEPubBuilderException(OtString message) {
		super(message);
	}
}
