/*
 * An otException subtype with only a no-argument constructor and no fields of its own.
 */
package core.otFoundation.util;

import core.otFoundation.exception.otException;

public class otArrayIndexOutOfBoundsException extends otException
{
    public otArrayIndexOutOfBoundsException() {

    }
}
