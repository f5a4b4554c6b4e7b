/*
 * Supplies highlight colors: the current color for an id comes from SettingsManager, and a fixed
 * fallback per id comes from a per-instance ColorPalette. It also answers which theme is active.
 * IsUsingDefaultColorTheme throws in this class, and the other two theme queries are built on it.
 * A platform subclass therefore has to override it before any theme query can return.
 */
package core.otReader.readerSettings;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otException;

import unnamed.ColorPalette;
import unnamed.ComparableObject;
import unnamed.HighlightColor;
import unnamed.SettingsManager;

public class otColorThemer
    extends ComparableObject
{
   /**
    * The palette whose fields GetDefaultColorForId returns directly; each themer instance has its
    * own palette.
    */
   private ColorPalette mColors = new ColorPalette();

   /**
    * Takes the themer from the IoC object graph rather than constructing one, so callers get
    * whatever implementation the graph supplies.
    */
   public static otColorThemer CreateColorThemer()
   {
      return IoC.Graph().ColorThemer();
   }

   /**
    * Delegates to the SettingsManager singleton, passing null as the first argument and the id
    * unchanged.
    */
   public HighlightColor GetColorForId(int id)
   {
      return SettingsManager.getInstance().resolveColor(null, id);
   }

   // Fallback colors keyed by color id; null for ids without a default.
   public HighlightColor GetDefaultColorForId(int id)
   {
      // Only ids 401–423 and 442–453 have defaults, and ids 424–441 fall through to null like any
      // other id. Several ids share one palette entry; for example, 402, 406 and 410 all return
      // mColors.white.
      switch (id)
      {
         case 401:
            return mColors.darkGray;
         case 402:
            return mColors.white;
         case 403:
            return mColors.blue;
         case 404:
            return mColors.darkGreen;
         case 405:
            // Unlike the palette cases, this builds a new HighlightColor on every call, so callers
            // never share the instance.
            return new HighlightColor( 233, 227, 214, 250);
         case 406:
            return mColors.white;
         case 407:
            return mColors.umber;
         case 408:
            return mColors.dimGray;
         case 409:
            return mColors.darkRed;
         case 410:
            return mColors.white;
         case 411:
            return mColors.darkGray;
         case 412:
            return mColors.darkRed;
         case 413:
            return mColors.dimGray;
         case 414:
            return mColors.blue;
         case 415:
            return mColors.darkGreen;
         case 416:
            return mColors.darkRed;
         case 417:
            return mColors.dimGray;
         case 418:
            return mColors.blue;
         case 419:
            return mColors.darkGreen;
         case 420:
            return mColors.brightBlue;
         case 421:
            return mColors.blue;
         case 422:
            return mColors.blue;
         case 423:
            return mColors.blue;
         case 442:
            return mColors.umber;
         case 443:
            return mColors.cream;
         case 444:
            return mColors.sienna;
         case 445:
            return mColors.olive;
         case 446:
            return mColors.dimGray;
         case 447:
            return mColors.firebrick;
         case 448:
            return mColors.blue;
         case 449:
            return mColors.darkGray;
         case 450:
            return mColors.lightGray;
         case 451:
            return mColors.darkGray;
         case 452:
            return mColors.lightGray;
         case 453:
            return new HighlightColor( 230, 201, 139, 170);
      }
      // Reached for every id without a case; callers must handle null.
      return null;
   }

   public boolean IsUsingDarkColorTheme()
   {
      // The negation of IsUsingDefaultColorTheme, so in this base class it throws too.
      return !IsUsingDefaultColorTheme();
   }

   public boolean IsUsingDefaultColorTheme()
   {
      // Always throws in this class; a platform subclass must override it for this method,
      // IsUsingDarkColorTheme and ShouldForceThemeColors to return a value.
      throw new otException("This method should only be called on the derived platform implementation.");
   }

   public boolean ShouldForceThemeColors()
   {
      // Same expression as IsUsingDarkColorTheme, so theme colors are forced exactly when the dark
      // theme is in use.
      return !IsUsingDefaultColorTheme();
   }
}
