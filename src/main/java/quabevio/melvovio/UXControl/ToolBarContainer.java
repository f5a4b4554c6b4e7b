/*
 * A FrameLayout that shows the toolbar view of whichever fragment is hosted under it. It
 * subscribes to UXEventBus when constructed and unsubscribes when detached from the window. For
 * each ToolBarEvent whose fragment's container points back to this instance, it replaces the
 * toolbar view added before with the event's view, then adjusts the menu and overflow icons. Only
 * OTFragment and OTListFragment are recognised; events carrying any other fragment type are
 * ignored.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTListFragment;
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo;
import quabevio.melvovio.util.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;

public class ToolBarContainer extends FrameLayout {
    private final ArrayList<Stack<holder>> mTabs = new ArrayList<>(4);
    /**
     * Read from the NewUx styled attribute at index 2 during init. It stays 0 when that attribute
     * is absent or reading the attributes throws.
     */
    int mType;
    Context mContext;
    /**
     * Weak reference to the toolbar view added by the last event, used to remove that view before
     * the next one is added. While the view is still a child, this layout holds it strongly, so
     * get() still returns it.
     */
    private WeakReference<View> last = null;

    public ToolBarContainer(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ToolBarContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToolBarContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ToolBarContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Adjusts only toolbars shown in the main layout; fragments in a popup, a dialog or a separate
     * activity are left alone. In portrait, menu_icon and overflow become VISIBLE or INVISIBLE
     * according to the deprecated-toolbar setting, and INVISIBLE keeps their space so the toolbar
     * layout does not shift. In landscape nothing changes, so the views keep the visibility they
     * were inflated with.
     */
    private void configureView(View view, Fragment fragment) {

        // This is reached only from onEvent, after the fragment's container was found non-null and
        // pointing here, so these three checks come down to the fragment's own flags.
        if (view != null && !inPopup(fragment) && !inActivity(fragment) && !inDialog(fragment)) {

            // Orientation is taken from the main activity's configuration, not from this view's
            // own context.
            Context context = ActivityManager.Instance().GetAsQuabeVioMainActivity();

            int orientation = context.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                View first = view.findViewById(R.id.menu_icon);
                View second = view.findViewById(R.id.overflow);
                boolean showDeprecated = MainToolbarRepo.Companion.GetDeprecatedToolbarVisibility(context);

                if (first != null) { // set the visibility
                    if (showDeprecated) {
                        first.setVisibility(View.VISIBLE);
                    } else {
                        first.setVisibility(View.INVISIBLE);
                    }
                }

                if (second != null) {

                    if (showDeprecated) {
                        second.setVisibility(View.VISIBLE);
                    } else {
                        second.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Every constructor routes here. Reading the attributes is wrapped in a try, so a failure
     * leaves mType at 0 instead of stopping construction.
     */
    private void init(final Context context, AttributeSet attrs) {
        mContext = context;
        try {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NewUx);
            if (arr.hasValue(2)) {

                mType = arr.getInt(2, 5);
            }
            arr.recycle();
        } catch (Throwable t) {

        }
        // Registered here and unregistered in onDetachedFromWindow, so events arrive from
        // construction until the view is detached.
        UXEventBus.getDefault().register(this);
        for (int i = 0; i < 4; i++)
            mTabs.add(new Stack<holder>());
    }

    /**
     * Returns the fragment's inActivity flag only when its container's toolbar container is this
     * instance. It returns false for other containers and for fragments that are neither
     * OTFragment nor OTListFragment.
     */
    public boolean inActivity(Fragment fragment) {

        if (fragment instanceof OTFragment) {
            OTFragment otFragment = (OTFragment) fragment;

            if (otFragment.getContainer().getToolBarContainter() == this) {
                return ((otFragment).inActivity());
            }

        } else if (fragment instanceof OTListFragment) {
            OTListFragment otListFragment = (OTListFragment) fragment;

            if (otListFragment.getContainer().getToolBarContainter() == this) {
                return ((otListFragment).inActivity());
            }
        }

        return false;
    }

    /**
     * Same pattern as inActivity, applied to the dialog flag.
     */
    public boolean inDialog(Fragment fragment) {

        if (fragment instanceof OTFragment) {
            OTFragment otFragment = (OTFragment) fragment;

            if (otFragment.getContainer().getToolBarContainter() == this) {
                return ((otFragment).inDialog());
            }

        } else if (fragment instanceof OTListFragment) {
            OTListFragment otListFragment = (OTListFragment) fragment;

            if (otListFragment.getContainer().getToolBarContainter() == this) {
                return ((otListFragment).inDialog());
            }
        }

        return false;
    }

    /**
     * Same pattern, applied to the popup flag; for OTFragment a null container compares as null
     * and yields false.
     */
    public boolean inPopup(Fragment fragment) {

        if (fragment instanceof OTFragment) {
            OTFragment otFragment = (OTFragment)fragment;

            if ((otFragment.getContainer() == null ? null : otFragment.getContainer().getToolBarContainter()) == this) {
                return ((otFragment).inPopup());
            }

        } else if (fragment instanceof OTListFragment) {
            OTListFragment otListFragment = (OTListFragment)fragment;

            if (otListFragment.getContainer().getToolBarContainter() == this) {
                return ((otListFragment).inPopup());
            }
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in init, so the bus stops calling a view that is no longer in a
        // window.
        UXEventBus.getDefault().unregister(this);
    }

    /**
     * The previous view is removed before the new one is added, so this path never leaves more
     * than one toolbar view as a child. An event with a null view, or one for a fragment under
     * another container, changes nothing and leaves the old toolbar in place.
     */
    @Subscribe()
    public void onEvent(ToolBarEvent event) {

        View view = event.getView();
        Fragment fragment = event.getFragment();

        if (thisMessageIsForThisToolBarContainer(fragment)) {
            if (view != null) {
                if (last != null) {
                    removeView(last.get());
                }
                addView(view);
                last = new WeakReference<>(view);
                configureView(view, fragment);
            }
        }
    }

    /**
     * Compares the container's toolbar container by identity (==) and treats a null container as
     * no match. This lets several ToolBarContainer instances share the bus while each reacts only
     * to its own fragments.
     */
    public boolean thisMessageIsForThisToolBarContainer(Fragment fragment) {

        if (fragment instanceof OTFragment) {
            OTFragment otFragment = (OTFragment) fragment;

            if (otFragment.getContainer() != null && otFragment.getContainer().getToolBarContainter() == this) {
                return true;
            }

        } else if (fragment instanceof OTListFragment) {
            OTListFragment otListFragment = (OTListFragment) fragment;

            if (otListFragment.getContainer() != null && otListFragment.getContainer().getToolBarContainter() == this) {
                return true;
            }
        }

        return false;
    }

    /**
     * Immutable bundle of a fragment, its view and two ints, type and position, set once in the
     * constructor and read through the getters.
     */
    public static class holder {
        private final Fragment fragment;
        private final View view;
        private final int type;
        private final int position;

        public holder(Fragment fragment, View view, int type, int position) {
            this.fragment = fragment;
            this.view = view;
            this.type = type;
            this.position = position;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public View getView() {
            return view;
        }
    }
}
