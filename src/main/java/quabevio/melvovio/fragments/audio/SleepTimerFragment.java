/*
 * Shows a list of sleep-timer choices and stores the picked one as an int in the default
 * SharedPreferences under SLEEP_TIMER_KEY. Each row's check box is set in bindView by comparing
 * its value with the stored one. A row tap goes through SwitchingClickListener to
 * onSleepTimeSelected, which writes the new value and rebinds every row, so exactly one matching
 * row ends up checked. A stored 0 means off, and -1 means end of chapter.
 */
package quabevio.melvovio.fragments.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.GeneralRecyclerAdapter;
import quabevio.melvovio.adapters.GeneralRecyclerInterface;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otFoundation.analytics.AnalyticsParam;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ProductModel;
import unnamed.SwitchingClickListener;
import unnamed.ViewClickRouter;

public class SleepTimerFragment extends OTFragment implements GeneralRecyclerInterface<SleepTimerFragment.ViewHolder> {
    public static final String PRODUCT_ID_ARG_KEY = "PRODUCT_ID_ARG_KEY";
    public static final String SLEEP_TIMER_KEY = "SLEEP_TIMER_KEY";
    public static final int TIME_OFF = 0;
    /**
     * Negative so that it cannot collide with a minute count. It is stored and compared like any
     * other value.
     */
    public static final int TIME_END_OF_CHAPTER = -1;
    public static final int TIME_EIGHT = 8;
    public static final int TIME_FIFTEEN = 15;
    public static final int TIME_THIRTY = 30;
    public static final int TIME_FORTY_FIVE = 45;
    public static final int TIME_SIXTY = 60;

    /**
     * Set from PRODUCT_ID_ARG_KEY in onCreateView, defaulting to 0, and used only for the
     * analytics event.
     */
    public long mProductId = 0;

    private GeneralRecyclerAdapter<Pair<Integer, String>, ViewHolder> mAdapter;

    @Override
    public void bindView(ViewHolder holder, int position) {
        Pair<Integer, String> data = mAdapter.getItem(position);
        if (data.first == null || data.second == null) {
            return;
        }

        // The preference is read for each bound row, so rows always reflect the latest stored
        // choice after notifyDataSetChanged.
        int currentTime = getSleepTime(getContext());
        holder.checkBox.setChecked(data.first == currentTime);
        holder.textView.setText(data.second);
        // The row's Pair is handed to the listener, which passes it back to onSleepTimeSelected as
        // the selected item.
        holder.overlay.setOnClickListener(new SwitchingClickListener(this, data, 18));
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_timer_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static void onSleepTimeSelected(SleepTimerFragment fragment, Pair item, View view) {
        // The write uses apply and returns at once. The rebind that follows reads through the same
        // SharedPreferences instance, which already holds the new value.
        setSleepTime(fragment.getContext(), (int)item.first);
        fragment.mAdapter.notifyDataSetChanged();

        Object book = AudioUtil.INSTANCE.GetAudioBook(fragment.mProductId);
        // The duration is logged as the raw stored value, so end of chapter is reported as -1 and
        // off as 0.
        AnalyticsDelegate.Companion.logEvent(
                "audio",
                "set_sleep_timer",
                new AnalyticsParam[]{
                        new AnalyticsParam("product_id", fragment.mProductId),
                        new AnalyticsParam("audio_product_type", ((ProductModel)book).hasBibleFlag() ? "bible" : "audiobook"),
                        new AnalyticsParam("duration", (int)item.first)});
    }

    public static void onCloseClicked(SleepTimerFragment fragment, View view) {
        fragment.onBackPressed();
    }

    /**
     * Returns seven rows in display order: off, then 8, 15, 30, 45 and 60 minutes, then end of
     * chapter. Each minute label fills the minutes_formatted string with its count.
     */
    private static List<Pair<Integer, String>> createList(Context context) {
        String eight = String.format(context.getString(R.string.minutes_formatted), TIME_EIGHT);
        String fifteen = String.format(context.getString(R.string.minutes_formatted), TIME_FIFTEEN);
        String thirty = String.format(context.getString(R.string.minutes_formatted), TIME_THIRTY);
        String fortyFive = String.format(context.getString(R.string.minutes_formatted), TIME_FORTY_FIVE);
        String sixty = String.format(context.getString(R.string.minutes_formatted), TIME_SIXTY);
        return new ArrayList<Pair<Integer, String>>(7) {{
           add(new Pair<>(TIME_OFF, context.getString(R.string.off)));
           add(new Pair<>(8, eight));
           add(new Pair<>(15, fifteen));
           add(new Pair<>(30, thirty));
           add(new Pair<>(45, fortyFive));
           add(new Pair<>(60, sixty));
           add(new Pair<>(TIME_END_OF_CHAPTER, context.getString(R.string.end_of_chapter)));
        }};
    }

    /**
     * The default of 0 means the timer counts as off when nothing has been stored yet.
     */
    private static int getSleepTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(SLEEP_TIMER_KEY, 0);
    }

    /**
     * Picks the tablet or phone layout and stores it in the inherited mRootView. onCreateView
     * reads the list and close button from it.
     */
    private void inflateCorrectXml(LayoutInflater inflater, ViewGroup parent) {
        if (UIUtils.isTablet()) {
            mRootView = inflater.inflate(R.layout.nux_sleep_timer_fragment_tablet, parent, false);
        } else {
            mRootView = inflater.inflate(R.layout.nux_sleep_timer_fragment_phone, parent, false);
        }
    }

    public static SleepTimerFragment newInstance(Bundle args) {
        SleepTimerFragment fragment = new SleepTimerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static void setSleepTime(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(SLEEP_TIMER_KEY, value).apply();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Removes this fragment from its container instead of handing the back press to the
        // activity.
        getContainer().pop(this);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateCorrectXml(inflater, container);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler_view);
        View close = mRootView.findViewById(R.id.close);

        Bundle args = getArguments();
        // Assumes arguments are present, since newInstance is expected to supply them.
        mProductId = args.getLong(PRODUCT_ID_ARG_KEY, 0);

        close.setOnClickListener(new ViewClickRouter(this, 19));
        List<Pair<Integer, String>> items = createList(requireContext());
        mAdapter = new GeneralRecyclerAdapter<>(items, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        // The inflated layout is placed inside a full-size otFragmentViewWrapper, and the wrapper,
        // not mRootView, is returned as the fragment's view.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    @Override
    public void reset() { }

    /**
     * Holds the three views of one row. The overlay receives the click so that a tap anywhere on
     * the row selects it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View overlay;
        public CheckBox checkBox;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            overlay = itemView.findViewById(R.id.overlay);
            checkBox = itemView.findViewById(R.id.checkbox);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
}
