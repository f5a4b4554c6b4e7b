/*
 * Holds one store tab as a stack of child fragments and acts as the navigation container for them.
 * The "fragment_type" argument (0 to 4) picks both the layout that is inflated and the container
 * id that children are added to, plus the root child built in onCreateView. Children push and pop
 * through this holder; when only the root is left, back and pop requests go up to the holder's own
 * container, which removes the whole tab. Toolbar calls are forwarded to the StoreFragment given
 * at creation.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.Stack;

import unnamed.UrlBuilder2;

public class StoreHolderFragment extends OTFragment implements OTFragmentContainerInterface {
    /**
     * Top of the stack is the visible child; it stays null until the first onCreateView.
     */
    private Stack<OTFragment> mFragments;
    /**
     * Tab type from the "fragment_type" argument; it must be set before addFragment runs, because
     * that method looks up the container id from it.
     */
    private int mType;
    private String mUrl;

    private StoreFragment mStoreFragment;


    @Override
    public void pop() {}

    @Override
    public void pop(Fragment fragment){
        // With nothing stacked, the request is passed to the parent container. If the fragment is
        // not the top one, nothing happens.
        if((mFragments == null) || (mFragments.size()==0)){
            getContainer().pop();
            return;
        }

        if(mFragments.peek().equals(fragment)){
            removeFragment();
        }
    }

    private void addFragment(OTFragment fragment){
        // The commit runs asynchronously, but the push is immediate, so the stack already counts
        // the child before it is attached.
        getChildFragmentManager().beginTransaction().add(getContainerIdFromType(mType), fragment).commit();
        mFragments.push(fragment);
    }

    private void addFragmentFromFeed(){
        // When a "json_url" argument exists, a StoreListFragment for that URL is stacked above the
        // root, so the tab opens on that list.
        String url = requireArguments().getString("json_url",null);
        if(url != null) {
            Bundle b = new Bundle();
            b.putString("url", url);
            OTFragment test = StoreListFragment.newInstance(b);
            test.setContainer(this);

            addFragment(test);
        }
    }

    // fragment types: 0 home, 1 categories, 2 recommended, 3 wishlist, 4 account
    @IdRes
    private static int getContainerIdFromType(int type) {
        // Any value other than 1 to 4, including 0, falls back to the home container.
        switch (type) {
            case 1:
                return R.id.store_fragment_container_categories;
            case 2:
                return R.id.store_fragment_container_recommended;
            case 3:
                return R.id.store_fragment_container_wishlist;
            case 4:
                return R.id.store_fragment_container_account;
            default:
                return R.id.store_fragment_container_home;
        }
    }

    private OTFragment getFragmentFromType(int type) {
        String[] params = null;
        String queryParams = null;
        // Takes the query part of the "url" argument; for example, "store/list?page=2" gives
        // queryParams "page=2". With no "?" it stays null.
        if (mUrl != null) {
            params = mUrl.split("\\?");
        }
        if (params != null && params.length > 1) {
            queryParams = params[1];
        }

        Bundle bundle;
        switch (type) {
            case 0:
                bundle = new Bundle();
                bundle.putString("params", queryParams);
                return StoreHomeFragment.Companion.newInstance(queryParams);

            case 1:
                bundle = new Bundle();
                bundle.putBoolean("IS_IN_STORE_FRAGMENT", true);
                bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                return StoreCategoriesFragment.newInstance(bundle);

            case 2:
                bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                bundle.putInt("WindowID", 1);

              return StoreRecommendedFragment.newInstance(bundle, this);

            case 3:
                OTFragment wishListFragment = new StoreWishListFragment();
                wishListFragment.setContainer(this);
                return wishListFragment;

            case 4:
                bundle = new Bundle();
                bundle.putBoolean("IS_PURCHASED_LIST", true);
                bundle.putString("url", UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/store/", "purchased"));
                bundle.putString("Title", getString(R.string.store_purchased));

                bundle.putInt("WindowID", 1);
                bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                return StoreListFragment.newInstance(bundle);


            // Unlike the id and layout lookups, a type outside 0 to 4 gives null here.
            default:
                return null;
        }
    }

    @LayoutRes
    private static int getLayoutFromType(int type) {
        // Uses the same mapping as getContainerIdFromType, so each inflated layout is the one that
        // holds the container id its children are added to.
        switch (type) {
            case 1:
                return R.layout.fragment_container_store_categories;
            case 2:
                return R.layout.fragment_container_store_recommended;
            case 3:
                return R.layout.fragment_container_store_wishlist;
            case 4:
                return R.layout.fragment_container_store_account;
            default:
                return R.layout.fragment_container_store_home;
        }
    }


    /**
     * The StoreFragment passed here is needed later by showToolbar and hideToolbar.
     */
    public static StoreHolderFragment newInstance(Bundle bundle, StoreFragment storeFragment, OTFragmentContainerInterface container){
        StoreHolderFragment fragment = new StoreHolderFragment();
        fragment.setArguments(bundle);
        fragment.setStoreFragment(storeFragment);
        fragment.setContainer(container);
        return fragment;
    }

    private void removeFragment(){
        // The root child is never removed here. With one child or none, the parent container pops
        // the whole holder instead.
        if((mFragments != null) && (mFragments.size() > 1)) {
            OTFragment f = mFragments.pop();
            if (f != null) {
                getChildFragmentManager().beginTransaction().remove(f).commit();
            }
        }else{
            getContainer().pop();
        }
    }

    @Override
    public void onBackPressed() {
        removeFragment();
    }

    @Override
    public void setFocused(Fragment fragment) {}


    @Override
    public void push(Class clazz, Bundle b, Fragment callingFragment) {
        try {
            // The class must have a public no-argument constructor. Any failure is printed and the
            // child is not stacked.
            OTFragment fragment = (OTFragment) clazz.getConstructor().newInstance();
            fragment.setArguments(b);
            fragment.setContainer(this);
            addFragment(fragment);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean isStacked() {
        // True only when children sit above the root.
        return (mFragments != null) && (mFragments.size() > 1);
    }

    @Override
    public void reset() {

    }

    @Override
    public void popToRoot(Fragment fragment) {

    }

    @Override
    public void popAll() {
        // Removes this holder from its parent rather than clearing its own children.
        getContainer().pop();
    }

    @Override
    public void popAllInWin1() {

    }

    @Override
    public void popAllInWin2() {

    }

    @Override
    public Fragment getFocused(){
        return null;
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public int numberElements() {
        // Reports 0 before onCreateView has built the stack.
        if (mFragments == null) {
            return 0;
        }
        return mFragments.size();
    }

    @Override
    public Fragment peek(int index) {
        // Gives the top child for any index, or null when nothing is stacked.
        if(mFragments == null || mFragments.size()==0) {
            return null;
        }

        return mFragments.peek();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler) {

    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return null;
    }

    @Override
    public String getTitle(){
        if(mFragments == null || mFragments.size()==0) {
            return null;
        }
        // The holder shows the title of its visible child.
        return mFragments.peek().getTitle();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The stack is built once per holder; children kept or restored by the child manager are
        // tracked again instead of being added a second time.
        mType = requireArguments().getInt("fragment_type", 0);
        // mType and mUrl are read before any child is created, because getFragmentFromType and
        // addFragment depend on them.
        mUrl = requireArguments().getString("url", null);
        mRootView = layoutInflater.inflate(getLayoutFromType(mType), container, false);
        // The field survives view recreation while the holder instance lives, so a new view reuses
        // the existing stack and adds nothing.
        if (mFragments == null) {
            mFragments = new Stack<>();
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof OTFragment) {
                    ((OTFragment) child).setContainer(this);
                    mFragments.push((OTFragment) child);
                }
            }
            // The root is added before the feed list, so the feed list ends up on top of the
            // stack.
            if (mFragments.isEmpty()) {
                OTFragment fragment = getFragmentFromType(mType);
                fragment.setContainer(this);
                addFragment(fragment);
                addFragmentFromFeed();
            }
        }
        // The inflated layout is wrapped together with this holder before it is returned as the
        // fragment's view.
        otFragmentViewWrapper full_view_wrapper = new otFragmentViewWrapper(getContext(), this);
        full_view_wrapper.addView(mRootView);
        return full_view_wrapper;
    }

    @Override
    public void replace(Fragment currentFragment, Class clazz, Bundle b) {

    }

    public StoreFragment getStoreFragment() {
        return mStoreFragment;
    }

    public void setStoreFragment(StoreFragment storeFragment) {
        mStoreFragment = storeFragment;
    }


    public void showToolbar() {
        // Requires a StoreFragment set through newInstance or setStoreFragment.
        mStoreFragment.showToolbar();
    }

    public void hideToolbar() {
        mStoreFragment.hideToolbar();
    }
}
