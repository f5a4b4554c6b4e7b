/*
 * Event that carries a fragment, an int type and a view, all set once in the constructor and read
 * back through getters.
 */
package quabevio.melvovio.UXControl.events;

import android.view.View;

import androidx.fragment.app.Fragment;

public class ToolBarEvent
{
    private final Fragment fragment;
    private final int type;
    private final View view;

    public ToolBarEvent(Fragment fragment, int type, View view)
    {
        this.fragment = fragment;
        this.type = type;
        this.view = view;
    }

    public Fragment getFragment()
    {
        return fragment;
    }

    public int getType()
    {
        return this.type;
    }

    public int getAction()
    {
        // Returns the same constant whatever the event was built with; getUid likewise always
        // returns 0.
        return 16842797;
    }

    public long getUid()
    {
        return 0;
    }

    public View getView()
    {
        return this.view;
    }
}
