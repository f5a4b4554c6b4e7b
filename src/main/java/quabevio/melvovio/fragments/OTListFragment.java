/*
 * Base list fragment that reads its window id, title, toolbar id and target container from the
 * arguments bundle. It stays registered on two event buses for its lifetime and posts its toolbar
 * on the UI bus each time it resumes or is shown. The kind of host is inferred from the activity
 * class, and that drives both getType and the themed background applied on resume. Subclasses
 * supply the toolbar views and root view that onResume and applyReadingMode act on.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.ListFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import org.greenrobot.eventbus.Subscribe;

import unnamed.StackLogger;

@SuppressWarnings("FieldCanBeLocal")
public abstract class OTListFragment extends ListFragment implements OTFragmentInterface
{
    /**
     * -1 means not read yet; onCreate replaces it from the arguments, or leaves it at -1 if
     * reading the bundle throws.
     */
    protected int mTextEngineId = -1;
    protected View mToolbarView;
    protected View mToolbarOptions;
    protected View mToolbarBack;

    /**
     * Set by the host through setContainer and cleared in onDestroy, so getContainer returns null
     * before binding and after destruction.
     */
    private OTFragmentContainerInterface mContainer = null;
    protected boolean mVisible = true;

    protected otFragmentViewWrapper wrapper = null;

    protected View mRootView;

    private OTFragment parent;

    protected boolean isRelatedContent = false;

    protected String mTitle = null;

    protected int mTarget;

    public OTListFragment()
    {
        super();
    }

    public void configurationChanged(Configuration c)
    {
    }

    protected int mToolbarID;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paired with the unregister calls in onDestroy; the @Subscribe handler below only
        // receives events while these registrations last.
        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);

        Bundle args = getArguments();

        // A null bundle makes the first getInt throw; the catch swallows it, so every field keeps
        // its default, and fields after any failing read are skipped too.
        try
        {
            mTextEngineId = args.getInt("WindowID");
            isRelatedContent = args.getBoolean("rc");
            mTitle = args.getString("Title");
            mToolbarID = args.getInt("ToolbarID", 0);
            mTarget = args.getInt(FragmentTargetContainers.TargetKey);
        }
        catch (Throwable t)
        {
        }

        // A bundle without WindowID gives 0 from getInt, e.g. args holding only Title give 0,
        // which becomes 2 here; a -1 left by the catch is not changed.
        if ( mTextEngineId == 0 )
        {
            mTextEngineId = 2; // fall back to the default window id
        }

        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mContainer = null;
        wrapper = null;

        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);

        // The same event type as in onCreate is posted again, so UI-bus listeners hear about both
        // creation and teardown.
        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
    }

    @Subscribe
    public void onEvent(ReadingModeEvent e)
    {
        StackLogger.getInstance().printCallerWithMessage(e.toString());
    }

    public void onShow()
    {
        mVisible = true;

        // Re-posting the toolbar lets UI-bus listeners take up this fragment's toolbar when it
        // comes back into view; mToolbarView may be null.
        ToolBarEvent toolBarEvent = new ToolBarEvent(this, getType(), mToolbarView);
        UXEventBus.getDefault().post(toolBarEvent);
    }

    public void onHide()
    {
        mVisible = false;
    }

    public boolean getStackVisibility()
    {
        return mVisible;
    }

    // 3: popup, 4: activity, 2: plain fragment
    public int getType()
    {
        // Popup is tested before activity; a dialog host falls through to 2 because inDialog is
        // not consulted here.
        if ( inPopup() )
        {
            return 3;
        }
        else if (inActivity())
        {
            return 4;
        }
        else
        {
            return 2;
        }
    }

    public boolean inPopup()
    {
        return getActivity() instanceof OTFragmentPopup;
    }

    public boolean inActivity()
    {
        return getActivity() instanceof OTFragmentActivity;
    }

    public boolean inDialog()
    {
        return (   getActivity() instanceof OTFragmentDialog
                   ||  getActivity() instanceof DialogActivity);
    }

    /** Consumes a tap on the toolbar without any action. */
    public static void onResumeClick(View view) {
    }

    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the background follows the theme that is current each time the
        // fragment returns.
        applyReadingMode();

        if ( mToolbarView != null )
        {
            // An empty listener makes the toolbar clickable, so taps on it are consumed instead of
            // reaching views beneath it.
            mToolbarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Intentionally blank.
                }
            });

            // Only for window id 2: with a single element in the container there is nothing to go
            // back to. Nothing here makes the button visible again.
            if ( mTextEngineId == 2 && mToolbarBack != null )
            {
                // hide the back button when this is the only element in the container
                if ( getContainer() != null && getContainer().numberElements() == 1)
                {
                    mToolbarBack.setVisibility(View.GONE);
                }
            }
        }

        // Posted on every resume, whether or not a toolbar view exists.
        ToolBarEvent toolBarEvent = new ToolBarEvent(this, getType(), mToolbarView);
        UXEventBus.getDefault().post(toolBarEvent);
    }

    public Rect getMeasuredSize()
    {
        return null;
    }

    @Override
    public String getTitle()
    {
        return "";
    }

    @Override
    public void setContainer(OTFragmentContainerInterface oi)
    {
        mContainer = oi;
    }

    @Override
    public OTFragmentContainerInterface getContainer()
    {
        return mContainer;
    }

    public int getTargetContainer()
    {
        return mTarget;
    }

    public View getToolBarOptionsView()
    {
        return mToolbarOptions;
    }

    /**
     * Applies the themed popup background to the root view when this fragment
     * is hosted in an OTFragmentActivity.
     */
    public void applyReadingMode()
    {
        // inActivity is false when getActivity is null, so requireContext below is only reached
        // while the fragment is attached.
        if (mRootView != null && inActivity())
        {
            TypedValue temp = new TypedValue();
            Resources.Theme theme = requireContext().getTheme();
            theme.resolveAttribute(R.attr.otPopupContentBackground, temp, true);
            // resolveAttribute with resolveRefs true leaves the referenced resource id in
            // resourceId, which setBackgroundResource then loads.
            int popupBackground = temp.resourceId;
            mRootView.setBackgroundResource(popupBackground);
        }
    }

    /**
     * A plain holder for an enclosing OTFragment; in this class only getParent reads it.
     */
    public void setParent(OTFragment parent)
    {
        this.parent = parent;
    }

    public OTFragment getParent()
    {
        return parent;
    }
}
