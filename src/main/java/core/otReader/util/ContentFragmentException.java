/*
 * Exception for a content fragment failure that records the PID and a fixed error code of 1, both
 * written into the message.
 */
package core.otReader.util;

import core.otFoundation.exception.otException;

public class ContentFragmentException extends otException
{
   public final long pid;
   public final int errorCode;

   public ContentFragmentException(long pid)
   {
      this.pid = pid;
      errorCode = 1;
      // Sets the inherited message field directly, e.g. PID 42 gives "Content fragment error 1,
      // PID 42".
      mErrorMessage = String.format("Content fragment error %d, PID %d",
                                    errorCode, pid);
   }
}
