/*
 * Exception for an invalid manifest, passing only its message to otException.
 */
package core.otReader.trust;

import core.otFoundation.exception.otException;

public class InvalidManifestException extends otException
{
   public InvalidManifestException(String errorMessage)
   {
      super(errorMessage);
   }
}
