/*
 * Wraps one shared FragmentTransaction behind a process-wide singleton so callers can build
 * fragment changes without holding the manager themselves. Calls must run in order:
 * getSupportFragmentManager caches the main activity's manager, BeginTransaction opens a
 * transaction from it, the add, replace, remove, show, hide and setter methods forward to that
 * transaction, and commit or commitAllowingStateLoss submits it. Every forwarding method reads the
 * same field, so a second BeginTransaction replaces the one in progress, and reset drops both
 * cached objects until getSupportFragmentManager runs again.
 */
package quabevio.melvovio.views.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.util.ActivityManager;

public class ContentManager
{
    // members
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;

    /**
     * Created lazily by Instance; the private constructor and clone keep it the only instance.
     */
    private static ContentManager singletonObject;

    private ContentManager()
    {
    }

    /**
     * Synchronized so two threads calling it for the first time at once cannot each create an
     * instance.
     */
    public synchronized static ContentManager Instance()
    {
        if(singletonObject == null)
        {
            singletonObject = new ContentManager();
        }

        return singletonObject;
    }

    public FragmentTransaction BeginTransaction()
    {
        // Cleared first so that, without a cached manager, the caller gets null rather than a
        // transaction left over from an earlier begin.
        fragmentTransaction = null;

        if(fragmentManager != null)
        {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        return fragmentTransaction;
    }

    /**
     * Forwards to the current transaction; before BeginTransaction returns non-null the field is
     * null and this throws NullPointerException, as do the other forwarding methods.
     */
    public FragmentTransaction add(int containerViewId, Fragment fragment)
    {
        return fragmentTransaction.add(containerViewId, fragment);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag)
    {
        return fragmentTransaction.add(containerViewId, fragment, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag)
    {
        return fragmentTransaction.add(fragment, tag);
    }
    public FragmentTransaction addToBackStack(String name)
    {
        return fragmentTransaction.addToBackStack(name);
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Always throws, so a copy of the singleton cannot be made through clone.
        throw new CloneNotSupportedException();
    }

    public int commit()
    {
        return fragmentTransaction.commit();
    }

    public int commitAllowingStateLoss()
    {
        return fragmentTransaction.commitAllowingStateLoss();
    }

    public FragmentTransaction disallowAddToBackStack()
    {
        return fragmentTransaction.disallowAddToBackStack();
    }

    public FragmentManager getSupportFragmentManager()
    {
        // Refreshes the cache on every call; BeginTransaction depends on this having been called
        // at least once since the last reset.
        fragmentManager = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSupportFragmentManager();

        return fragmentManager;
    }

    public FragmentTransaction hide(Fragment fragment)
    {
        return fragmentTransaction.hide(fragment);
    }

    public boolean isAddToBackStackAllowed()
    {
        return fragmentTransaction.isAddToBackStackAllowed();
    }

    public boolean isEmpty()
    {
        return fragmentTransaction.isEmpty();
    }

    public FragmentTransaction remove(Fragment fragment)
    {
        return fragmentTransaction.remove(fragment);
    }

    public void reset()
    {
        // After this, BeginTransaction returns null until getSupportFragmentManager is called
        // again.
        fragmentManager = null;
        fragmentTransaction = null;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment)
    {
        return fragmentTransaction.replace(containerViewId, fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag)
    {
        return fragmentTransaction.replace(containerViewId, fragment, tag);
    }

    public void replace(int containerViewId, Class fragmentClass, Bundle args)
    {
        Fragment fragment = null;

        try
        {
            // Needs a public no-argument constructor; any failure, including a class that is not a
            // Fragment, leaves fragment null.
            fragment = (Fragment) fragmentClass.newInstance();

        }
        catch (Throwable e)
        {
            fragment = null;
        }

        // On failure nothing is queued and, since this overload returns void, the caller gets no
        // sign of it.
        if(fragment != null)
        {
            fragment.setArguments(args);
            fragmentTransaction.replace(containerViewId, fragment);
        }
    }

    public FragmentTransaction setBreadCrumbShortTitle(CharSequence shortTitle)
    {
        return fragmentTransaction.setBreadCrumbShortTitle(shortTitle);
    }

    public FragmentTransaction setBreadCrumbShortTitle(int shortTitleRes)
    {
        return fragmentTransaction.setBreadCrumbShortTitle(shortTitleRes);
    }

    public FragmentTransaction setBreadCrumbTitle(CharSequence title)
    {
        return fragmentTransaction.setBreadCrumbTitle(title);
    }

    public FragmentTransaction setBreadCrumbTitle(int titleRes)
    {
        return fragmentTransaction.setBreadCrumbTitle(titleRes);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit)
    {
        return fragmentTransaction.setCustomAnimations(enter, exit);
    }

    public FragmentTransaction setTransition(int transition)
    {
        return fragmentTransaction.setTransition(transition);
    }

    public FragmentTransaction setTransitionStyle(int styleRes)
    {
        return fragmentTransaction.setTransitionStyle(styleRes);
    }

    public FragmentTransaction show(Fragment fragment)
    {
        return fragmentTransaction.show(fragment);
    }
}
