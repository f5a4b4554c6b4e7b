/*
 * Routes a click to one of six static LoginFragment handlers chosen by kind, passing the fragment
 * and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.LoginFragment;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;
    public final int kind;

    public LoginClickListener(LoginFragment loginFragment, int i) {
        this.kind = i;
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 map to login, open create-account, open login, create-account submit and
        // back; every other value, negatives included, falls to onSkipClicked.
        switch (this.kind) {
            case 0:
                LoginFragment.onLoginClicked(this.fragment, view);
                break;
            case 1:
                LoginFragment.openCreateAccount(this.fragment, view);
                break;
            case 2:
                LoginFragment.openLogin(this.fragment, view);
                break;
            case 3:
                LoginFragment.onCreateAccountClicked(this.fragment, view);
                break;
            case 4:
                LoginFragment.onBackClicked(this.fragment, view);
                break;
            default:
                LoginFragment.onSkipClicked(this.fragment, view);
                break;
        }
    }
}
