/*
 * Settings screen built on PreferenceActivity. It loads one of two header lists depending on
 * whether the library holds any subscriptions, shows them through a custom adapter, and opens only
 * fragments from a fixed list. In onCreate it inserts a themed toolbar and shadow above the list,
 * registers with UXEventBus, and fetches consent settings, handing them to the trust region on the
 * UI thread. Consent fragment events hide the toolbar on phones and route back presses, and
 * onBackPressed shows the toolbar again. Clicking the reset header opens a dialog that resets both
 * fonts and colors.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionPreferenceFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;

import com.melvovio.bible.ui.settings.rcSettings.RCSettings;
import com.melvovio.core.R;

import core.otBook.library.otLibrary;
import core.otFoundation.analytics.AnalyticsParam;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.ConsentSettings;
import unnamed.SettingsManager;

public class Settings extends PreferenceActivity {

    /**
     * Fragments this activity may open; isValidFragment compares each class's fully qualified name
     * with the requested one.
     */
    private static final List<Class> VALID_FRAGMENTS = new ArrayList<Class>() {
        {
            add(AccountFragment.class);
            add(ColorFragment.class);
            add(FontFragment.class);
            add(HyperlinkFragment.class);
            add(OtherFragment.class);
            add(ScrollingFragment.class);
            add(SyncFragment.class);
            add(SyncDocumentsFragment.class);
            add(StorageOptionsFragment.class);
            add(ExitFragment.class);
            add(NotificationSettingsFragment.class);
            add(RCSettings.class);
            add(ConsentSettingsFragment.class);
            add(SubscriptionPreferenceFragment.class);
        }
    };
    private List<Header> mHeaders;
    private RelativeLayout mToolbarView;
    private ImageView mShadow;

    @Subscribe
    public void onEvent(ConsentSettingsFragment.OnCreate consentListCreated) {
        // Hidden only on phones, and only once onCreate has built both views; onBackPressed makes
        // them visible again.
        if (mToolbarView != null && mShadow != null && UIUtils.isPhone()) {
            mToolbarView.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(ConsentSettingsFragment.OnBackPressed consentListCreated) {
        // On phones a back press leaves the consent fragment and restores the toolbar; elsewhere
        // the whole activity closes.
        if (UIUtils.isPhone()) {
            onBackPressed();
        } else {
            finish();
        }
    }

    public static void invokeConsentRegion(ConsentSettings consentSettings) {
        TrustRegionHolder.Companion.invoke(consentSettings);
    }

    public static void confirmResetFontsAndColors(DialogInterface dialog1, int which) {
        // Both notifications go out before the dialog is dismissed. The analytics event shares its
        // name with the cancel handler and differs only in confirmed.
        SettingsManager.getInstance().notifyFontSettingsChanged();
        SettingsManager.getInstance().notifyColorSettingsChanged();
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "reset_fonts_and_colors",
                new AnalyticsParam("confirmed", true));
        dialog1.dismiss();
    }

    public static void cancelResetFontsAndColors(DialogInterface dialog12, int which) {
        AnalyticsDelegate.Companion.logEvent("advanced_settings", "reset_fonts_and_colors",
                new AnalyticsParam("confirmed", false));
        dialog12.dismiss();
    }

    private void showResetSettingsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_reset_fonts_and_colors)
                .setMessage(R.string.settings_reset_font_color_long)
                .setIconAttribute(quabevio.melvovio.R.attr.otSettingsAlert)
                .setPositiveButton(R.string.settings_reset_them, Settings::confirmResetFontsAndColors)
                .setNegativeButton(R.string.settings_keep_them, Settings::cancelResetFontsAndColors)
                .create();

        // Button styling waits for the show listener because AlertDialog creates its buttons when
        // the dialog is first shown.
        dialog.setOnShowListener(Settings::styleResetDialogButtons);

        dialog.show();
    }

    public static void styleResetDialogButtons(DialogInterface dialog1) {
        AlertDialog alertDialog = (AlertDialog) dialog1;
        // 10 dp converted to pixels, used as the start and end margin on both buttons.
        int margin10 = ((int) UIUtils.convertDpToPixels(10F));
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        layoutParams.setMarginStart(margin10);
        layoutParams.setMarginEnd(margin10);
        button.setLayoutParams(layoutParams);

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        layoutParams.setMarginStart(margin10);
        layoutParams.setMarginEnd(margin10);
        negativeButton.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Linear scan; any name not in VALID_FRAGMENTS, null included, is rejected.
        for (final Class fragment : VALID_FRAGMENTS) {
            if (fragment.getName().equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Visibility is restored before super runs; on phones the consent fragment's back event
        // reaches here after the toolbar was hidden.
        if (mToolbarView != null && mShadow != null && UIUtils.isPhone()) {
            mToolbarView.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Keeps the list that PreferenceActivity fills so that setListAdapter can wrap the same
        // headers in the custom adapter.
        mHeaders = target;
        // Any subscription item selects the full header XML; an empty list selects the variant
        // without subscription headers.
        if (otLibrary.getInstance().getSubscriptions().items.size() > 0) {
            loadHeadersFromResource(quabevio.melvovio.R.xml.pref_headers, target);
        } else {
            loadHeadersFromResource(quabevio.melvovio.R.xml.pref_headers_no_subscriptions, target);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views it inflates use the reading
        // mode theme.
        setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());

        super.onCreate(savedInstanceState);

        // Three levels above the list view is the LinearLayout that receives the toolbar and
        // shadow; this relies on the view tree PreferenceActivity builds.
        LinearLayout mainLayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

        mToolbarView = (RelativeLayout) LayoutInflater.from(this).inflate(quabevio.melvovio.R.layout.nux_toolbar_generic1, mainLayout, false);
        // Toolbar height is fixed at 56 dp in pixels, whatever the inflated layout specifies.
        mToolbarView.getLayoutParams().height = ((int) UIUtils.convertDpToPixels(56F));
        mShadow = (ImageView) LayoutInflater.from(this).inflate(quabevio.melvovio.R.layout.nux_shadow, mainLayout, false);

        // One TypedValue is reused: first the main background for the toolbar, then the secondary
        // background for the main layout and the list's parent.
        TypedValue resolveValue = new TypedValue();
        getTheme().resolveAttribute(quabevio.melvovio.R.attr.otMainBackground, resolveValue, true);
        mToolbarView.setBackgroundColor(resolveValue.data);

        getTheme().resolveAttribute(quabevio.melvovio.R.attr.otSecondaryBackground, resolveValue, true);
        mainLayout.setBackgroundColor(resolveValue.data);
        ((LinearLayout) findViewById(android.R.id.list).getParent()).setBackgroundColor(resolveValue.data);

        mToolbarView.findViewById(quabevio.melvovio.R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });

        mToolbarView.findViewById(quabevio.melvovio.R.id.menu_icon).setVisibility(View.GONE);

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(quabevio.melvovio.R.id.note_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setFamilyAndStyle("SourceSansPro", "regular");
        // This is PreferenceActivity's EXTRA_SHOW_FRAGMENT_TITLE key. A missing extra yields 0 and
        // falls back to the generic settings title.
        int headerResId = getIntent().getIntExtra(":android:show_fragment_title", 0);
        if (headerResId > 0) {
            title.setText(headerResId);
        } else {
            title.setText(getString(R.string.settings));
        }

        // Both views are inserted at index 0, so the toolbar, added last, sits above the shadow at
        // the top of the layout.
        mainLayout.addView(mShadow, 0);
        mainLayout.addView(mToolbarView, 0);

        // Paired with the unregister in onDestroy; the consent fragment events reach onEvent only
        // while registered.
        UXEventBus.getDefault().register(this);
        ConsentSettings.fetchConsentSettings(this::onConsentReady);
    }

    public void onConsentReady(Object consentSettings) {
        // The callback delivers an Object, which is cast here. runOnUiThread moves the trust
        // region call onto the UI thread whatever thread delivers the settings.
        runOnUiThread(() -> invokeConsentRegion((ConsentSettings) consentSettings));
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The superclass handles navigation first; the reset header additionally opens the
        // confirmation dialog.
        super.onHeaderClick(header, position);

        if (header.id == R.id.settings_reset_fonts_and_colors) {
            showResetSettingsDialog();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only the home button is handled, by closing the activity; other items return
                // false.
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keepscreen on
        DisplayMapping.Instance().handleKeepScreenOn(this);

        DisplayMapping.Instance().handleFullscreenSetting(this);

    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // When onBuildHeaders has not supplied the list, the headers are copied from the incoming
        // adapter in order. Either way the given adapter is replaced by CustomFontHeaderAdapter
        // with icon removal turned on.
        if (mHeaders == null) {
            mHeaders = new ArrayList<>();
            // Copy the list of Headers from the adapter, preserving their order
            for (int i = 0; i < adapter.getCount(); i++) {
                Header header = (Header) adapter.getItem(i);
                mHeaders.add(header);
            }
        }

        super.setListAdapter(new CustomFontHeaderAdapter(this, mHeaders, quabevio.melvovio.R.layout.preference_header_item, true));
    }

    /**
     * Header list adapter that inflates a custom row layout and reuses rows through
     * HeaderViewHolder; headers with no icon resource can be hidden instead of left blank.
     */
    public static class CustomFontHeaderAdapter extends ArrayAdapter<Header> {

        private final int mLayoutResId;
        private final boolean mRemoveIconIfEmpty;
        private final LayoutInflater mInflater;

        public CustomFontHeaderAdapter(Context context, List<Header> objects,
                                       int layoutResId, boolean removeIconBehavior) {
            // Resource id 0 is passed because getView inflates mLayoutResId itself.
            super(context, 0, objects);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayoutResId = layoutResId;
            mRemoveIconIfEmpty = removeIconBehavior;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            HeaderViewHolder holder;

            // A new row caches its three child views in its tag; a recycled row reads them back
            // from the tag.
            if (convertView == null) {
                view = mInflater.inflate(mLayoutResId, parent, false);
                holder = new HeaderViewHolder();
                holder.icon = (ImageView) view.findViewById(androidx.media.R.id.icon);
                holder.title = (TextView) view.findViewById(androidx.media.R.id.title);
                holder.summary = (TextView) view.findViewById(quabevio.melvovio.R.id.summary);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }
            // All view fields must be updated every time, because the view may be recycled
            Header header = getItem(position);
            if (mRemoveIconIfEmpty) {
                // iconRes 0 means no icon, so the view is hidden and takes no space. Otherwise it
                // is made visible again, in case the recycled row had hidden it.
                if (header.iconRes == 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(header.iconRes);
                }
            } else {
                holder.icon.setImageResource(header.iconRes);
            }
            holder.title.setText(header.getTitle(getContext().getResources()));
            CharSequence summary = header.getSummary(getContext().getResources());
            // An empty or null summary hides the summary view.
            if (!TextUtils.isEmpty(summary)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            return view;
        }

        public static class HeaderViewHolder {
            ImageView icon;
            TextView title;
            TextView summary;
        }
    }
}
