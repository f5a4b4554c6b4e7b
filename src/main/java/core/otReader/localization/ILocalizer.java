/*
 * Looks up a localized string for a resource key.
 */
package core.otReader.localization;

public interface ILocalizer {
      String getStringResource(String key);
   }
