/*
 * Shows the account settings screen, where the change-login entry's summary shows the stored
 * access token value and tapping it opens the login screen, or shows a toast when there is no
 * network. The fragment subscribes on two event buses from onCreate until onDestroy. A login
 * success event is handled in onEvent, which posts a MultiCallRunnable to the UI thread. onResume
 * also takes any sticky login success event off the default bus and handles it, so a login that
 * finished while the fragment was not resumed is still picked up.
 */
package com.melvovio.bible.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.util.LoginManager;

import com.melvovio.core.R;

import core.otFoundation.settings.MelvoVioAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.MultiCallRunnable;

public class AccountFragment extends PreferenceFragment {

    public static void refreshUserNameSummary(AccountFragment accountFragment) {
        accountFragment.setUserNameInSummary();
    }

    private void setUserNameInSummary() {

        Preference preference = this.getPreferenceScreen().findPreference(this.getString(quabevio.melvovio.R.string.account_change_login));
        // An empty token value is replaced by the setting_none string before it is formatted into
        // the account_change_user text.
        String userName = MelvoVioAccountManager.getInstance().getStoredAccessToken().value;

        if (userName.length() == 0) {
            userName = getString(R.string.setting_none);
        }

        preference.setSummary(String.format(getString(R.string.account_change_user), userName));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Registered on both buses, so login success can arrive from either one; each registration
        // is undone in onDestroy.
        EventBus.getDefault().register(this);
        LoginEventBus.getDefault().register(this);

        this.addPreferencesFromResource(quabevio.melvovio.R.xml.account_settings);
        // Must follow addPreferencesFromResource, because the preference it looks up only exists
        // once the XML has been inflated.
        setUserNameInSummary();

        try {
            Preference changeLoginPreference = this.findPreference(this.getString(quabevio.melvovio.R.string.account_change_login));
            changeLoginPreference.setOnPreferenceClickListener(preference -> {
                if (QuabeVioApplication.getInstance().networkConnected()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.account_login_missing_internet, Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the click unconsumed, so the default preference click
                // handling still runs.
                return false;
            });
        } catch (Throwable e) {
            // Any failure while wiring the click listener is logged, and the rest of onCreate is
            // unaffected.
            CrashlyticsDelegate.Companion.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LoginEventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(LoginManager.LoginSuccessEvent loginSuccessEvent) {
        // Moved to the UI thread because EventBus's default delivery runs on whatever thread
        // posted the event.
        this.getActivity().runOnUiThread(new MultiCallRunnable(this, 1));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // removeStickyEvent both returns and clears the event, so a given sticky login is handled
        // at most once here.
        LoginManager.LoginSuccessEvent loginSuccessEvent = EventBus.getDefault().removeStickyEvent(LoginManager.LoginSuccessEvent.class);
        if (loginSuccessEvent != null) {
            this.onEvent(loginSuccessEvent);
        }
    }
}
