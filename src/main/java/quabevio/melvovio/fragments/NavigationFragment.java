/*
 * Hosts a stack of Controllers, each owning a header view and a content view, and shows only the
 * top pair. Two FrameLayouts hold the views. A push appends both views and hides the previous last
 * child, and a pop removes the last child and shows the one beneath, so the stack and both layouts
 * must change together. Controllers request a new screen by posting a PresentEvent on the default
 * EventBus. It is pushed only if the source controller is on this stack. Back press pops a
 * controller, or removes the fragment when one or none is left.
 */
package quabevio.melvovio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import quabevio.melvovio.R;

import java.util.Iterator;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

// TODO: add the ability to animate transitioning between controllers

public class NavigationFragment extends OTFragment {

    /**
     * Every registered NavigationFragment receives this event. The source controller decides which
     * one acts, because only the fragment whose stack holds it pushes the content.
     */
    public static class PresentEvent {
        private final Controller _source;
        private final Controller _content;

        public PresentEvent(Controller source, Controller controller) {
            _source = source;
            _content = controller;
        }

        public Controller getContent() {
            return _content;
        }

        public Controller getSource() {
            return _source;
        }
    }

    /**
     * Base for one screen in the stack. It inflates its header and content layouts once, at
     * construction, with no parent view, so the parent fragment's context must already exist.
     */
    public static abstract class Controller<THeaderView extends View, TContentView extends View> {
        public final NavigationFragment _parent;

        private final THeaderView _header;
        private final TContentView _content;
        private final int _headerId;

        public Controller(NavigationFragment parent, int toolBarRes, int contentRes) {
            _parent = parent;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // A toolbar resource of 0 picks a default from the parent's target container. The
            // activity container and the fragment container each get their own layout, and any
            // other container gets the split layout.
            if (toolBarRes == 0) {
                if (parent.getTargetContainer() == R.id.activity_fragment_container) {
                    toolBarRes = R.layout.nux_toolbar_lookup_activity;
                } else if (parent.getTargetContainer() == R.id.fragment_container) {
                    toolBarRes = R.layout.nux_toolbar_related_content_lookup_popup;
                } else {
                    toolBarRes = R.layout.nux_toolbar_related_content_split;
                }
            }

            _headerId = toolBarRes;
            // These casts are unchecked because of generic erasure. A layout root of the wrong
            // type fails with ClassCastException only when the view is later used as the declared
            // type.
            _header = (THeaderView) inflater.inflate(toolBarRes, null);
            _content = (TContentView) inflater.inflate(contentRes, null);
        }

        public TContentView getContentView() {
            return _content;
        }

        public Context getContext() {
            return _parent.getContext();
        }

        public int getHeaderId() {
            return _headerId;
        }

        public THeaderView getHeaderView() {
            return _header;
        }

        public NavigationFragment getParent() {
            return _parent;
        }
    }

    private FrameLayout _toolbarView;
    private FrameLayout _contentView;

    private final Stack<Controller> _navigationStack = new Stack<Controller>();

    /**
     * Returns the depth of the navigation stack.
     *
     * @return - The size of the navigation stack
     */
    public int controllerDepth() {
        return _navigationStack.size();
    }

    private static void appendChild(@NonNull FrameLayout parent, View child) {
        // A view can have only one parent, so it is detached first. The current last child is then
        // hidden so only the new view shows.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup)child.getParent()).removeView(child);
        }
        if (parent.getChildCount() > 0) {
            parent.getChildAt(parent.getChildCount() - 1).setVisibility(View.GONE);
        }
        parent.addView(child);
    }

    private static void removeLast(@NonNull FrameLayout parent) {
        // Removes the top view, then reveals the one now on top. Both checks make this a no-op on
        // an empty layout.
        if (parent.getChildCount() > 0) {
            parent.removeViewAt(parent.getChildCount() - 1);
        }
        if (parent.getChildCount() > 0) {
            parent.getChildAt(parent.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _toolbarView = new FrameLayout(getContext());
        _contentView = new FrameLayout(getContext());

        // The toolbar layout reaches the base class only through mToolbarView. Only the content
        // layout is returned as this fragment's view.
        mToolbarView = _toolbarView;
        mRootView = _contentView;

        return _contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so PresentEvents reach this fragment only between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(PresentEvent event) {
        Controller targetController = event.getSource();

        // Only present if the source controller is on this stack
        boolean found = false;
        // Compares by identity, so only the same Controller instance counts, not an equal one.
        for (Controller controller : _navigationStack) {
            if (controller == targetController) {
                found = true;

                break;
            }
        }

        if (!found) {
            return;
        }

        pushController(event.getContent());
    }

    /**
     * This method will pop a controller from the top of the stack.
     */
    public void popController() {
        // Stack.pop throws EmptyStackException on an empty stack, before any view is touched.
        _navigationStack.pop();

        removeLast(_toolbarView);
        removeLast(_contentView);
    }

    /**
     * This method will push a controller onto the stack.
     *
     * @param controller
     *            - the controller to be pushed onto the stack
     */
    public void pushController(Controller controller) {
        _navigationStack.push(controller);

        appendChild(_toolbarView, controller.getHeaderView());
        appendChild(_contentView, controller.getContentView());
    }

    @Override
    public void reset() {

    }

    /**
     * This method will return the controller at the bottom of the stack if
     * it exists.
     *
     * @return - the controller on the bottom of the stack
     *         or null if the stack is empty.
     */
    public Controller rootController() {
        if (!_navigationStack.empty()) {
            // A Stack keeps its bottom element at index 0.
            return _navigationStack.get(0);
        }

        return null;
    }

    /**
     * This will return the topmost controller; the stack must not be empty.
     *
     * @return the controller on the top of the stack
     */
    public Controller topController() {
        // Stack.peek throws EmptyStackException when the stack is empty.
        return _navigationStack.peek();
    }


    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // With one controller or none, back removes the whole fragment instead of leaving an empty
        // view. For example, depth 2 pops to 1, and the next back removes the fragment.
        boolean autoPop = _navigationStack.size() <= 1;

        if (autoPop) {
            getContainer().pop(this);
        } else {
            popController();
        }
    }
}
