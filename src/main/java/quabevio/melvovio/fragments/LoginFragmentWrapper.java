/*
 * A placeholder fragment with an empty layout that opens the login screen on each resume. On back
 * press it removes itself from its container. It has no toolbar override and nothing to reset.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.util.NavUtils;

import org.jetbrains.annotations.NotNull;

public class LoginFragmentWrapper extends OTFragment {

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        this.getContainer().pop(this);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());

        return relativeLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this fragment shows login again.
        NavUtils.showLogin(getActivity());
    }

    @Override
    public void reset() {

    }

}
