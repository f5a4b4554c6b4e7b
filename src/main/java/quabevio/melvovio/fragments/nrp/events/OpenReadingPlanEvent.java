/*
 * Carries a Bundle of arguments in a public field.
 */
package quabevio.melvovio.fragments.nrp.events;

import android.os.Bundle;

public class OpenReadingPlanEvent {

    public Bundle args;
    public OpenReadingPlanEvent(Bundle bundle)
    {
        args = bundle;
    }
}
