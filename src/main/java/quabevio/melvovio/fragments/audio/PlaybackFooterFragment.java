/*
 * Builds the audio playback footer, with buttons for volume, speed, a driving screen and Bluetooth
 * settings, plus a popup card that holds either the volume or the speed slider. Button taps reach
 * the static on*Clicked helpers through listener objects built with a numeric selector, and those
 * helpers open one of the two slider panels. Opening a panel, moving a slider or pressing a
 * hardware volume key shows the card and re-posts mPopupRunnable, so the card stays up for 2.5
 * seconds after the last interaction. The media player service is bound in onStart and unbound in
 * onStop, so speed changes reach the live player only while the fragment is started.
 */
package quabevio.melvovio.fragments.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.audio.util.AudioSpeedHelper;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audioV2.services.MediaPlayerService;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.UIUtils;

import com.xw.repo.BubbleSeekBar;

import core.otFoundation.analytics.AnalyticsParam;

import java.text.DecimalFormat;

import unnamed.MultiRoleAdapter;
import unnamed.PlaybackFooterClickListener;
import unnamed.ProductModel;
import unnamed.TaskDispatcher;
import unnamed.ClickRouter;

public class PlaybackFooterFragment extends Fragment implements VolumeHandler, BubbleSeekBar.BubbleCallBack {

    /**
     * Delay in milliseconds between the last interaction with the popup card and the run of
     * mPopupRunnable.
     */
    private static final int VOLUME_DELAY = 2500;

    private long mProductId;
    private View mPopupCard;
    private Handler mHandler;
    private View mVolumeContainer;
    private SeekBar mVolumeSeek;
    private View mSpeedContainer;
    private BubbleSeekBar mSpeedSeek;
    private TextView mSpeedLabel;

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or
     * unbindMediaPlayerService; speed changes skip the player while it is null.
     */
    private MediaPlayerService mMediaPlayerService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MediaPlayerService.MediaPlayerServiceBinder mediaPlayerServiceBinder = (MediaPlayerService.MediaPlayerServiceBinder) iBinder;
            mMediaPlayerService = mediaPlayerServiceBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mMediaPlayerService = null;
        }
    };

    /**
     * Posted to and removed from mHandler by resetPopupCounter and hidePopupCard, so at most one
     * delayed run is pending at a time.
     */
    private final Runnable mPopupRunnable = new TaskDispatcher(this, 3);

    public PlaybackFooterFragment() {}

    public static void onVolumeClicked(PlaybackFooterFragment fragment, View view) {
        fragment.showVolumeControls();
    }

    // Taps on the popup card are consumed without any action
    public static void onPopupCardClicked(View view) {}

    /**
     * Fills labels for even section indices only, so 0 gives "0.5x", 4 gives "1.5x" and 8 gives
     * "3.0x". The sectionCount argument is not read, and the array passed in is cleared and
     * returned.
     */
    public static SparseArray fillSpeedLabels(int sectionCount, SparseArray array) {
        array.clear();
        array.put(0, "0.5x");
        array.put(2, "1.0x");
        array.put(4, "1.5x");
        array.put(6, "2.0x");
        array.put(8, "3.0x");
        return array;
    }

    public static void onConnectClicked(PlaybackFooterFragment fragment, View view) {
        fragment.handleConnect();
    }

    /**
     * Starts the driving screen with the product id read in onCreate under the "ProductId" extra.
     * The id is -1 or 0 when no id argument was supplied.
     */
    public static void onDrivingClicked(PlaybackFooterFragment fragment, View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("ProductId", fragment.mProductId);
        Intent intent = new Intent(fragment.getActivity(), DrivingActivity.class);
        intent.putExtras(bundle);
        fragment.requireActivity().startActivity(intent);
    }

    public static void onSpeedClicked(PlaybackFooterFragment fragment, View view) {
        fragment.showSpeedControls();
    }

    /**
     * The null check stops a second bind while connected. The field stays null until the
     * connection callback runs, though, so a repeated onStart before the callback would bind
     * again.
     */
    private void bindMediaPlayerService() {
        if (mMediaPlayerService == null) {
            Intent intent = new Intent(requireContext(), MediaPlayerService.class);
            requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Opens the system Bluetooth settings screen, so the user can connect an output device.
     */
    private void handleConnect() {
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public static PlaybackFooterFragment newInstance(Bundle args) {
        PlaybackFooterFragment fragment = new PlaybackFooterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hardware volume keys reach handleVolumeUp and handleVolumeDown only when the host activity
     * implements OTFragmentContainerInterface. With any other host, registration is silently
     * skipped.
     */
    private void overrideVolumeButtons() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof OTFragmentContainerInterface)) {
            return;
        }

        OTFragmentContainerInterface containerInterface = (OTFragmentContainerInterface) activity;
        containerInterface.setVolumeHandler(this);
    }

    private void resetPopupCounter() {
        // mHandler is only created in onResume
        try {
            mHandler.removeCallbacks(mPopupRunnable);
            // Removing before posting restarts the countdown instead of stacking runs, so each
            // slider change pushes the timeout back by the full delay.
            mHandler.postDelayed(mPopupRunnable, VOLUME_DELAY);
        } catch (Throwable t) { }
    }

    private void showPopupCard() {
        mPopupCard.setVisibility(View.VISIBLE);
        resetPopupCounter();
    }

    /**
     * Only one of the two panels is visible at a time. The slider is synced to the stored speed
     * before the card is shown.
     */
    private void showSpeedControls() {
        mSpeedContainer.setVisibility(View.VISIBLE);
        mVolumeContainer.setVisibility(View.GONE);

        updateSpeedSeek();
        showPopupCard();
    }

    private void showVolumeControls() {
        mVolumeContainer.setVisibility(View.VISIBLE);
        mSpeedContainer.setVisibility(View.GONE);

        updateVolumeSeek();
        showPopupCard();
    }

    /**
     * An explicit unbind does not trigger onServiceDisconnected, so the field is cleared here.
     * That lets the next onStart bind again.
     */
    private void unbindMediaPlayerService() {
        if (mMediaPlayerService != null) {
            requireContext().unbindService(serviceConnection);
            mMediaPlayerService = null;
        }
    }

    private void updateSpeedSeek() {
        int progress = AudioSpeedHelper.speedToProgress(AudioSpeedHelper.get());
        mSpeedSeek.setProgress(progress);
    }

    /**
     * Converts the music stream step to a 0–100 slider value with truncation. For example, step 7
     * of 15 gives 46.67, which becomes 46. This setProgress also fires the seek listener with
     * fromUser false, which only restarts the countdown.
     */
    private void updateVolumeSeek() {
        AudioManager manager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int percentage = (int) (((float) currentVolume / (float) maxVolume) * 100f);
            mVolumeSeek.setProgress(percentage);
        }
    }

    // BubbleCallBack ==============================================================================

    @Override
    public String getBubbleText(String progress, String offsetX) {
        // Nine labels cover progress 0 to 8, including the in-between quarter and half steps that
        // fillSpeedLabels omits.
        SparseArray<String> array = new SparseArray<>();
        array.clear();
        array.put(0, "0.5x");
        array.put(1, "0.75x");
        array.put(2, "1.0x");
        array.put(3, "1.25x");
        array.put(4, "1.5x");
        array.put(5, "1.75x");
        array.put(6, "2.0x");
        array.put(7, "2.5x");
        array.put(8, "3.0x");

        // A progress string that is not an integer throws NumberFormatException. An integer
        // outside 0 to 8 returns null from the SparseArray.
        return array.get(Integer.parseInt(progress));
    }

    // VolumeHandler ===============================================================================

    @Override
    public boolean handleVolumeDown() {
        // Lowers the music stream by one step with the flag that removes the system sound and
        // vibration, then shows the volume panel with the new level. It returns true even when no
        // AudioManager is available.
        AudioManager manager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeControls();
        }

        return true;
    }

    @Override
    public boolean handleVolumeUp() {
        // Mirrors handleVolumeDown but raises the stream by one step.
        AudioManager manager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeControls();
        }

        return true;
    }

    // Fragment ====================================================================================

    public void hidePopupCard() {
        mPopupCard.setVisibility(View.GONE);
        mHandler.removeCallbacks(mPopupRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }

        // Reads the id under "ProductID" with -1 as the default. The field stays 0 when the
        // fragment has no arguments at all.
        mProductId = getArguments().getLong("ProductID", -1L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nux_playback_footer, container, false);
        View volumeButton = view.findViewById(R.id.volume);
        View speedButton = view.findViewById(R.id.speed);
        mSpeedLabel = view.findViewById(R.id.speed_label);
        View drivingButton = view.findViewById(R.id.driving);
        View connectButton = view.findViewById(R.id.connect);
        mPopupCard = view.findViewById(R.id.popup_card_view);
        mVolumeContainer = view.findViewById(R.id.volume_control_view);
        mVolumeSeek = view.findViewById(R.id.volume_seek);
        mSpeedContainer = view.findViewById(R.id.speed_control_view);
        mSpeedSeek = view.findViewById(R.id.speed_seek);

        // The integer passed to each PlaybackFooterClickListener selects the action it triggers,
        // so these values must stay in step with that class.
        volumeButton.setOnClickListener(new PlaybackFooterClickListener(this, 0));
        drivingButton.setOnClickListener(new PlaybackFooterClickListener(this, 1));
        connectButton.setOnClickListener(new PlaybackFooterClickListener(this, 2));
        if (UIUtils.isTablet()) {
            drivingButton.setVisibility(View.GONE);
        }

        mVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires both for user drags and for programmatic setProgress calls from
                // updateVolumeSeek. Either one keeps the card open; only a user drag writes the
                // volume back.
                resetPopupCounter();
                AudioManager manager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
                if (manager != null && fromUser) {
                    // This maps the slider percentage back to a stream step and truncates. For
                    // example, 46% of 15 gives 6.9, which becomes 6.
                    float perc = (float) progress / 100f;
                    int newVol = (int) (perc * manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    manager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // This fragment supplies the bubble text through getBubbleText, while MultiRoleAdapter(23)
        // supplies the section labels under the slider.
        mSpeedSeek.setBubbleCallBack(this);
        mSpeedSeek.setCustomSectionTextArray(new MultiRoleAdapter(23));
        mSpeedSeek.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Every progress change, including the initial one from updateSpeedSeek, stores
                // the speed, relabels the button, pushes the speed to the player when bound and
                // logs an analytics event.
                resetPopupCounter();
                float speed = AudioSpeedHelper.progressToSpeed(progress);
                AudioSpeedHelper.set(speed);
                // The "#.##" pattern drops trailing zeros, so a speed of 1.25 shows "1.25x" and
                // 1.0 shows "1x".
                String formattedSpeed = new DecimalFormat("#.##").format(speed) + "x";
                mSpeedLabel.setText("");
                mSpeedLabel.setText(formattedSpeed);

                if (mMediaPlayerService != null) {
                    mMediaPlayerService.setPlayerSpeed(speed);
                }

                // The product type is reported as "bible" only when a book is found and has the
                // flag. A missing book is reported as "audiobook".
                Object book = AudioUtil.INSTANCE.GetAudioBook(mProductId);
                AnalyticsDelegate.Companion.logEvent(
                        "audio",
                        "change_playback_rate",
                        new AnalyticsParam[]{
                                new AnalyticsParam("product_id", mProductId),
                                new AnalyticsParam("audio_product_type", book != null && ((ProductModel) book).hasBibleFlag() ? "bible" : "audiobook"),
                                new AnalyticsParam("rate", formattedSpeed)});

                mSpeedSeek.getConfigBuilder();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) { }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) { }
        });

        speedButton.setOnClickListener(new PlaybackFooterClickListener(this, 3));
        // ClickRouter(10) attaches a click handler to the card itself, so taps on the card are
        // handled there rather than passing to views beneath it.
        mPopupCard.setOnClickListener(new ClickRouter(10));
        overrideVolumeButtons();

        // Sets the slider to the stored speed once the listener is attached, which triggers the
        // listener path described above.
        updateSpeedSeek();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler == null) {
            // Created once and reused, on the thread that runs onResume. Countdown calls made
            // before the first resume have no handler.
            mHandler = new Handler();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindMediaPlayerService();
    }

    @Override
    public void onStop() {
        // Unbinds before super.onStop while requireContext still has a context.
        unbindMediaPlayerService();
        super.onStop();
    }
}
