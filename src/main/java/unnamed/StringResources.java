/*
 * Fetches a localizer from the IoC graph once at class load and queries string resources through
 * it.
 */
package unnamed;

import core.otFoundation.application.android.IoC;
import core.otReader.localization.ILocalizer;

public class StringResources
{

    public static final ILocalizer localizer = IoC.Graph().getLocalizer();

    public static void localize(String s)
    {
        localizer.getStringResource(s);
    }
}
