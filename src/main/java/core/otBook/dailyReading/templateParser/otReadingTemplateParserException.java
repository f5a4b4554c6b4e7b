/*
 * Signals a failure while parsing a reading template, with an optional message given as a String
 * or an OtString.
 */
package core.otBook.dailyReading.templateParser;

import core.otFoundation.exception.otException;

import unnamed.OtString;

public class otReadingTemplateParserException extends otException
{
    public otReadingTemplateParserException() {}
    public otReadingTemplateParserException(String sMessage)
    {
        super(sMessage);
    }
    public otReadingTemplateParserException(OtString sMessage)
    {
        super(sMessage);
    }
}
