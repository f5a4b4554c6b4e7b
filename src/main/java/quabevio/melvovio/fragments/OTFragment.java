/*
 * Base fragment that reads its window id, title, toolbar id, target container and three flags from
 * its arguments. It reports its toolbar to the UX control by posting a ToolBarEvent. It registers
 * with three event buses in onCreate and unregisters in onDestroy, so subclasses that override
 * these must call super. The hosting kind comes from the activity's class, which getType turns
 * into a number. On resume it applies the popup background, handles keep-screen-on and may hide
 * the back button. It then posts the toolbar event only if the fragment is visible.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.events.EventBusIap;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import org.greenrobot.eventbus.Subscribe;

import unnamed.StackLogger;

public abstract class OTFragment extends Fragment implements OTFragmentInterface {

    // Whether we will write logs to standard output
    protected static final boolean logLife = false;

    protected int mToolbarID;

    protected View mToolbarView;
    protected View mToolbarBack;
    protected View mToolbarOptions;
    public View mRootView;

    protected OTFragmentContainerInterface mContainer = null;

    /**
     * -1 means no window id. onCreate replaces it only when arguments exist, and getInt gives 0 if
     * "WindowID" is missing.
     */
    protected int mTextEngineId = -1;
    public String mTitle;
    protected int mTarget;

    /**
     * Starts true. onHide and onShow set it, and getStackVisibility returns it. It is separate
     * from Fragment.isVisible.
     */
    protected boolean mVisible = true;

    public OTFragment parent;
    protected otFragmentViewWrapper wrapper = null;
    
    protected boolean isHyperLink = false;
    protected boolean isPill = false;
    protected boolean isRelatedContent = false;
    
    public OTFragment() {}

    /**
     * Applies the popup background set in themes
     */
    public void applyTheme() { // TODO: call this on color scheme change
        TypedValue value = new TypedValue();
        Resources.Theme t = requireContext().getTheme();
        // Resolves the themed attribute to a resource id. The background is applied only inside an
        // OTFragmentActivity and once a root view exists. requireContext throws if the fragment is
        // detached.
        t.resolveAttribute(R.attr.otPopupContentBackground, value, true);

        if (mRootView != null && inActivity()) {
            mRootView.setBackgroundResource(value.resourceId);
        }
    }

    @Override
    public void configurationChanged(Configuration newConfig) {}

    @Override
    public OTFragmentContainerInterface getContainer() {
        return mContainer;
    }

    @Override
    public Rect getMeasuredSize() {
        return null;
    }

    public OTFragment getParent() {
        return parent;
    }

    @Override
    public boolean getStackVisibility() {
        return mVisible;
    }

    @Override
    public int getTargetContainer() {
        return mTarget;
    }

    public int getTextEngineID() {
        return mTextEngineId;
    }

    @Override
    public String getTitle() {
        // Never returns null. A missing title becomes "".
        return mTitle != null ? mTitle : "";
    }

    public View getToolBarOptionsView() {
        return mToolbarOptions;
    }

    @Override
    public int getType() {
        // Popup or dialog hosts give 3, an OTFragmentActivity gives 4, and anything else gives 2.
        // Popup and dialog are checked first, so they win over the activity check.
        if (this.inPopup() || this.inDialog()) {
            return 3;
        } else if (this.inActivity()) {
            return 4;
        }

        return 2;
    }

    @Override
    public boolean inActivity() {
        return (this.getActivity() instanceof OTFragmentActivity);
    }

    @Override
    public boolean inDialog() {
        FragmentActivity activity = this.getActivity();

        // Either of two activity classes counts as a dialog host.
        return activity instanceof OTFragmentDialog || activity instanceof DialogActivity;
    }

    @Override
    public boolean inPopup() {
        return (this.getActivity() instanceof OTFragmentPopup);
    }

    public boolean inBurgerMenu() {
        return (this.getActivity() instanceof OTFragmentBurgerMenu);
    }

    /** Hosted in the split window, whose container is the one of window 2. */
    public boolean inSplit() {
        // Compares against the target read from the arguments in onCreate, which is 0 when absent.
        return mTarget == R.id.split_window_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        EventBusIap.getDefault().register(this);

        // With no arguments, the defaults stay: window id -1, title null, toolbar id 0, target 0
        // and all flags false.
        if (getArguments() != null) {
            Bundle args = getArguments();

            mTextEngineId = args.getInt("WindowID");
            isRelatedContent = args.getBoolean("rc", false);
            isHyperLink = args.getBoolean("hyperlink", false);
            isPill = args.getBoolean("pill", false);
            mTitle = args.getString("Title", null);
            mToolbarID = args.getInt("ToolbarID", 0);
            mTarget = args.getInt(FragmentTargetContainers.TargetKey);
        }

        // Posted after the fields are read, so subscribers see a fully set up fragment.
        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
    }

    @Override
    public void onDestroy() {
        // Drops references to the container and the view wrapper so they are not held after
        // destroy.
        this.mContainer = null;
        this.wrapper = null;
        this.mTitle = null;

        super.onDestroy();

        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        // Posts the same OTFragmentOnCreateEvent as onCreate, so its subscribers are told of both
        // creation and destruction.
        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
        EventBusIap.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the wrapper's child views when the view is torn down, while the fragment itself
        // may live on.
        if (wrapper != null) {
            wrapper.removeAllViews();
        }

        wrapper = null;
    }

    @Subscribe
    public void onEvent(ReadingModeEvent event) {
        StackLogger.getInstance().printCallerWithMessage(event.toString());
    }

    /**
     * Marks the fragment as hidden.
     */
    @Override
    public void onHide() {
        this.mVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyTheme();
        DisplayMapping.Instance().handleKeepScreenOn(getActivity());

        if (mToolbarView != null) {
            refreshBackButton();
        }

        // Fragment.isVisible, not mVisible, decides this. It needs the fragment added, not hidden,
        // and its view attached and shown.
        if (!isVisible()) {
            return;
        }

        // TODO: why is the toolbar event fired when an OT fragment is paused/resumed?
        ToolBarEvent event = new ToolBarEvent(this, this.getType(), this.mToolbarView);

        UXEventBus.getDefault().post(event);
    }

    /**
     * This method will make the fragment visible and send a visible event
     * to the UX Control.
     */
    @Override
    public void onShow() {
        this.mVisible = true;

        // Unlike onResume, this posts the toolbar event without checking Fragment visibility.
        UXEventBus.getDefault().post(new ToolBarEvent(this, this.getType(), this.mToolbarView));
    }

    /**
     * Requests to the container the number of elements and decides whether to hide
     * the back button or not.
     */
    public void refreshBackButton() {

        // Acts only for window id 2 when a back view and a container exist, and hides the button
        // when the container holds exactly one element. Nothing here makes it visible again, so it
        // stays hidden if more elements are added later.
        if (this.mTextEngineId == 2 && this.mToolbarBack != null && this.getContainer() != null) {
            if (this.getContainer().numberElements() == 1) {
                this.mToolbarBack.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setContainer(OTFragmentContainerInterface container) {
        this.mContainer = container;
    }

    public void setParent(OTFragment parent) {
        this.parent = parent;
    }


}
