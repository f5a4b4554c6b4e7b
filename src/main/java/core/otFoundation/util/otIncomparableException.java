/*
 * An exception that describes a failed comparison between two types, optionally naming the
 * attribute and the comparable class involved. GetErrorMessage builds the message on its first
 * call and caches it in the inherited mErrorMessage, so the fields should be set before that call.
 */
package core.otFoundation.util;

import core.otFoundation.exception.otException;

import unnamed.MutableText;

public class otIncomparableException extends otException
{
    public final String firstTypeName;
    public final String secondTypeName;
    public final String attributeName;
    public final String comparableClassName;
    /**
     * The third argument fills comparableClassName and the fourth fills attributeName, which is
     * the reverse of the field declaration order.
     */
    public otIncomparableException(
            String badFirstTypeName,
            String badSecondTypeName,
            String comparedClassName,
            String inAttribute)
    {
        firstTypeName = badFirstTypeName;
        secondTypeName = badSecondTypeName;
        comparableClassName = comparedClassName;
        attributeName = inAttribute;
    }

    @Override
    public final String GetErrorMessage()
    {
        if (mErrorMessage == null) {
            MutableText result = new MutableText(256);
            // If either type name is null, a fixed message is used and the attribute and class
            // names are ignored.
            if (firstTypeName == null || secondTypeName == null) {
                result.appendString("Tried to compare NULL object(s)!");
            }
            else {
                // Each optional segment begins by closing the previous quote, and the final '"'
                // closes the last one. For Book, Note, attribute title and no class, the message
                // is: Tried to compare an object of type "Book" to an object of type "Note" on
                // attribute "title".
                result.appendString("Tried to compare an object of type \"");
                result.appendString(firstTypeName);
                result.appendString("\" to an object of type \"");
                result.appendString(secondTypeName);

                if (attributeName != null) {
                    result.appendString("\" on attribute \"");
                    result.appendString(attributeName);
                }

                if (comparableClassName != null) {
                    result.appendString("\" against comparable class \"");
                    result.appendString(comparableClassName);
                }
                result.appendChar('"');
            }
            mErrorMessage = result.buffer.toString();
        }
        return mErrorMessage;
    }
}
